/*
 * Base activity that adds swipe-to-close through SwipeBackActivityHelper, plus an optional runtime
 * permission request. The helper is created in onCreate and completed in onPostCreate, and the
 * SwipeBackActivityBase methods delegate to its layout, so none of them work before onCreate has
 * run. Subclasses opt into permissions by overriding needCheckPermissions and then calling
 * checkPermissions.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackActivityBase;
import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackActivityHelper;
import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackLayout;

import rx.functions.Action1;

public class SwipeBaseActivity extends BaseUIActivity implements SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }



    protected void allPermissionsAllowed() {

    }

    protected void showPermissionDeniedMessages() {
        Toast.makeText(this, "应用权限被拒绝", Toast.LENGTH_SHORT).show();
    }

    protected void checkPermissions() {
        // With the default null array nothing is requested. needCheckPermissions is called up to
        // three times, so an override should return the same array each time; the single Boolean
        // result picks allPermissionsAllowed or the denial toast.
        if (needCheckPermissions() != null && needCheckPermissions().length > 0) {
            mRxPermissions.request(needCheckPermissions())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                allPermissionsAllowed();
                            } else {
                                showPermissionDeniedMessages();
                            }
                        }
                    });
        }
    }

    protected String[] needCheckPermissions() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // Looks in the activity's own hierarchy first and asks the helper only when that finds
        // nothing.
        View v = super.findViewById(id);
        if (v != null)
            return (T) v;
        return (T) mHelper.findViewById(id);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
