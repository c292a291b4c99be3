/*
 * Implementation of IProgressCallback with empty methods, so subclasses override only the events
 * they need.
 */
package com.zalmevel.teams.schedule.callback;

public class ProgressCallback implements IProgressCallback {
    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {

    }
}
