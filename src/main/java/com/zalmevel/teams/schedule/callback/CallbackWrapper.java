/*
 * Holds a callback until it is cancelled. Cancelling drops the reference, so getCallback then
 * returns null.
 */
package com.zalmevel.teams.schedule.callback;

public class CallbackWrapper<T> implements Cancelable {
    private boolean canceled = false;
    private T callback;

    public CallbackWrapper(T callback) {
        this.callback = callback;
    }

    @Override
    public boolean isCanceled() {
        // Also reports cancelled when the wrapper was built with a null callback.
        return canceled || callback == null;
    }

    @Override
    public void cancel() {
        canceled = true;
        callback = null;
    }

    public T getCallback() {
        return callback;
    }
}
