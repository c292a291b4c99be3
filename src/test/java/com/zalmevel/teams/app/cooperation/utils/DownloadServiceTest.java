/*
 * Tests the download service under Robolectric. The first test uploads an attachment, lets the
 * download helper start the service, runs that service's start command by hand, then checks the
 * saved bytes and the finished notification, whose content intent opens the file with its MIME
 * type. The second test starts the service with an attachment that was never uploaded and checks
 * that it stops itself and posts a failure notification. Both tests wait until the service stops
 * itself before reading the file system or the notification manager.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.Uploads;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsTheAttachmentAndItsNotificationOpensIt() throws Exception {
        // Three distinct bytes, so that assertArrayEquals later proves the saved file holds this
        // upload's content rather than an empty file.
        byte[] bytes = {5, 6, 7};
        Attachment report = Uploads.upload("report.pdf", "application/pdf", bytes);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utilty.downloadFile(activity, report); // the detail screens' download button
        Intent start = shadowOf(activity).getNextStartedService();
        // Robolectric queues every started service in order. The loop skips entries until it
        // reaches the one naming DownloadService; a null from an exhausted queue would end the
        // test with an exception.
        while (!DownloadService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(activity).getNextStartedService(); // the SDK's own service comes first
        }
        // Robolectric does not run started services by itself, so the captured intent is replayed:
        // create, then startCommand with flags 0 and start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        service.startCommand(0, 1);

        File saved = new File(AppUtils.getDownloadDir(activity), "report.pdf");
        // Waiting for stopSelf means the file and the notification exist before they are read.
        Results.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification expected in this test's notification manager.
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("report.pdf", shadowOf(done).getContentTitle().toString());
        assertEquals(activity.getString(R.string.sch_download_finished), shadowOf(done).getContentText().toString());
        // The pending intent's saved intent is the view request a tap on the notification would
        // send; its data path must equal the saved file's absolute path.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void aFailedDownloadStopsAndSaysSo() {
        Attachment missing = new Attachment(); // never uploaded
        missing.setId(System.nanoTime());
        missing.setName("gone.pdf");
        // Built by hand with the EXTRA_DOWNLOAD_FILE_NAME and EXTRA_DOWNLOAD_ATTACHMENT extras,
        // skipping the download helper.
        Intent start = new Intent();
        start.putExtra("EXTRA_DOWNLOAD_FILE_NAME", "gone.pdf");
        start.putExtra("EXTRA_DOWNLOAD_ATTACHMENT", missing);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        service.startCommand(0, 1);

        Results.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.get().getString(R.string.sch_download_file_faile), shadowOf(failed).getContentText().toString());
    }
}
