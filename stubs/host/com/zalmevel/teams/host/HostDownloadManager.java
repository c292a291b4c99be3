/*
 * Host stand-in for the system download manager (Robolectric keeps enqueued requests but never
 * fetches them): fetches each pending request's URL, writes the file to its destination, marks
 * it successful or failed and sends ACTION_DOWNLOAD_COMPLETE, as the system service would.
 * Not part of the app.
 */
package com.zalmevel.teams.host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.shadow.api.Shadow.extract;

public class HostDownloadManager {

    /** Runs every request still pending, then tells the app about each. */
    public static void finishAll(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = extract(manager);
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest row = extract(request);
            if (row.getStatus() == DownloadManager.STATUS_SUCCESSFUL || row.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(row.getUri().toString()).openConnection();
            if (connection.getResponseCode() == 200) {
                File destination = new File(row.getDestination().getPath());
                destination.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    row.setTotalSize(Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING));
                }
                row.setBytesSoFar(row.getTotalSize());
                row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                row.setStatus(DownloadManager.STATUS_FAILED);
            }
            connection.disconnect();
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
