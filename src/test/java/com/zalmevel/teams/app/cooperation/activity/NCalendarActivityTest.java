/*
 * Robolectric tests that drive the calendar activity through its real views and storage. open()
 * grants permissions, builds the activity and waits for the three first-run titles, and every test
 * except the refused-microphone one starts from it. The helpers lay out the schedule list at a
 * fixed size so its rows exist as children, read row titles and the sticky header, find the month
 * page on screen and tap a day by grid arithmetic. They read stored schedules and notes back
 * through the ScheduleClient singleton, blocking on a Results callback. Several helpers are public
 * static, so other tests can reuse them.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.ScheduleRvListAdapterTest;
import com.zalmevel.teams.app.cooperation.fragment.CalendarNewFragment;
import com.zalmevel.teams.app.cooperation.fragment.CreateDialogFragment;
import com.zalmevel.teams.app.cooperation.utils.NoDoubleClickUtils;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MyCalendar;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar screen, from the first-run data of a visitor. */
@RunWith(RobolectricTestRunner.class)
public class NCalendarActivityTest {

    /**
     * Row order here is the top-down order the tests assert, and the tests pick rows by index 0 to
     * 2.
     */
    public static final List<String> FIRST_RUN = Arrays.asList("长按右下角按钮，输入文字即可创建安排",
            "欢迎使用日程，点击查看安排详情", "左滑一条安排可以完成或删除");

    private final Application app = RuntimeEnvironment.getApplication();

    /** The calendar screen once the three first-run schedules of today are listed. */
    public static NCalendarActivity open() {
        // Permissions are granted before the activity is built, so it has them from its first
        // lifecycle step; the refused-microphone test grants only the calendar pair to reach the
        // other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final NCalendarActivity activity = Robolectric.buildActivity(NCalendarActivity.class).setup().get();
        // containsAll ignores order and extra rows, so this only waits for the rows to load; the
        // tests assert the exact order themselves.
        Results.idleUntil(() -> rows(activity).containsAll(FIRST_RUN));
        return activity;
    }

    static RecyclerView list(NCalendarActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.sch_recyclerView);
        // The list has no size in a unit test, so it is measured and laid out at exactly 480x800
        // to make it attach rows; only attached children are read, so a row below 800 px would not
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Titles of the listed schedules, top down. */
    public static List<String> rows(NCalendarActivity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.sch_tv_schedule_title);
            // Children without a title view are skipped rather than failing the cast.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String header(NCalendarActivity activity) {
        RecyclerView list = list(activity);
        StickyRecyclerHeadersAdapter adapter = (StickyRecyclerHeadersAdapter) list.getAdapter();
        // The header is built off screen by creating a header holder and binding it for position
        // 0, so the text is the first item's date header.
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.sch_tv_date_title)).getText().toString();
    }

    static CalendarNewFragment calendar(NCalendarActivity activity) {
        // Returns the first CalendarNewFragment among the activity's fragments and fails the test
        // if none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarNewFragment) {
                return (CalendarNewFragment) f;
            }
        }
        throw new AssertionError("no calendar page");
    }

    /** The month page on screen. */
    public static View monthPage(NCalendarActivity activity) {
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.sch_calendarView)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays out neighbouring pages side by side, and the page whose left edge
            // equals the scroll offset is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no month page");
    }

    /** Taps a day of the shown month page, whose weeks start on weekStart. */
    public static void tapDay(NCalendarActivity activity, LocalDate shownMonth, DayOfWeek weekStart, LocalDate day) {
        View page = monthPage(activity);
        // The grid begins on the weekStart day on or before the 1st; if the 1st is a Wednesday and
        // weekStart is Monday, the grid starts two days earlier and the 1st gets index 2.
        LocalDate gridStart = shownMonth.withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(weekStart));
        int index = (int) ChronoUnit.DAYS.between(gridStart, day);
        // The cell centre comes from 7 columns and 6 rows: index 9 on a 700x600 page gives x = 2.5
        // * 100 = 250 and y = 1.5 * 100 = 150. A day of the next month still inside those 42 cells
        // lands in its own cell.
        float x = (index % 7 + 0.5f) * page.getWidth() / 7;
        float y = (index / 7 + 0.5f) * page.getHeight() / 6;
        // A down and an up at the same point 10 ms apart make a tap, and idling the main looper
        // then runs the work the tap posted.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<Schedule> storedSchedules() {
        Results<List<Schedule>> all = new Results<>();
        // Results supplies the callback, and get() returns the list it delivers.
        ScheduleClient.getInstance().getAllSchedule(all.callback);
        return all.get();
    }

    /**
     * Returns the first stored schedule with this exact name, or null, so callers can poll on it.
     */
    public static Schedule stored(String name) {
        for (Schedule s : storedSchedules()) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /** Long-presses the FAB and types the text into the create dialog. */
    public static CreateDialogFragment typed(NCalendarActivity activity, String text) {
        // A long press opens the typed-text create dialog, which is looked up by its fragment tag
        // after the looper is idled.
        activity.fab.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CreateDialogFragment dialog = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        ((EditText) dialog.getDialog().findViewById(R.id.sch_et_input)).setText(text);
        return dialog;
    }

    static Note storedNote(String name) {
        Results<List<Note>> all = new Results<>();
        ScheduleClient.getInstance().getAllNote(all.callback);
        for (Note n : all.get()) {
            if (name.equals(n.getName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Tomorrow at hour:00 in the system zone as epoch millis, the form stored start times take;
     * tomorrowAt(15) is tomorrow 15:00.
     */
    static long tomorrowAt(int hour) {
        return LocalDateTime.of(LocalDate.now().plusDays(1), java.time.LocalTime.of(hour, 0))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** When the stored sign-in flag has no WeChat identity left, so auto-login does nothing: the local schedules still show. */
    @Test
    public void aSignInFlagWithNothingToSignInWithStillListsTheLocalSchedules() {
        // The flag is saved before open(), so the activity reads it at start-up.
        SharedPreferencesUtil.saveData(app, "APP_IS_NEED_LOGIN", true);
        assertEquals(FIRST_RUN, rows(open()));
    }

    /** Today's schedules under a sticky header; another day; back to today; the memo page. */
    @Test
    public void calendarListsTheChosenDaysSchedulesAndTurnsToTodayAndMemos() {
        // A Monday week start makes the on-screen grid match the DayOfWeek.MONDAY passed to tapDay
        // below.
        SharedPreferencesUtil.saveData(app, "EXTRA_WEEK_START", "monday");
        NCalendarActivity activity = open();
        assertEquals(FIRST_RUN, rows(activity));
        // The header text doubles as the failure message.
        assertTrue(header(activity), header(activity).startsWith("今天 农历 "));
        // The back-to-today control stays hidden while today is the selected day.
        assertEquals(View.GONE, activity.fl_current.getVisibility());

        LocalDate today = LocalDate.now();
        LocalDate tomorrow = today.plusDays(1);
        // The month page on screen is still today's month, so tomorrow's cell is found through
        // today's grid even when tomorrow falls in the next month.
        tapDay(activity, today, DayOfWeek.MONDAY, tomorrow);
        MyCalendar selected = calendar(activity).getNewOnSelectedCalendar();
        // Building a LocalDate from the selected year, month and day also checks that the months
        // line up with java.time's 1-based numbering.
        assertEquals(tomorrow.toString(), LocalDate.of(selected.getYear(), selected.getMonth(), selected.getDay()).toString());
        // No first-run schedule falls on tomorrow, so the list is empty.
        assertEquals(0, rows(activity).size());
        assertFalse(header(activity).startsWith("今天"));
        assertEquals(View.VISIBLE, activity.fl_current.getVisibility());

        // Tapping the back-to-today control reselects today, so the first-run rows return and the
        // control hides again.
        activity.fl_current.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(FIRST_RUN, rows(activity));
        assertEquals(View.GONE, activity.fl_current.getVisibility());

        // The switch button turns the pager to page 1, the memo page.
        activity.switchButton.performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }

    /**
     * Finds the attached row whose title matches and fails the test if there is none.
     */
    static View row(NCalendarActivity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.sch_tv_schedule_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A row opens its detail, takes a new time, is finished by a swipe, deleted and restored. */
    @Test
    public void rowActionsOpenChangeFinishDeleteAndUndo() throws Exception {
        // With this preference on, finishing a schedule plays the sound the swipe step checks for.
        SharedPreferencesUtil.saveData(app, "EXTRA_FINISH_NOTE_VOICE", true);
        final NCalendarActivity activity = open();
        String welcome = FIRST_RUN.get(1);
        row(activity, welcome).findViewById(R.id.sch_content_layout).performClick();
        // A tap on the row content starts the detail screen for a result, passing the schedule as
        // a parcelable extra.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(welcome, ((Schedule) detail.getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getName());

        String press = FIRST_RUN.get(0);
        row(activity, press).findViewById(R.id.sch_iv_modify).performClick();
        ShadowActivity.IntentForResult timeSet = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScheduleTimeSetActivity.class.getName(), timeSet.intent.getComponent().getClassName());
        Schedule moved = timeSet.intent.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        // The returned result is faked: the schedule becomes timed, from 10:00 to 11:00 tomorrow,
        // and goes back with the extras the activity reads.
        moved.setAllDay(false);
        moved.setStartTime(tomorrowAt(10));
        moved.setEndTime(tomorrowAt(11));
        shadowOf(activity).receiveResult(timeSet.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SCHEDULE_OBJECT", moved).putExtra("EXTRA_SCHEDULE_MASK", 4L));
        // This waits for the store, not the list, to show the new start time.
        Results.idleUntil(() -> stored(press).getStartTime() == tomorrowAt(10));

        String swipeLeft = FIRST_RUN.get(2);
        // A 200 px swipe on the delete layout finishes the schedule, through the swipe helper the
        // adapter test defines.
        ScheduleRvListAdapterTest.swipe(row(activity, swipeLeft).findViewById(R.id.sch_swipe_delete_layout), 200);
        Results.idleUntil(() -> stored(swipeLeft).isFinish());
        // soundPool is private, so it is read by reflection, and renaming that field breaks this
        // test.
        Field pool = CalendarNewFragment.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(calendar(activity))).wasResourcePlayed(R.raw.sch_task_finish_recover_sound));

        row(activity, welcome).findViewById(R.id.sch_iv_delete).performClick();
        Results.idleUntil(() -> stored(welcome) == null);
        // 500 ms of looper time lets the snackbar appear before its action view is looked up by
        // the design library id.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View undo = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.sch_str_operate_cancle), ((TextView) undo).getText().toString());
        undo.performClick();
        // Undo must restore both the stored schedule and its row.
        Results.idleUntil(() -> stored(welcome) != null);
        Results.idleUntil(() -> rows(activity).contains(welcome));
    }

    /** Typed text is parsed, its date and time painted; OK stores the schedule (a memo on page 2). */
    @Test
    public void typedTextCreatesAScheduleAtTheRecognisedTimeAndOnTheMemoPageAMemo() {
        final NCalendarActivity activity = open();
        activity.fab.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CreateDialogFragment dialog = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        final EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        input.setText("明天下午3点开会");
        // Recognising the phrase paints two coloured spans, one for the date part and one for the
        // time part, and this waits until both are there.
        Results.idleUntil(() -> input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length == 2);
        Spanned painted = input.getText();
        ForegroundColorSpan[] spans = painted.getSpans(0, painted.length(), ForegroundColorSpan.class);
        // The product is zero only if one span starts at offset 0: starts of 0 and 4 give 0, while
        // 2 and 4 give 8.
        assertEquals(0, painted.getSpanStart(spans[0]) * painted.getSpanStart(spans[1]));
        TextView dateTime = (TextView) dialog.getDialog().findViewById(R.id.sch_tv_date_time);
        assertTrue(dateTime.getText().toString(), dateTime.getText().toString().contains("15:00"));
        dialog.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        Results.idleUntil(() -> stored("明天下午3点开会") != null);
        Schedule created = stored("明天下午3点开会");
        assertEquals(tomorrowAt(15), created.getStartTime());
        assertFalse(created.isAllDay());
        // After the save the list shows only the new schedule, so none of the first-run rows are
        // listed.
        Results.idleUntil(() -> rows(activity).equals(Arrays.asList("明天下午3点开会")));

        activity.switchButton.performClick();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a plain FAB click on the memo page opens the create dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The double-click guard is reset first, so the click is not dropped as a repeat of an
        // earlier one.
        NoDoubleClickUtils.initLastClickTime();
        activity.fab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CreateDialogFragment memo = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        ((EditText) memo.getDialog().findViewById(R.id.sch_et_input)).setText("买牛奶");
        memo.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        Results.idleUntil(() -> storedNote("买牛奶") != null);
    }

    /** A spoken time phrase becomes a timed schedule; plain speech a memo with the recording. */
    @Test
    public void spokenPhraseCreatesATimedScheduleAndPlainSpeechAMemoWithTheRecording() {
        NCalendarActivity activity = open();
        // Sets the text the recogniser reports, so a plain FAB click on the calendar page goes
        // through voice creation.
        SpeechRecognizer.setHeardText("明天下午3点开会");
        NoDoubleClickUtils.initLastClickTime();
        activity.fab.performClick();
        // A phrase with a date and time is stored as a timed schedule; the next, with none,
        // becomes a memo.
        Results.idleUntil(() -> stored("明天下午3点开会") != null);
        Schedule created = stored("明天下午3点开会");
        assertEquals(tomorrowAt(15), created.getStartTime());
        assertFalse(created.isAllDay());

        SpeechRecognizer.setHeardText("买牛奶");
        NoDoubleClickUtils.initLastClickTime();
        activity.fab.performClick();
        Results.idleUntil(() -> storedNote("买牛奶") != null);
        Note note = storedNote("买牛奶");
        // The memo carries the recording as one attachment with an audio MIME type.
        assertEquals(1, note.getAttachmentList().size());
        assertTrue(note.getAttachmentList().get(0).getType(), note.getAttachmentList().get(0).getType().startsWith("audio"));
        // the player reads the length of the recogniser's recording (1 s)
        assertEquals("1000", note.getAttachmentList().get(0).getDuration());
        // Creating the memo by voice also turns the pager to the memo page.
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }

    /** Voice creation with the microphone refused at first: the speak button asks again, and once allowed the speech is kept. */
    @Test
    public void speakButtonAfterARefusedMicrophoneAsksAgain() {
        // Only the calendar permissions are granted, so the first FAB click asks for the recording
        // and storage ones.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        NCalendarActivity activity = Robolectric.buildActivity(NCalendarActivity.class).setup().get();
        NoDoubleClickUtils.initLastClickTime();
        activity.fab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The permission request runs through a fragment tagged "RxPermissions" in the platform
        // fragment manager, so the test answers that fragment's requests directly.
        android.app.Fragment asker = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 42: the first request the permission fragment makes
        asker.onRequestPermissionsResult(42, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the refusal, a popup window holds the speak button.
        View speak = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sch_btn_speak);
        SpeechRecognizer.setHeardText("买牛奶");
        // The speak click asks again, and the grant is then delivered as the next request, code
        // 43, after which the speech is saved as a memo.
        speak.performClick();
        shadowOf(app).grantPermissions(asked);
        asker.onRequestPermissionsResult(43, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Results.idleUntil(() -> storedNote("买牛奶") != null);
    }
}
