/*
 * Typed counterpart of Callback: onSuccess receives a result of type T. The final ...MainThread
 * methods queue onSuccess or onError through MainHandler with the captured argument. The public
 * object field is not touched by this class.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.domain.ErrorMsg;

public abstract class ResultCallback<T> {
    public Object object;

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorMsg error);

    public final void onSuccessMainThread(final T result) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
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
