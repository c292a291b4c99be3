/*
 * Writes the bytes to a cache file and points a new Attachment at that file's URI. It uploads the
 * Attachment through ScheduleClient and idles the main looper until success. It then deletes the
 * local file and returns the same Attachment.
 */
package com.zalmevel.teams.app.cooperation;

import android.net.Uri;

import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.IProgressCallback;
import com.zalmevel.teams.schedule.domain.Attachment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Puts a file on the HTTPS stand-in the way the app does (ScheduleClient.uploadAttachment). */
public class Uploads {

    /** The attachment, now carrying the server's id (remotedownload/{id}/true serves it). */
    public static Attachment upload(String name, String type, byte[] bytes) throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(local.toPath(), bytes);
        final Attachment attachment = new Attachment();
        attachment.setId(System.nanoTime());
        attachment.setName(name);
        attachment.setType(type);
        attachment.setLocalPath(Uri.fromFile(local).toString());
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals, yet it must set the flag.
        final boolean[] done = new boolean[1];
        ScheduleClient.getInstance().uploadAttachment(attachment, null, new IProgressCallback() {
            // Errors and failures throw AssertionError from the callback, which aborts the test.
            public void onError(Throwable throwable) { throw new AssertionError(throwable); }
            public void onProgress(long current, long total) { }
            public void onSuccess() { done[0] = true; }
            public void onFailed() { throw new AssertionError("upload failed"); }
        });
        // Runs the paused main looper so the success post can be delivered. Without it, done[0]
        // stays false until the 20-second limit fails the test.
        Results.idleUntil(() -> done[0]);
        // This line is reached only after success, so a failed upload leaves the file in the cache
        // folder.
        local.delete();
        return attachment;
    }
}
