/*
 * Seeds two note groups, each with a note, through the ScheduleClient singleton, blocking on every
 * callback with Results. It then reaches the group settings screen through the intent the settings
 * screen starts and drives create, rename and both kinds of delete through their dialogs. After
 * each step it polls the store. groupNames joins each name with its colour in hex, so one contains
 * check covers both.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteGroupSettingActivityTest {

    /**
     * Every seeded group gets this colour, and the rename step checks the group still has it.
     */
    static final int SECOND = 0xFFF8E71C; // sch_group_color_2

    static NoteGroup group(long id, String name) {
        NoteGroup group = new NoteGroup();
        group.setId(id);
        group.setName(name);
        group.setColor(SECOND);
        Results<Void> done = new Results<>();
        // Waiting on done before returning means the group is stored before any screen reads it.
        ScheduleClient.getInstance().createNoteGroup(group, done.done);
        done.get();
        return group;
    }

    static Note note(long id, String name, NoteGroup group) {
        Note note = new Note();
        note.setId(id);
        note.setName(name);
        // Each note is tied to a group, so deleting the group can either keep the note or drop it.
        note.setGroup(group);
        Results<Void> done = new Results<>();
        ScheduleClient.getInstance().createNote(note, done.done);
        done.get();
        return note;
    }

    static List<String> groupNames() {
        Results<List<NoteGroup>> all = new Results<>();
        ScheduleClient.getInstance().getAllNoteGroup(all.callback);
        List<String> names = new ArrayList<>();
        for (NoteGroup g : all.get()) {
            // toHexString prints a negative int as eight hex digits with no sign, so -1 gives
            // "ffffffff", and the expected strings below use the same form.
            names.add(g.getName() + "#" + Integer.toHexString(g.getColor()));
        }
        return names;
    }

    static List<String> noteNames() {
        Results<List<Note>> all = new Results<>();
        ScheduleClient.getInstance().getAllNote(all.callback);
        List<String> names = new ArrayList<>();
        for (Note n : all.get()) {
            names.add(n.getName());
        }
        return names;
    }

    /** The row of the group shown under this name. */
    static View row(NoteGroupSettingActivity screen, String name) {
        // The list is laid out 2000 px tall so that every group row is attached and can be
        // searched.
        RecyclerView list = screen.findViewById(R.id.sch_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Every row is assumed to have a group-name view; a row without one fails with a null
            // pointer.
            if (name.equals(((TextView) child.findViewById(R.id.sch_tv_group_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void typeInDialog(String name) {
        // Takes the most recent dialog, types the name, presses its OK view and idles so the save
        // work runs.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.sch_edit_dialog_input);
        input.setText(name);
        dialog.findViewById(R.id.sch_edit_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answerDelete(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createRenameAndDeleteGroupsKeepingOrDroppingTheirNotes() {
        NoteGroup work = group(101L, "工作");
        NoteGroup home = group(102L, "家务");
        note(201L, "写周报", work);
        note(202L, "买菜", home);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sch_rl_group_set).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(NoteGroupSettingActivity.class.getName(), intent.getComponent().getClassName());
        NoteGroupSettingActivity screen = Robolectric.buildActivity(NoteGroupSettingActivity.class, intent).setup().get();
        // The >= allows for groups other than the two seeded ones.
        Results.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.sch_recyclerView)).getAdapter().getItemCount() >= 2);

        // create: name + the palette's third colour
        screen.findViewById(R.id.sch_tv_create_note_group).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView colours = dialog.findViewById(R.id.sch_edit_dialog_colors);
        colours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 480, 100);
        // The colour list is laid out first so its circles exist, and index 2 picks the third
        // colour.
        colours.getChildAt(2).findViewById(R.id.sch_circle_view).performClick();
        typeInDialog("学习");
        int third = screen.getColor(R.color.sch_group_color_3);
        Results.idleUntil(() -> groupNames().contains("学习#" + Integer.toHexString(third)));
        // Creating the group sends a broadcast, and the first one recorded is expected to carry
        // the new group.
        Intent added = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("ACTION_ADD_NOTE_GROUP", added.getAction());
        assertEquals("学习", ((NoteGroup) added.getParcelableExtra("EXTRA_NOTE_GROUP_OBJECT")).getName());

        // rename, colour kept
        row(screen, "工作").findViewById(R.id.sch_rl_note_group).performClick();
        // The rename dialog opens filled with the group's current name.
        assertEquals("工作", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sch_edit_dialog_input)).getText().toString());
        typeInDialog("上班");
        Results.idleUntil(() -> groupNames().contains("上班#" + Integer.toHexString(SECOND)));
        assertEquals("上班", ((TextView) row(screen, "上班").findViewById(R.id.sch_tv_group_name)).getText().toString());

        // delete keeping the notes, then delete with them
        row(screen, "上班").findViewById(R.id.sch_iv_delete).performClick();
        // The positive answer deletes the group and keeps its note.
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        Results.idleUntil(() -> !groupNames().contains("上班#" + Integer.toHexString(SECOND)));
        assertTrue(noteNames().contains("写周报"));
        row(screen, "家务").findViewById(R.id.sch_iv_delete).performClick();
        // The negative answer deletes the group together with its note, and the other group's note
        // is still kept.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        Results.idleUntil(() -> !noteNames().contains("买菜"));
        assertTrue(noteNames().contains("写周报"));
        assertTrue(!groupNames().contains("家务#" + Integer.toHexString(SECOND)));
    }
}
