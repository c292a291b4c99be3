/*
 * Reports progress as current out of total, plus success, failure or a thrown error.
 */
package com.zalmevel.teams.schedule.callback;

public interface IProgressCallback {
    void onError(Throwable throwable);

    void onProgress(long current, long total);

    void onSuccess();

    void onFailed();
}
