/*
 * Checks the month page and schedule creation on the main calendar screen. The first test stores
 * schedules through the shared ScheduleClient and opens the screen with NCalendarActivityTest
 * helpers. It draws the month page onto a recording canvas and maps each small circle back to a
 * grid date, comparing the result with the days the repeat rules should mark. It then turns the
 * lunar line off with a preference plus a broadcast and counts the drawn text again. The other two
 * tests create schedules from a spoken phrase and a typed phrase and read the stored start time,
 * and for the typed one the list on a later Friday.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.iflytek.cloud.SpeechRecognizer;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivityTest;
import com.zalmevel.teams.app.cooperation.utils.NoDoubleClickUtils;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CalendarNewFragmentTest {

    /**
     * The application context, used to write the shared preferences each test sets before opening
     * the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Epoch milliseconds for the given local date at the hour, in the default zone; at(day, 9) is
     * 09:00 local time on that day.
     */
    private static long at(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Stores one schedule through the shared client, then calls get() on the Results whose
     * callback was passed. The id is the start in seconds plus the name's hash, so the seeded
     * schedules, which differ in name and start, get distinct ids.
     */
    private static void create(String name, long start, long end, ScheduleRepeatParam repeat) {
        Schedule schedule = new Schedule();
        schedule.setId(start / 1000 + name.hashCode());
        schedule.setName(name);
        schedule.setStartTime(start);
        schedule.setEndTime(end);
        schedule.setRepeatParam(repeat);
        Results<Void> done = new Results<>();
        ScheduleClient.getInstance().createSchedule(schedule, done.done);
        done.get();
    }

    /**
     * Builds a repeating rule from the week field, the day field and an end time. A repeatEnd of 0
     * is what the first seeded schedule uses, and it is what the spoken-phrase test expects for a
     * rule without an end.
     */
    private static ScheduleRepeatParam every(String week, String day, long repeatEnd) {
        ScheduleRepeatParam repeat = new ScheduleRepeatParam();
        repeat.setEveryTime(true);
        repeat.setWeek(week);
        repeat.setDay(day);
        repeat.setRepeatEndTime(repeatEnd);
        return repeat;
    }

    /**
     * Draws the page at its laid-out size onto a bitmap canvas. In LEGACY graphics mode that
     * canvas's shadow is a ShadowLegacyCanvas, which records the circles and text drawn so the
     * test can read them back.
     */
    private static ShadowLegacyCanvas draw(View page) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        return Shadow.extract(canvas);
    }

    /**
     * Repeat rules are walked over the month and six days either side, a long schedule marks each
     * day it spans; the selected day shows its circle instead of a dot. Weeks start on today's
     * weekday ("the same day"); the lunar line follows its setting.
     */
    @Test
    public void dotsFollowRepeatRulesAroundTheMonthAndTheLunarLineItsSetting() {
        SharedPreferencesUtil.saveData(app, "EXTRA_WEEK_START", "theSameDay");
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);
        LocalDate last = today.withDayOfMonth(today.lengthOfMonth());
        // Expected marks: this rule, starting a month back with no end, gives every Monday in
        // range. The second gives days 0, 2, 4, 6 and 8 after the 1st, ending on day 9. The third
        // is one stay spanning the 20th through the 22nd.
        create("例会", at(first.minusMonths(1), 9), at(first.minusMonths(1), 10), every("1", "1", 0));
        create("跑步", at(first, 7), at(first, 8), every(null, "2", at(first.plusDays(9), 12)));
        create("出差", at(first.plusDays(19), 10), at(first.plusDays(21), 12), null);
        NCalendarActivity activity = NCalendarActivityTest.open();

        Set<LocalDate> expected = new TreeSet<>();
        // Mondays are collected from six days before the 1st to six days after the last day, wider
        // than any grid can show; the removeIf below trims them.
        for (LocalDate d = first.minusDays(6); !d.isAfter(last.plusDays(6)); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.MONDAY) {
                expected.add(d);
            }
        }
        for (int i = 0; i < 10; i += 2) {
            expected.add(first.plusDays(i));
        }
        for (int i = 19; i <= 21; i++) {
            expected.add(first.plusDays(i));
        }
        // With weeks starting on today's weekday, the grid starts on the latest day on or before
        // the 1st with that weekday. If today is a Wednesday and the 1st is a Friday, gridStart is
        // the Wednesday two days earlier.
        LocalDate gridStart = first.with(TemporalAdjusters.previousOrSame(today.getDayOfWeek()));
        expected.add(today); // the first-run schedules
        // Today is the selected day and is drawn with its circle rather than a dot, so it is never
        // in the expected set, whatever schedules it holds.
        expected.remove(today);
        // The page has 6 rows of 7 cells, 42 days from gridStart; days outside that span are not
        // drawn.
        expected.removeIf(d -> ChronoUnit.DAYS.between(gridStart, d) >= 42 || d.isBefore(gridStart));

        View page = NCalendarActivityTest.monthPage(activity);
        ShadowLegacyCanvas canvas = draw(page);
        Set<LocalDate> dotted = new TreeSet<>();
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            // A radius under 5 keeps the dots and drops the larger selected-day circle. The column
            // is centerX over the cell width and the row is centerY over the row height. On a 700
            // by 600 page, a dot at (250, 130) is column 2, row 1, index 9: gridStart plus nine
            // days.
            if (circle.radius < 5) {
                int index = (int) (circle.centerX / (page.getWidth() / 7)) + 7 * (int) (circle.centerY / (page.getHeight() / 6));
                dotted.add(gridStart.plusDays(index));
            }
        }
        assertEquals(expected, dotted);
        // The first text drawn is the day number of gridStart, which confirms where the grid
        // begins.
        assertEquals(String.valueOf(gridStart.getDayOfMonth()), canvas.getDrawnTextEvent(0).text);
        assertEquals(84, canvas.getTextHistoryCount()); // day and lunar day per cell

        SharedPreferencesUtil.saveData(app, "EXTRA_CALENDAR_LUNAR_SHOW", false);
        // The broadcast is limited to this package; idling the main looper delivers it before the
        // page is drawn again, now with only the 42 day numbers.
        activity.sendBroadcast(new Intent("ACTION_CALENDAR_LUNAR").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, draw(page).getTextHistoryCount());
    }

    /**
     * A repeat phrase names no start: the schedule lands on the first day from today the rule
     * matches, at the rule's clock, and repeats without end.
     */
    @Test
    public void spokenWeeklyPhraseStartsOnTheNextMatchingDay() {
        NCalendarActivity activity = NCalendarActivityTest.open();
        // The phrase is set as heard text before the floating button is clicked; the resulting
        // schedule is then looked up by that phrase as its name.
        SpeechRecognizer.setHeardText("每周一9:00到10:30例会");
        NoDoubleClickUtils.initLastClickTime();
        activity.findViewById(R.id.sch_fab).performClick();
        Results.idleUntil(() -> NCalendarActivityTest.stored("每周一9:00到10:30例会") != null);
        Schedule weekly = NCalendarActivityTest.stored("每周一9:00到10:30例会");
        // nextOrSame returns today when today is a Monday, so a Monday run expects today at 09:00.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        assertEquals(at(monday, 9), weekly.getStartTime());
        // 09:00 to 10:30 is 90 minutes, which is 5,400,000 ms after the start.
        assertEquals(at(monday, 9) + 90 * 60 * 1000, weekly.getEndTime());
        assertTrue(weekly.getRepeatParam().isEveryTime());
        assertEquals(0, weekly.getRepeatParam().getRepeatEndTime());
    }

    /** A typed weekly sentence starts on its next weekday at its clock and is listed on the Fridays after. */
    @Test
    public void typedWeeklySentenceStartsOnTheNextMatchingDayAtItsClock() {
        // The week starts on Monday here, matching the MONDAY that tapDay is given below.
        SharedPreferencesUtil.saveData(app, "EXTRA_WEEK_START", "monday");
        final NCalendarActivity activity = NCalendarActivityTest.open();
        CreateDialogFragment dialog = NCalendarActivityTest.typed(activity, "每周五 9点 周报");
        final EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        // Waits until the dialog has painted a colour span over the recognized time before
        // pressing OK.
        Results.idleUntil(() -> input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length > 0);
        dialog.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        Results.idleUntil(() -> NCalendarActivityTest.stored("每周五 9点 周报") != null);
        LocalDate friday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        assertEquals(at(friday, 9), NCalendarActivityTest.stored("每周五 9点 周报").getStartTime());
        // Waits for the new schedule to appear in the list before another day is tapped.
        Results.idleUntil(() -> NCalendarActivityTest.rows(activity).contains("每周五 9点 周报"));
        NCalendarActivityTest.tapDay(activity, friday, DayOfWeek.MONDAY, friday.plusWeeks(1));
        // On the Friday one week after the first, the list holds only this schedule.
        assertEquals(Arrays.asList("每周五 9点 周报"), NCalendarActivityTest.rows(activity));
    }
}
