/*
 * Checks the reminder picker, which is started for a result with the current lead time as a string
 * of seconds and an all-day flag. It lists one set of rows, marks the row that matches the given
 * time, and on a tap returns that row's seconds and a label. The timed and all-day lists differ in
 * length and in their first row, and the separate no-reminder row returns no time and closes the
 * screen.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.RepeatSelectAdapter;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindSelectActivityTest {

    /**
     * Launches through the activity's own helper with request code 19 and builds the screen from
     * the intent the caller recorded, so the extras are exactly what launchForResult packs.
     */
    private static RemindSelectActivity open(String remindTime, boolean allDay) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        RemindSelectActivity.launchForResult(caller, 19, remindTime, allDay, new Schedule());
        return Robolectric.buildActivity(RemindSelectActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the lead time, in seconds as a string, that the result intent holds after the row is
     * tapped.
     */
    private static String tap(RemindSelectActivity remind, int row) {
        Screens.tapRow(remind, R.id.sch_rv_remind_select, row);
        return shadowOf(remind).getResultIntent().getStringExtra("EXTRA_SCHEDULE_REMIND_TIME");
    }

    private static boolean selected(RemindSelectActivity remind, int row) {
        RecyclerView list = remind.findViewById(R.id.sch_rv_remind_select);
        // Reads the selection flag from the adapter's data rather than from a row view, so it
        // holds even for rows that were never laid out.
        return ((RepeatSelect) ((RepeatSelectAdapter) list.getAdapter()).getData().get(row)).isSelect();
    }

    /** Rows map to lead seconds; the all-day list has no on-time row, so its rows shift up and 0 shows as none. */
    @Test
    public void rowsMapToLeadSecondsAndAllDayHasNoOnTimeRow() {
        // Timed list: nine rows, with "3600" marked at row 4; row 0 returns "0" labelled as at the
        // start, and row 8 returns "604800" even when no time was given.
        RemindSelectActivity timed = open("3600", false);
        assertEquals(9, ((RecyclerView) timed.findViewById(R.id.sch_rv_remind_select)).getAdapter().getItemCount());
        assertTrue(selected(timed, 4));
        assertEquals("0", tap(timed, 0));
        assertEquals(timed.getString(R.string.sch_schedule_start_remind),
                shadowOf(timed).getResultIntent().getStringExtra("EXTRA_REMIND_TEXT"));
        assertEquals("604800", tap(open(null, false), 8));

        // All-day list: eight rows; a stored "0" shows the no-reminder icon instead of a marked
        // row, row 0 returns "300" and row 5 returns "86400".
        RemindSelectActivity allDay = open("0", true);
        assertEquals(8, ((RecyclerView) allDay.findViewById(R.id.sch_rv_remind_select)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, allDay.findViewById(R.id.sch_iv_no_remind).getVisibility());
        assertEquals("300", tap(allDay, 0));
        assertEquals("86400", tap(open("86400", true), 5));

        // "900" marks row 2; the no-reminder row then returns a null time with the "no" label and
        // finishes.
        RemindSelectActivity none = open("900", false);
        assertTrue(selected(none, 2));
        none.findViewById(R.id.sch_rl_no_remind).performClick();
        Intent result = shadowOf(none).getResultIntent();
        assertNull(result.getStringExtra("EXTRA_SCHEDULE_REMIND_TIME"));
        assertEquals(none.getString(R.string.sch_str_no), result.getStringExtra("EXTRA_REMIND_TEXT"));
        assertTrue(none.isFinishing());
    }
}
