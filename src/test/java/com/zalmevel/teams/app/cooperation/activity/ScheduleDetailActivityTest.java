/*
 * Drives the schedule detail screen against the test server host. Edits and urgency must reach the
 * server row and the local client, and a chosen file, a photo and a voice note must show in the
 * list and be uploaded. Sharing, converting to a memo and deleting are checked through started
 * activities and broadcasts. Saves and uploads finish after the UI calls return, so the checks
 * poll with Results.idleUntil. open, serverRow and uploaded are package-visible so that
 * PhotoPreviewActivityTest can reuse them.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.custom.fresco.FrescoView;
import com.zalmevel.teams.app.cooperation.filechoose.FileChooseActivity;
import com.zalmevel.teams.host.ShadowScheduleEngine;
import com.zalmevel.teams.host.ShadowScheduleEngine.Kind;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In native graphics, where Fresco decodes the pictures it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleDetailActivityTest {

    static ScheduleDetailActivity open(Schedule schedule) {
        // Builds a detail for the given schedule from an explicit intent carrying
        // EXTRA_SCHEDULE_OBJECT and runs it through setup.
        return Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                        .putExtra("EXTRA_SCHEDULE_OBJECT", schedule)).setup().get();
    }

    static JSONObject serverRow(long id) {
        // The schedule's row as ShadowScheduleEngine holds it for Screens.UID; its "name" and
        // "files" keys are what the checks read.
        return ShadowScheduleEngine.row(Screens.UID, Kind.SCHEDULE, id);
    }

    /**
     * Content and urgency are saved; a chosen file, a photo and a voice note are attached,
     * the photo shows in its row, the voice note plays for its length, all are uploaded to the file host.
     */
    @Test
    public void detailSavesEditsAndUploadsAttachments() throws Exception {
        Screens.login(Robolectric.setupActivity(Activity.class));
        final Schedule schedule = Screens.stored("开会");
        ScheduleDetailActivity detail = open(schedule);

        ((EditText) detail.findViewById(R.id.sch_et_schedule_detail)).setText("开周会");
        // Setting the text with no save action must still reach the server row's name.
        Results.idleUntil(() -> "开周会".equals(serverRow(schedule.getId()).optString("name")));
        detail.findViewById(R.id.sch_iv_urgency).performClick();
        // Picks the very-important option in the urgency dialog, then waits until the client's
        // stored copy reads "veryImportant".
        ShadowDialog.getLatestDialog().findViewById(R.id.sch_ll_veryim).performClick();
        Results.idleUntil(() -> "veryImportant".equals(ScheduleClient.getInstance().loadScheduleById(schedule.getId()).getUrgencyLevel()));

        // A text file on external storage is handed back as if FileChooseActivity had chosen it;
        // the detail gets only its path in EXTRA_SELECTED_PATH.
        File notes = new File(Environment.getExternalStorageDirectory(), "纪要.txt");
        Files.write(notes.toPath(), "三楼会议室".getBytes("UTF-8"));
        Screens.tapSheetEntry(detail, R.string.sch_str_attachment);
        IntentForResult toFile = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(FileChooseActivity.class.getName(), toFile.intent.getComponent().getClassName());
        assertEquals(ScheduleDetailActivity.REQUEST_CODE_PICK_FILE, toFile.requestCode);
        shadowOf(detail).receiveResult(toFile.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("EXTRA_SELECTED_PATH", new ArrayList<>(Collections.singletonList(notes.getPath()))));

        Screens.shoot(detail);
        // The voice note lasts 3 seconds and must exist as a file; with the file and the photo
        // that makes three list items.
        assertTrue(Screens.record(detail, 3).isFile());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.sch_attachment_list_view)).getAdapter().getItemCount());
        FrescoView photo = null;
        CustomRecordPlayView voice = null;
        // One pass over the rows keeps the first photo view and the first player view found,
        // whatever order the rows come in.
        for (View row : Screens.attachmentRows(detail)) {
            photo = photo != null ? photo : row.findViewById(R.id.sch_fresco_imageview);
            voice = voice != null ? voice : row.findViewById(R.id.sch_play_view);
        }
        final FrescoView shown = photo;
        // Fresco loads in the background, so this waits until the photo's hierarchy has an image.
        Results.idleUntil(() -> shown.getHierarchy().hasImage());
        assertEquals("00:03", ((TextView) voice.findViewById(R.id.sch_file_length_text_view)).getText().toString());
        final ImageView play = voice.findViewById(R.id.sch_audio_play_view);
        // Play swaps the icon to pause; it is still pause at 2.9 s and back to play after 3.2 s,
        // which brackets the 3-second length.
        play.performClick();
        assertEquals(R.drawable.sch_audio_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(R.drawable.sch_audio_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Results.idleUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.sch_audio_play);

        Results.idleUntil(() -> uploaded(schedule));
        assertEquals(3, serverRow(schedule.getId()).getJSONArray("files").length());
        assertEquals("开周会", serverRow(schedule.getId()).getString("name"));
    }

    /** Every attachment of the schedule is uploaded, and the server row lists it by the file host's id. */
    static boolean uploaded(Schedule schedule) {
        // Collects each listed "fid"; a missing "files" array leaves the set empty.
        JSONArray files = serverRow(schedule.getId()).optJSONArray("files");
        Set<Long> listed = new HashSet<>();
        for (int i = 0; files != null && i < files.length(); i++) {
            listed.add(files.optJSONObject(i).optLong("fid"));
        }
        // Each attachment must be synced and must remove its own id; an unlisted id or one matched
        // twice fails. Any id left over means the server lists an extra file: with attachments 7
        // and 8 against fids 7, 8 and 9, the 9 remains and the result is false.
        for (Attachment attachment : schedule.getAttachments()) {
            if (!attachment.isSynced() || !listed.remove(attachment.getId())) {
                return false;
            }
        }
        return listed.isEmpty();
    }

    /** Share as text or picture, convert to a memo, delete. */
    @Test
    public void detailSharesConvertsAndDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        Schedule schedule = Screens.stored("交周报");
        ScheduleDetailActivity detail = open(schedule);

        Screens.tapSheetEntry(detail, R.string.sch_str_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.sch_share_as_text).performClick();
        // Share as text starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, and that
        // text begins with the schedule's name and a newline.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("交周报\n"));
        Screens.tapSheetEntry(detail, R.string.sch_str_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.sch_share_as_picture).performClick();
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(AsPictureShareActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(schedule.getId(), ((Schedule) picture.getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getId());

        Screens.tapSheetEntry(detail, R.string.sch_schedule_to_memo);
        // Converting sends a broadcast carrying a Note named after the schedule, and the detail
        // finishes.
        Intent toMemo = last(shadowOf(app).getBroadcastIntents());
        assertEquals("ACTION_SCHEDULE_TO_MEMO_DATA", toMemo.getAction());
        assertEquals("交周报", ((Note) toMemo.getParcelableExtra("EXTRA_NOTE_OBJECT")).getName());
        assertTrue(detail.isFinishing());

        // A new detail is opened because the first one has finished.
        ScheduleDetailActivity again = open(schedule);
        Screens.tapSheetEntry(again, R.string.sch_str_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the delete broadcast is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = last(shadowOf(app).getBroadcastIntents());
        assertEquals("ACTION_DELETE_SCHEDULE", delete.getAction());
        assertEquals(schedule.getId(), delete.getLongExtra("EXTRA_SCHEDULE_ID", 0));
        assertTrue(again.isFinishing());
    }

    private static Intent last(List<Intent> intents) {
        // The most recent broadcast; an empty list throws IndexOutOfBoundsException.
        return intents.get(intents.size() - 1);
    }
}
