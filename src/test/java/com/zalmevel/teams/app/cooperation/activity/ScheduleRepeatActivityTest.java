/*
 * Checks that the repeat editor, started for a result from a bare caller, puts the start time
 * picked in its time dialog into the result intent when the user backs out of it.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRepeatActivityTest {

    /** A time picked in the custom repeat editor goes back to the screen that asked for it. */
    @Test
    public void thePickedTimeReturnsToTheCaller() {
        // A plain activity is enough as the caller, because launchForResult only needs something
        // to start from, and Robolectric records the start instead of running it.
        Activity caller = Robolectric.setupActivity(Activity.class);
        ScheduleRepeatActivity.launchForResult(caller, 7, new ScheduleRepeatParam());
        // The recorded intent carries the extras that launchForResult packed under request code 7,
        // so the repeat screen built from it sees the same input a real launch would.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ScheduleRepeatActivity repeat = Robolectric.buildActivity(ScheduleRepeatActivity.class, started.intent).setup().get();

        repeat.findViewById(R.id.sch_rl_repeat_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        // updateTime only moves the dialog's fields, and the positive button is what hands 9:30 to
        // the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is read after a back press and not after an explicit save, so backing out
        // must keep the edited time.
        repeat.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(repeat).getResultCode());
        ScheduleRepeatParam returned = shadowOf(repeat).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_REPEAT_PARAM");
        assertEquals(9, returned.getHour());
        assertEquals(30, returned.getMinute());
    }
}
