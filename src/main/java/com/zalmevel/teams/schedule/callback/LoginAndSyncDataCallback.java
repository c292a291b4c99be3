/*
 * Callback for a two-stage flow, an IM login followed by a data sync. Each stage has success and
 * failure handlers. The final ...MainThread methods queue the abstract handlers through
 * MainHandler, so callers can report from any thread. mergeVisitorData asks the user a yes/no
 * question with a dialog and passes the answer back through a Provider.
 */
package com.zalmevel.teams.schedule.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalmevel.teams.schedule.R;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;

public abstract class LoginAndSyncDataCallback {
    /**
     * The context is used only to build the merge dialog, so it must be one that can show an
     * AlertDialog.
     */
    private Context context;

    protected LoginAndSyncDataCallback(Context context) {
        this.context = context;
    }

    /**
     * The dialog cannot be dismissed without choosing, so the callback receives onReturn(true) or
     * onReturn(false). This method itself never calls onCancel.
     */
    public void mergeVisitorData(final Provider<Boolean> callback) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.sch_merge_visitor_data_message)
                .setCancelable(false)
                .setPositiveButton(R.string.sch_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReturn(true);
                    }
                })
                .setNegativeButton(R.string.sch_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReturn(false);
                    }
                })
                .show();
    }

    /**
     * Does nothing by default. Subclasses override it to receive the user's details.
     */
    public void onUserInfo(OrdinaryUser user) {
    }

    public final void loginImSuccessMainThread() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginImSuccess();
            }
        });
    }

    public final void loginImFailedMainThread(final ErrorMsg error) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginImFailed(error);
            }
        });
    }

    public final void syncDataSuccessMainThread() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                syncDataSuccess();
            }
        });
    }

    public final void syncDataFailedMainThread(final ErrorMsg error) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                syncDataFailed(error);
            }
        });
    }

    public abstract void syncDataSuccess();

    public abstract void loginImSuccess();

    public abstract void loginImFailed(ErrorMsg error);

    public abstract void syncDataFailed(ErrorMsg error);
}
