/*
 * Receives a download's outcome: the saved file path on success, a bare failure signal, or byte
 * progress.
 */
package com.zalmevel.teams.app.cooperation.manager;

public interface FileDownloadListenter {

    public void onSuccess(String filePath);

    public void onFailed();

    public void onProgress(long total, long current, int percent);

}
