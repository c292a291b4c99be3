/*
 * Exercises the repeat screens for a schedule with a fixed start time. From that start the screens
 * derive their default weekday, day of month and month. The time screen opens the quick repeat
 * list, which can hand off to the custom rule screen. Each screen returns an updated Schedule
 * whose ScheduleRepeatParam holds "|"-joined strings of days and months, next to week and year
 * values. Robolectric does not pass results between separately built activities, so each result
 * intent is handed back to its caller with receiveResult. A last test checks the text shown for a
 * rule passed in.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.wheelview.WheelView;
import com.zalmevel.teams.app.cooperation.custom.wheelview.WheelViewTest;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepeatSelectActivityTest {

    /** Start 2023-11-14, a Tuesday (weekday 2), 14th of the month. */
    private static Schedule tuesday() {
        Schedule schedule = new Schedule();
        // The end is 3,600,000 ms, one hour, after the start.
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        return schedule;
    }

    /** Shows the wheel's picker by its label, then drags it up by the given number of rows. */
    private static void roll(Activity activity, int labelId, int wheelId, int rows) {
        // Clicking the label shows the picker, and one second of idle lets its show run. The drag
        // moves up rows fifths of the wheel's height: on a 500-pixel wheel, one row drags from y
        // 250 to y 150.
        activity.findViewById(labelId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WheelView wheel = activity.findViewById(wheelId);
        int h = wheel.getHeight();
        WheelViewTest.drag(wheel, h / 2, h / 2 - rows * h / 5);
    }

    private static ScheduleRepeatParam resultParam(Activity activity) {
        // Each call reads the latest result intent, so it reflects the most recent change on that
        // screen.
        Schedule schedule = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        return schedule.getRepeatParam();
    }

    /** A fast weekly repeat, then a custom rule (two weekdays, every two weeks), back on the time screen. */
    @Test
    public void timeScreenTakesAWeeklyRepeatThenACustomRule() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Launched through the time screen's helper with request code 32 and built from the
        // recorded intent.
        ScheduleTimeSetActivity.launch(caller, 32, tuesday());
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView repeatValue = time.findViewById(R.id.sch_tv_repeat_value);
        assertEquals(time.getString(R.string.sch_str_repeat_no), repeatValue.getText().toString());

        time.findViewById(R.id.sch_ll_set_repeat).performClick();
        IntentForResult toRepeat = shadowOf(time).getNextStartedActivityForResult();
        assertEquals(ScheduleTimeSetActivity.REQUEST_CODE_REPEAT, toRepeat.requestCode);
        RepeatSelectActivity fast = Robolectric.buildActivity(RepeatSelectActivity.class, toRepeat.intent).setup().get();
        // Quick row 2 finishes at once with a weekly rule: mask 1024, repeat "everyweek", week "1"
        // and day "2", taken from the start's weekday.
        Screens.tapRow(fast, R.id.sch_rv_select_repeat, 2);
        assertTrue(fast.isFinishing());
        Intent weekly = shadowOf(fast).getResultIntent();
        assertEquals(1024L, weekly.getLongExtra("EXTRA_SCHEDULE_MASK", 0));
        assertEquals("everyweek", ((Schedule) weekly.getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getRepeat());
        assertEquals("1", resultParam(fast).getWeek());
        assertEquals("2", resultParam(fast).getDay());
        // Handing the weekly result back to the time screen replaces its no-repeat label.
        shadowOf(time).receiveResult(toRepeat.intent, Activity.RESULT_OK, weekly);
        assertNotEquals(time.getString(R.string.sch_str_repeat_no), repeatValue.getText().toString());

        time.findViewById(R.id.sch_ll_set_repeat).performClick();
        toRepeat = shadowOf(time).getNextStartedActivityForResult();
        RepeatSelectActivity select = Robolectric.buildActivity(RepeatSelectActivity.class, toRepeat.intent).setup().get();
        // The custom row starts the custom screen for a result with REQEUST_CODE_CUSTOM_REPEAT.
        select.findViewById(R.id.sch_rl_custom).performClick();
        IntentForResult toCustom = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(RepeatSelectActivity.REQEUST_CODE_CUSTOM_REPEAT, toCustom.requestCode);
        RepeatCustomSetActivity custom = Robolectric.buildActivity(RepeatCustomSetActivity.class, toCustom.intent).setup().get();
        // Weekday row 3 adds day 4 to the start's day 2, so day reads "2|4".
        Screens.tapRow(custom, R.id.sch_rv_week_select, 3);
        assertEquals("2|4", resultParam(custom).getDay());
        // Rolling the interval wheel one row sets week "2" and leaves the days as they were.
        roll(custom, R.id.sch_tv_every, R.id.sch_wheel_view_every_value, 1);
        assertEquals("2", resultParam(custom).getWeek());
        assertEquals("2|4", resultParam(custom).getDay());

        // Results are chained back by hand, custom to select and then select to time; the time
        // screen's own result must keep the custom rule.
        shadowOf(select).receiveResult(toCustom.intent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        shadowOf(time).receiveResult(toRepeat.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Schedule back = shadowOf(time).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals("custom", back.getRepeat());
        assertEquals("2", back.getRepeatParam().getWeek());
        assertEquals("2|4", back.getRepeatParam().getDay());
    }

    /** Custom rule by month: chosen days "|"-joined, or the last Friday as week -1; by year: months "|"-joined. */
    @Test
    public void customRuleBuildsBarJoinedDaysAndMonths() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Schedule daily = tuesday();
        ScheduleRepeatParam everyDay = new ScheduleRepeatParam();
        everyDay.setEveryTime(true);
        everyDay.setDay("1");
        daily.setRepeatParam(everyDay);
        // A daily rule with day "1" goes in, with request code 0x11.
        RepeatCustomSetActivity.launchForResult(caller, 0x11, daily);
        RepeatCustomSetActivity custom = Robolectric.buildActivity(RepeatCustomSetActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        // Two rows on the frequency wheel give a monthly rule: month "1" and day "14" from the
        // start. Grid cell 19 then adds day 20, giving "14|20".
        roll(custom, R.id.sch_tv_frequency, R.id.sch_wheel_view_frequency, 2);
        assertEquals("1", resultParam(custom).getMonth());
        assertEquals("14", resultParam(custom).getDay());
        Screens.tapRow(custom, R.id.sch_rv_week_select, 19);
        assertEquals("14|20", resultParam(custom).getDay());

        // The wheels are placed with setInitPosition and reset rather than by dragging. After the
        // row is clicked a second time, the result reads week "-1" for ordinal position 5 and day
        // "5" for weekday position 4.
        custom.findViewById(R.id.sch_rl_month_as_week).performClick();
        WheelView ordinal = custom.findViewById(R.id.sch_wheel_view_week_of_month_value);
        ordinal.setInitPosition(5);
        ordinal.reset();
        WheelView weekday = custom.findViewById(R.id.sch_wheel_view_week_of_month_unit);
        weekday.setInitPosition(4);
        weekday.reset();
        custom.findViewById(R.id.sch_rl_month_as_week).performClick();
        assertEquals("-1", resultParam(custom).getWeek());
        assertEquals("5", resultParam(custom).getDay());

        // One more row gives a yearly rule: year "1" and month "11" from the start. Cell 2 adds
        // month 3, which reads "3|11" with the smaller month first, and the year's week-select row
        // is visible.
        roll(custom, R.id.sch_tv_frequency, R.id.sch_wheel_view_frequency, 1);
        assertEquals("1", resultParam(custom).getYear());
        assertEquals("11", resultParam(custom).getMonth());
        Screens.tapRow(custom, R.id.sch_rv_week_select, 2);
        assertEquals("3|11", resultParam(custom).getMonth());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.sch_rl_year_week_select).getVisibility());
    }

    /** ScheduleRepeatActivity, opened by its helper, shows the rule it was given. */
    @Test
    public void repeatScreenShowsTheRuleItWasGiven() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ScheduleRepeatParam fridays = new ScheduleRepeatParam();
        fridays.setEveryTime(true);
        fridays.setWeek("1");
        fridays.setDay("5");
        // A rule of every week on day 5 must be rendered as the exact text asserted below.
        ScheduleRepeatActivity.launchForResult(caller, 1, fridays);
        ScheduleRepeatActivity repeat = Robolectric.buildActivity(ScheduleRepeatActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("每周的星期五", ((TextView) repeat.findViewById(R.id.sch_tv_result)).getText().toString());
    }
}
