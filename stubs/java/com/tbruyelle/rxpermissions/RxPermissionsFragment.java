/*
 * Stand-in for RxPermissions 0.9.x (not served by any registry): the headless fragment that asks
 * the system for permissions and hands the answer back to the waiting request.
 */
package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<PublishSubject<Boolean>> mPending = new SparseArray<>();
    private int mNextRequestCode = 42;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    Observable<Boolean> request(String[] permissions) {
        int requestCode = mNextRequestCode++ & 0xff;
        PublishSubject<Boolean> subject = PublishSubject.create();
        mPending.put(requestCode, subject);
        requestPermissions(permissions, requestCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PublishSubject<Boolean> subject = mPending.get(requestCode);
        if (subject == null) {
            return;
        }
        mPending.remove(requestCode);
        // A cancelled request comes back with no results and counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted);
        subject.onCompleted();
    }
}
