/*
 * Exercises the memo page of the main screen. Notes and a group are stored through the shared
 * ScheduleClient, and the page is found among the activity's fragments. Its RecyclerView is
 * measured and laid out by hand so its rows exist and can be found by title. One test switches the
 * header's drop-down through its entries and reads the visible titles. The other ticks, regroups,
 * deletes and opens notes, checking each change in the store through stored from
 * MemoDetailActivityTest.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.MemoDetailActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.zalmevel.teams.app.cooperation.activity.MemoDetailActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoGroupFragmentTest {

    /**
     * The update time equals the id, so a note with a larger id counts as updated later; get()
     * follows the create call before the note is returned.
     */
    static Note note(long id, String name, NoteGroup group) {
        Note note = new Note();
        note.setId(id);
        note.setName(name);
        note.setGroup(group);
        note.setUpdateTime(id);
        Results<Void> done = new Results<>();
        ScheduleClient.getInstance().createNote(note, done.done);
        done.get();
        return note;
    }

    /**
     * A fixed 480 by 3000 px measure and layout makes the RecyclerView bind its rows without a
     * window. Rows without a title view are skipped, and the first row whose title equals title is
     * returned, or null if none matches.
     */
    public static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.sch_tv_schedule_title);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Group id 301 is the value the move test checks the regrouped note against.
     */
    static NoteGroup work() {
        NoteGroup work = new NoteGroup();
        work.setId(301L);
        work.setName("工作");
        work.setColor(0xFFF8E71C);
        Results<Void> made = new Results<>();
        ScheduleClient.getInstance().createNoteGroup(work, made.done);
        made.get();
        return work;
    }

    /** The memo page of the main screen, once it lists the note named last. */
    public static MemoGroupFragment open(NCalendarActivity main, String last) {
        // If several memo pages are present, the last one in the manager's list is used. The wait
        // lasts until the note named last has a row, which shows that the page has loaded.
        MemoGroupFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemoGroupFragment) {
                page = (MemoGroupFragment) f;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.sch_recyclerView_grouped);
        Results.idleUntil(() -> row(list, last) != null);
        return page;
    }

    /** Titles shown after picking this entry of the header's drop-down. */
    static List<String> pick(MemoGroupFragment page, String entry) {
        // Clicking the header opens a popup; its list comes from the latest popup the application
        // shadow saw and is laid out at 480 by 800 so its entries exist.
        page.getView().findViewById(R.id.sch_group_header_layout).performClick();
        RecyclerView entries = shadowOf(page.getActivity().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sch_recyclerView);
        entries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 480, 800);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View child = entries.getChildAt(i);
            // Every entry whose title equals entry is clicked; the header title must then show
            // that entry.
            if (((TextView) child.findViewById(R.id.sch_tv_group_title)).getText().toString().equals(entry)) {
                child.performClick();
            }
        }
        assertEquals(entry, ((TextView) page.getView().findViewById(R.id.sch_tv_group_title)).getText().toString());
        RecyclerView list = page.getView().findViewById(R.id.sch_recyclerView_grouped);
        // Called only to measure and lay out the list again; its return value is not needed.
        row(list, "");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.sch_tv_schedule_title);
            // Rows that remain in the RecyclerView but are hidden are not counted.
            if (name != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                titles.add(name.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void headerShowsAllNoGroupArchiveOrOneGroup() {
        NoteGroup work = work();
        note(501L, "写周报", work);
        note(502L, "买菜", null);
        Note done = note(503L, "交电费", null);
        // The finished flag is set on the local object and saved with no callback, so the test
        // polls until the stored copy reads as finished.
        done.setFinish(true);
        ScheduleClient.getInstance().updateNote_Status(done, null);
        Results.idleUntil(() -> stored(503L).isFinish());

        NCalendarActivity main = Robolectric.buildActivity(NCalendarActivity.class).setup().get();
        MemoGroupFragment page = open(main, "交电费");
        // The archive lists only the finished note. No group holds the ungrouped notes but not the
        // grouped one, with the finished note last. The group's own entry lists its one note, and
        // the all entry contains all three.
        assertEquals("[交电费]", pick(page, "归档").toString());
        List<String> noGroup = pick(page, "无分组"); // with the seed notes; open ones first
        assertTrue(noGroup.contains("买菜"));
        assertFalse(noGroup.contains("写周报"));
        assertEquals("交电费", noGroup.get(noGroup.size() - 1));
        assertEquals("[写周报]", pick(page, "工作").toString());
        assertTrue(pick(page, "全部").containsAll(java.util.Arrays.asList("写周报", "买菜", "交电费")));
    }

    @Test
    public void memoPageFinishesMovesDeletesAndOpensNotes() {
        NoteGroup work = work();
        note(401L, "写周报", work);
        note(402L, "买菜", null);
        note(403L, "修灯", null);

        NCalendarActivity main = Robolectric.buildActivity(NCalendarActivity.class).setup().get();
        RecyclerView list = open(main, "修灯").getView().findViewById(R.id.sch_recyclerView_grouped);

        // tick: finished in the DB
        row(list, "买菜").findViewById(R.id.sch_cb_finish).performClick();
        // The tick is saved without a callback the test can wait on, so the wait polls note 402 in
        // the store.
        Results.idleUntil(() -> stored(402L).isFinish());

        // move to a group through the grouping dialog
        row(list, "修灯").findViewById(R.id.sch_iv_modify).performClick();
        // The modify icon opens the grouping dialog, the latest dialog shown; its group list is
        // laid out by hand, the same way as the page's list.
        Dialog grouping = ShadowDialog.getLatestDialog();
        RecyclerView groups = grouping.findViewById(R.id.sch_recyclerView);
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 800);
        View workRow = null;
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView title = groups.getChildAt(i).findViewById(R.id.sch_tv_group_title);
            if ("工作".equals(title.getText().toString())) {
                // workRow holds the title view itself, and that view is what gets clicked.
                workRow = title;
            }
        }
        workRow.performClick();
        // The move counts as done once the stored note's group has id 301.
        Results.idleUntil(() -> stored(403L).getGroup() != null && stored(403L).getGroup().getId() == 301L);

        // delete
        row(list, "写周报").findViewById(R.id.sch_iv_delete).performClick();
        Results.idleUntil(() -> stored(401L) == null);
        // After deletion, the laid-out list has no row for that note either.
        assertEquals(null, row(list, "写周报"));

        // open: the detail screen gets the note and the groups
        row(list, "修灯").findViewById(R.id.sch_content_layout).performClick();
        // Tapping a note's content starts MemoDetailActivity for a result, with the note and the
        // group list as extras.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MemoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(403L, ((Note) detail.getParcelableExtra("EXTRA_NOTE_OBJECT")).getId());
        ArrayList<NoteGroup> passed = detail.getParcelableArrayListExtra("EXTRA_MEMO_GROUP");
        assertTrue(passed.toString(), passed.size() >= 1);
    }
}
