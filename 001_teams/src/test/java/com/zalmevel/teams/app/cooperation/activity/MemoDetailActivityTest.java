package com.zalmevel.teams.app.cooperation.activity;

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
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoDetailActivityTest {

    static Note stored(long id) {
        Results<List<Note>> all = new Results<>();
        ScheduleClient.getInstance().getAllNote(all.callback);
        for (Note n : all.get()) {
            if (n.getId() == id) {
                return n;
            }
        }
        return null;
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editGroupConvertShareAndDeleteAMemo() {
        NoteGroup work = new NoteGroup();
        work.setId(301L);
        work.setName("工作");
        work.setColor(0xFFF8E71C);
        Results<Void> made = new Results<>();
        ScheduleClient.getInstance().createNoteGroup(work, made.done);
        made.get();
        Note note = new Note();
        note.setId(601L);
        note.setName("买牛奶");
        Results<Void> created = new Results<>();
        ScheduleClient.getInstance().createNote(note, created.done);
        created.get();
        ArrayList<NoteGroup> groups = new ArrayList<>();
        groups.add(work);

        // as MemoGroupFragment opens it (launchWithGroup)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoDetailActivity.class)
                .putExtra("EXTRA_IS_MEMORY_SCHEDULE", true).putExtra("EXTRA_NOTE_OBJECT", note)
                .putParcelableArrayListExtra("EXTRA_MEMO_GROUP", groups);
        MemoDetailActivity screen = Robolectric.buildActivity(MemoDetailActivity.class, intent).setup().get();
        EditText text = screen.findViewById(R.id.sch_et_schedule_detail);
        assertEquals("买牛奶", text.getText().toString());

        text.append("两盒");
        Results.idleUntil(() -> "买牛奶两盒".equals(stored(601L).getName()));
        Intent updated = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(2L, updated.getLongExtra("EXTRA_NOTE_MASK", 0));

        menu(screen, "分组");
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.sch_recyclerView);
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 480, 800);
        find(choices, "工作").performClick();
        Results.idleUntil(() -> stored(601L).getGroup() != null && stored(601L).getGroup().getId() == 301L);
        assertEquals(screen.getString(R.string.sch_change_group_success), ShadowToast.getTextOfLatestToast());

        menu(screen, "转为安排");
        Intent toSchedule = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleTimeSetActivity.class.getName(), toSchedule.getComponent().getClassName());
        Schedule schedule = toSchedule.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals("买牛奶两盒", schedule.getName());
        assertEquals(601L, schedule.getId());

        menu(screen, "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.sch_share_as_text).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("买牛奶两盒", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(screen, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent deleted = sent.get(sent.size() - 1);
        assertEquals("ACTION_DELETE_MEMO", deleted.getAction());
        assertEquals(601L, deleted.getLongExtra("EXTRA_SCHEDULE_ID", 0));
        assertTrue(screen.isFinishing());
    }
}
