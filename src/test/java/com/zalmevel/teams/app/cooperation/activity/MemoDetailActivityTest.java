/*
 * Exercises the memo detail screen: edits, group change, conversion to a schedule, sharing,
 * deletion and attaching a file. `stored` reads a note back from the schedule client so each
 * change can be awaited until it is saved. `find` searches a view tree for a TextView with exact
 * text. `menu` uses it to tap entries of the "more" bottom sheet. Several steps end in
 * asynchronous saves, which are awaited with `Results.idleUntil`, and in app broadcasts, which are
 * read from the application shadow in the order they were sent.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AttachmentAdapter;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoDetailActivityTest {

    /**
     * Loads every note through the client's callback and scans for a matching id, returning null
     * when none matches.
     */
    public static Note stored(long id) {
        Results<List<Note>> all = new Results<>();
        ScheduleClient.getInstance().getAllNote(all.callback);
        for (Note n : all.get()) {
            if (n.getId() == id) {
                return n;
            }
        }
        return null;
    }

    /**
     * Searches depth first and returns the first TextView in child order whose whole text equals
     * `text`, or null if none matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The "more" action, then an entry of the bottom sheet. */
    static void menu(MemoDetailActivity screen, String entry) {
        shadowOf(screen).clickMenuItem(R.id.sch_menu_schedule_more);
        ((View) find(screen.getWindow().getDecorView(), entry).getParent()).performClick();
        // Runs work posted by the entry before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editGroupConvertShareAndDeleteAMemo() {
        NoteGroup work = NoteGroupSettingActivityTest.group(301L, "工作");
        Note note = NoteGroupSettingActivityTest.note(601L, "买牛奶", null);
        ArrayList<NoteGroup> groups = new ArrayList<>();
        groups.add(work);

        // as MemoGroupFragment opens it (launchWithGroup)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoDetailActivity.class)
                .putExtra("EXTRA_IS_MEMORY_SCHEDULE", true).putExtra("EXTRA_NOTE_OBJECT", note)
                .putParcelableArrayListExtra("EXTRA_MEMO_GROUP", groups);
        MemoDetailActivity screen = Robolectric.buildActivity(MemoDetailActivity.class, intent).setup().get();
        EditText text = screen.findViewById(R.id.sch_et_schedule_detail);
        assertEquals("买牛奶", text.getText().toString());

        // Typing is saved with no explicit save action; the test waits until the stored name
        // matches.
        text.append("两盒");
        Results.idleUntil(() -> "买牛奶两盒".equals(stored(601L).getName()));
        Intent updated = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast sent is the note update; its mask extra must equal 2.
        assertEquals(2L, updated.getLongExtra("EXTRA_NOTE_MASK", 0));

        menu(screen, "分组");
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.sch_recyclerView);
        // The dialog's list is laid out at a fixed size so its rows exist and "工作" can be found
        // and clicked.
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 480, 800);
        find(choices, "工作").performClick();
        // Waits until the stored note carries group 301, the id of the "工作" group.
        Results.idleUntil(() -> stored(601L).getGroup() != null && stored(601L).getGroup().getId() == 301L);
        assertEquals(screen.getString(R.string.sch_change_group_success), ShadowToast.getTextOfLatestToast());

        menu(screen, "转为安排");
        Intent toSchedule = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Conversion starts the time screen for a result, with a schedule that keeps the memo's id
        // and edited text.
        assertEquals(ScheduleTimeSetActivity.class.getName(), toSchedule.getComponent().getClassName());
        Schedule schedule = toSchedule.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals("买牛奶两盒", schedule.getName());
        assertEquals(601L, schedule.getId());

        menu(screen, "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog's text option sends the memo text through a chooser.
        share.findViewById(R.id.sch_share_as_text).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("买牛奶两盒", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(screen, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The delete broadcast is the last one sent, after the earlier update broadcasts.
        Intent deleted = sent.get(sent.size() - 1);
        assertEquals("ACTION_DELETE_MEMO", deleted.getAction());
        assertEquals(601L, deleted.getLongExtra("EXTRA_SCHEDULE_ID", 0));
        // The screen finishes itself once the memo is deleted.
        assertTrue(screen.isFinishing());
    }

    /** Opened as the plain launch does, with no group list: a group made from 分组 takes the memo. */
    @Test
    public void aNewGroupTakesAMemoOpenedWithoutAGroupList() {
        Note note = NoteGroupSettingActivityTest.note(603L, "交房租", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoDetailActivity.class)
                .putExtra("EXTRA_NOTE_OBJECT", note);
        MemoDetailActivity screen = Robolectric.buildActivity(MemoDetailActivity.class, intent).setup().get();

        menu(screen, "分组");
        // With no group list passed in, the dialog's add-group entry is used instead, and the new
        // group is named in the next dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sch_tv_add_group).performClick();
        NoteGroupSettingActivityTest.typeInDialog("生活");
        Results.idleUntil(() -> stored(603L).getGroup() != null && "生活".equals(stored(603L).getGroup().getName()));
    }

    @Test
    public void aPickedFileIsAttachedAndTakesTheUploadedId() throws Exception {
        Note note = NoteGroupSettingActivityTest.note(602L, "合同", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoDetailActivity.class)
                .putExtra("EXTRA_NOTE_OBJECT", note).putParcelableArrayListExtra("EXTRA_MEMO_GROUP", new ArrayList<NoteGroup>());
        MemoDetailActivity screen = Robolectric.buildActivity(MemoDetailActivity.class, intent).setup().get();

        menu(screen, "附件");
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The file picker is started with the screen's pick-file request code; the picked paths
        // come back in EXTRA_SELECTED_PATH.
        assertEquals(MemoDetailActivity.REQUEST_CODE_PICK_FILE, chooser.requestCode);
        File picked = new File(screen.getCacheDir(), "合同.pdf");
        Files.write(picked.toPath(), new byte[]{1, 2});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // The result lists the absolute path of a two-byte file written to the cache, so the
        // attachment has a real file behind it.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_PATH", paths));
        // Attaching is saved asynchronously; the test waits until the stored note has exactly one
        // attachment.
        Results.idleUntil(() -> stored(602L).getAttachmentList() != null && stored(602L).getAttachmentList().size() == 1);
        Attachment attached = stored(602L).getAttachmentList().get(0);
        assertEquals("合同.pdf", attached.getName());

        // the SDK reports the upload: the open screen swaps the id
        RecyclerView list = screen.findViewById(R.id.sch_attachment_list_view);
        AttachmentAdapter adapter = (AttachmentAdapter) list.getAdapter();
        // The package is set so the broadcast goes only to this app. It carries the old attachment
        // id, the new id 999 and the stored note it belongs to.
        screen.sendBroadcast(new Intent("ACTION_ATTACHMENT_UPLOAD_SUCCESS").setPackage(screen.getPackageName())
                .putExtra("EXTRA_ATTACHMENT_OLD_ID", attached.getId()).putExtra("EXTRA_ATTACHMENT_NEW_ID", 999L)
                .putExtra("EXTRA_ATTACHMENT_REF_OBJ", stored(602L)));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the adapter's first item has taken the new id 999 in place of the old one.
        assertEquals(999L, adapter.getData().get(0).id);
    }
}
