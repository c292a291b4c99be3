/*
 * Base for callbacks that report only success or an ErrorMsg. The final ...MainThread methods
 * queue the abstract handlers through MainHandler, so subclasses implement only onSuccess and
 * onError.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.domain.ErrorMsg;

public abstract class Callback {
    public abstract void onSuccess();

    public abstract void onError(ErrorMsg error);

    public final void onSuccessMainThread() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }

    public final void onErrorMainThread(final ErrorMsg error) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }
}
