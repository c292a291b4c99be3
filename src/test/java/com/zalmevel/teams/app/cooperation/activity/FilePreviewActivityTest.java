/*
 * Checks the file preview screen opened with a file name and id, the way attachment rows open it.
 * A download goes through the host download manager, which the test completes with `finishAll`
 * before idling. A text file is then shown inline and its copy saved under the attachment path
 * plus the extension. Later visits find that copy: a text copy opens in place, and another kind
 * opens through a chooser. A failed download, or one with no id, shows a toast and restores the
 * download label.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.Uploads;
import com.zalmevel.teams.host.HostDownloadManager;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    /** As the detail screens' attachment rows open it. */
    static FilePreviewActivity open(String name, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("DOWNLOAD_FILE_NAME", name).putExtra("DOWNLOAD_FILE_ID", id);
        return Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
    }

    static TextView button(FilePreviewActivity activity) {
        return activity.findViewById(R.id.sch_rount_textview_download);
    }

    @Test
    public void downloadsATextFileAndShowsItThenOffersOpening() throws Exception {
        // Puts the file on the fake file host, which returns the attachment and its id.
        Attachment notes = Uploads.upload("notes.txt", "text/plain", "第一行\n第二行".getBytes(StandardCharsets.UTF_8));
        FilePreviewActivity activity = open("notes.txt", notes.getId());
        assertEquals("notes.txt", ((TextView) activity.findViewById(R.id.sch_file_name)).getText().toString());
        assertEquals(activity.getString(R.string.sch_file_down), button(activity).getText().toString());

        button(activity).performClick();
        // While the download is pending the button shows the downloading label.
        assertEquals(activity.getString(R.string.sch_file_downing), button(activity).getText().toString());
        // Downloads stay pending until the test completes them; idling then delivers the
        // completion to the screen.
        HostDownloadManager.finishAll(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = activity.findViewById(R.id.sch_tv_file_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("第一行\n第二行", content.getText().toString());
        assertEquals(View.GONE, button(activity).getVisibility());
        // The saved copy is named by the attachment's download path for its id, plus the file's
        // extension.
        File saved = new File(AppUtils.getAttachmentDownloadPath(activity, notes.getId()) + ".txt");
        assertTrue(saved.exists());

        // the next visit finds the copy: open it here; another kind opens in another app
        FilePreviewActivity again = open("notes.txt", notes.getId());
        assertEquals(again.getString(R.string.sch_open_file), button(again).getText().toString());
        button(again).performClick();
        assertEquals("第一行\n第二行", ((TextView) again.findViewById(R.id.sch_tv_file_content)).getText().toString());

        // Writing a one-byte .doc file at the path for id 77 makes it look already downloaded
        // without any host.
        File doc = new File(AppUtils.getAttachmentDownloadPath(activity, 77L) + ".doc");
        Files.write(doc.toPath(), new byte[]{1});
        FilePreviewActivity other = open("plan.doc", 77L);
        assertEquals(other.getString(R.string.sch_file_open_by_other_application), button(other).getText().toString());
        button(other).performClick();
        Intent chooser = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A .doc copy is offered to other apps with the Word MIME type, inside a chooser.
        assertEquals("application/msword", view.getType());
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        // Id 12345 was never uploaded, so the completed download fails.
        FilePreviewActivity activity = open("gone.pdf", 12345L); // not on the file host
        button(activity).performClick();
        HostDownloadManager.finishAll(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sch_download_file_faile), ShadowToast.getTextOfLatestToast());
        // After a failure the button goes back to the download label, so the user can tap again.
        assertEquals(activity.getString(R.string.sch_file_down), button(activity).getText().toString());
    }

    @Test
    public void withoutAFileIdADownloadSaysItFailed() {
        // With id 0 the failure toast appears right on the click, with no download to complete.
        FilePreviewActivity activity = open("agenda.pdf", 0L);
        button(activity).performClick();
        assertEquals(activity.getString(R.string.sch_download_file_faile), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.sch_file_down), button(activity).getText().toString());
    }
}
