/*
 * Drives the time-setting screen together with its neighbours. The schedule detail screen and the
 * calendar's create dialog start it for a result, and it in turn starts the remind and repeat-end
 * pickers. Each activity is built on its own from the intent its parent recorded, so every result
 * is passed back by hand with receiveResult before the next step. The tests check what the screen
 * hands back (result code, change mask, schedule extra), what ends up stored through the
 * ScheduleClient singleton, and which inputs are refused with a toast while the previous value is
 * kept.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.style.ForegroundColorSpan;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.fragment.CreateDialogFragment;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimeSetActivityTest {

    /** The detail screen opens the time screen, which takes a reminder and all-day; the detail screen stores them. */
    @Test
    public void detailStoresTheRemindAndAllDaySetOnTheTimeScreen() {
        // Screens.stored saves the schedule through the SDK and returns the same object, so its id
        // is the key for the reloads at the end.
        Schedule schedule = Screens.stored("开会");
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                        .putExtra("EXTRA_SCHEDULE_OBJECT", schedule)).setup().get();
        detail.findViewById(R.id.sch_tv_time).performClick();
        IntentForResult toTime = shadowOf(detail).getNextStartedActivityForResult();
        // The detail screen must use this request code so that the result fed back later reaches
        // the branch that saves time changes.
        assertEquals(ScheduleDetailActivity.REQUEST_CODE_MODIFY_SCHEDULE_TIME, toTime.requestCode);
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class, toTime.intent).setup().get();

        time.findViewById(R.id.sch_ll_set_remind).performClick();
        IntentForResult toRemind = shadowOf(time).getNextStartedActivityForResult();
        assertEquals(ScheduleTimeSetActivity.REQUEST_CODE_REMIND_SET, toRemind.requestCode);
        RemindSelectActivity remind = Robolectric.buildActivity(RemindSelectActivity.class, toRemind.intent).setup().get();
        // Row 2 is the one that shows as 提前15分钟 and is stored as 900 seconds, which is 15 × 60.
        Screens.tapRow(remind, R.id.sch_rv_remind_select, 2);
        // Picking a row finishes the remind screen at once, with no confirm step, so its result
        // code and intent are already set here.
        assertTrue(remind.isFinishing());
        // receiveResult finds the request code from the intent the time screen started with, so
        // toRemind.intent must be the one passed.
        shadowOf(time).receiveResult(toRemind.intent, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());
        assertEquals("提前15分钟", ((TextView) time.findViewById(R.id.sch_tv_remind_value)).getText().toString());

        // Toggling all-day already sets the result, because the screen updates its result intent
        // on each change without having to be finished.
        time.findViewById(R.id.sch_switchButton_all_day).performClick();
        Intent result = shadowOf(time).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
        // The mask must be exactly 4 | 0x20, which is 36, so a missing or extra flag fails the
        // test.
        assertEquals(4L | 0x20L, result.getLongExtra("EXTRA_SCHEDULE_MASK", 0));

        shadowOf(detail).receiveResult(toTime.intent, Activity.RESULT_OK, result);
        // The save runs asynchronously, and waiting for the stored copy to turn all-day ensures
        // the remind is read only after the write has landed.
        Results.idleUntil(() -> ScheduleClient.getInstance().loadScheduleById(schedule.getId()).isAllDay());
        Schedule saved = ScheduleClient.getInstance().loadScheduleById(schedule.getId());
        // The lead is stored twice, as the string "900" in the remind object and as 900
        // ahead-seconds, and both must agree.
        assertEquals("900", saved.getRemindObj().getRemind());
        assertEquals(900, saved.getScheduleRemind().getAheadSecond());
    }

    /** From the create dialog: the lead chosen on the time screen is stored; with none chosen the default 30 minutes. */
    @Test
    public void newScheduleKeepsTheRemindChosenOnTheTimeScreen() {
        NCalendarActivity calendar = NCalendarActivityTest.open();
        CreateDialogFragment dialog = NCalendarActivityTest.typed(calendar, "季度复盘会");
        // This start is recorded on the calendar activity, so the time screen's result is fed back
        // to the calendar later on.
        dialog.getDialog().findViewById(R.id.sch_tv_date_time).performClick();
        IntentForResult toTime = shadowOf(calendar).getNextStartedActivityForResult();
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class, toTime.intent).setup().get();
        time.findViewById(R.id.sch_ll_set_remind).performClick();
        IntentForResult toRemind = shadowOf(time).getNextStartedActivityForResult();
        RemindSelectActivity remind = Robolectric.buildActivity(RemindSelectActivity.class, toRemind.intent).setup().get();
        Screens.tapRow(remind, R.id.sch_rv_remind_select, 2);
        shadowOf(time).receiveResult(toRemind.intent, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());
        // Backing out is what finishes the time screen with the chosen remind in its result.
        time.onBackPressed();
        shadowOf(calendar).receiveResult(toTime.intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        dialog.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        // The stored schedule is found by its name, which is why each schedule in this test has a
        // distinct title.
        Results.idleUntil(() -> NCalendarActivityTest.stored("季度复盘会") != null);
        assertEquals("900", NCalendarActivityTest.stored("季度复盘会").getRemindObj().getRemind());
        assertEquals(900, NCalendarActivityTest.stored("季度复盘会").getScheduleRemind().getAheadSecond());

        // This second schedule never visits the time screen, so whatever remind it gets is the
        // default.
        CreateDialogFragment timed = NCalendarActivityTest.typed(calendar, "明天9点复盘");
        final EditText input = (EditText) timed.getDialog().findViewById(R.id.sch_et_input);
        // The wait lasts until the input shows a ForegroundColorSpan, so OK is tapped only after
        // the typed time has been marked in the text.
        Results.idleUntil(() -> input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length > 0);
        timed.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        Results.idleUntil(() -> NCalendarActivityTest.stored("明天9点复盘") != null);
        // With no remind chosen, the lead is 1800 seconds, which is 30 minutes.
        assertEquals(1800, NCalendarActivityTest.stored("明天9点复盘").getScheduleRemind().getAheadSecond());
    }

    /** Repeat end: refused without a repeat and before the start; a later date is shown; "never" clears it. */
    @Test
    public void repeatEndNeedsARepeatAndMayNotPrecedeTheStart() {
        Schedule schedule = new Schedule();
        schedule.setStartTime(1_700_000_000_000L);
        // The end is 3_600_000 ms after the start, which makes a one-hour schedule.
        schedule.setEndTime(1_700_003_600_000L);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // This start is not for a result, so the time screen's own result intent is read directly
        // and never passed back.
        ScheduleTimeSetActivity.launch(caller, 32, schedule);
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView endValue = time.findViewById(R.id.sch_tv_repeat_end_value);
        // This is the label before any end is chosen, kept so it can be compared after a refused
        // end.
        CharSequence before = endValue.getText();

        time.findViewById(R.id.sch_ll_repeat_end).performClick();
        IntentForResult toEnd = shadowOf(time).getNextStartedActivityForResult();
        // With no repeat end set, the screen passes 0 to the end picker.
        assertEquals(0L, toEnd.intent.getLongExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", -1));
        RepeatEndActivity end = Robolectric.buildActivity(RepeatEndActivity.class, toEnd.intent).setup().get();
        end.findViewById(R.id.sch_rl_end_date).performClick();
        shadowOf(time).receiveResult(toEnd.intent, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        // The schedule has no repeat yet, so the end date coming back from the picker is refused
        // with this toast.
        assertEquals(time.getString(R.string.sch_please_set_repeat_first), ShadowToast.getTextOfLatestToast());

        ScheduleRepeatParam daily = new ScheduleRepeatParam();
        daily.setEveryTime(true);
        daily.setDay("1");
        schedule.setRepeatParam(daily);
        // The row is opened only so that a request is recorded, and the repeat screen's result is
        // made up on the next line with the daily repeat param.
        time.findViewById(R.id.sch_ll_set_repeat).performClick();
        shadowOf(time).receiveResult(shadowOf(time).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SCHEDULE_OBJECT", schedule));
        // Clearing the toasts makes the next assertion see only the toast raised by the refused
        // end.
        ShadowToast.reset();

        // 1_600_000_000_000 is 100_000_000_000 ms before the start, so the end is refused and the
        // label stays as it was.
        shadowOf(time).receiveResult(toEnd.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", 1_600_000_000_000L));
        assertEquals(time.getString(R.string.sch_repeat_end_time_must_after_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, endValue.getText());

        // This end lies after the start, so it is accepted, shown as a year-month-day date, and
        // copied into the returned schedule's repeat param.
        shadowOf(time).receiveResult(toEnd.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", 1_800_000_000_000L));
        assertEquals("2027-01-15", endValue.getText().toString());
        Schedule returned = shadowOf(time).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals(1_800_000_000_000L, returned.getRepeatParam().getRepeatEndTime());

        // An end of 0 means no end, so the label switches to the "no repeat end" string and the
        // stored end goes back to 0.
        shadowOf(time).receiveResult(toEnd.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", 0L));
        assertEquals(time.getString(R.string.sch_str_repeat_no), endValue.getText().toString());
        returned = shadowOf(time).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals(0L, returned.getRepeatParam().getRepeatEndTime());
    }

    /** An end before the start is refused, and the next edit hands back the old end, not the refused one. */
    @Test
    public void aRefusedEndIsNotHandedBackByTheNextEdit() {
        Schedule schedule = new Schedule();
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        Activity caller = Robolectric.setupActivity(Activity.class);
        ScheduleTimeSetActivity.launch(caller, 32, schedule);
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        time.findViewById(R.id.sch_ll_end).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.sch_datepicker)).updateDate(2023, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time.getString(R.string.sch_message_end_time_select_error), ShadowToast.getTextOfLatestToast());

        // Any later edit rebuilds the result, and the returned end must still lie after the start,
        // which shows the refused end was not kept.
        time.findViewById(R.id.sch_switchButton_all_day).performClick();
        Schedule returned = shadowOf(time).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertTrue(returned.getEndTime() > returned.getStartTime());
    }
}
