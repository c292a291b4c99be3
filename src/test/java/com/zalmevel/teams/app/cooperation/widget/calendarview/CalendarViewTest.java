/*
 * Tests the calendar widget's date arithmetic, its month and week page drawing, tap selection,
 * week-start switching, and the folding of the month into a week row when a list scrolls.
 * RecordingMonthView and RecordingWeekView are plugged in through attributes and log each draw
 * hook as a string, so the draw loop's order and coordinates are compared as lists. The helpers
 * build a view attached to an activity, lay it out at a fixed width of 700 pixels, and find the
 * pager page that holds the selected day. Listeners append to the shared heard list, which the
 * draw test compares in order.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevel.teams.app.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /** Records what the draw loop asks of a month page. */
    public static class RecordingMonthView extends MonthView {
        /**
         * Each hook appends one line; the draw test compares the whole list, so both order and
         * formatting matter.
         */
        final List<String> calls = new ArrayList<>();

        public RecordingMonthView(Context context) {
            super(context);
        }

        /**
         * Logged first, which shows the preview hook runs before any cell is drawn.
         */
        @Override protected void onPreviewHook() {
            calls.add("preview");
        }

        /**
         * Returning true is followed in the expected list by a scheme line for the selected cell.
         */
        @Override protected boolean onDrawSelected(Canvas c, MyCalendar d, int x, int y, boolean hasScheme, boolean isSelected) {
            calls.add("selected " + d + " " + hasScheme + " " + isSelected + " @" + x + "," + y);
            return true;
        }

        @Override protected void onDrawScheme(Canvas c, MyCalendar d, int x, int y) {
            calls.add("scheme " + d + " " + d.getScheme());
        }

        /**
         * Only marked or selected cells are logged, which keeps the expected list to the days of
         * interest.
         */
        @Override protected void onDrawText(Canvas c, MyCalendar d, int x, int y, boolean hasScheme, boolean isSelected) {
            if (hasScheme || isSelected) {
                calls.add("text " + d + " " + hasScheme + " " + isSelected);
            }
        }
    }

    public static class RecordingWeekView extends WeekView {
        final List<String> calls = new ArrayList<>();

        public RecordingWeekView(Context context) {
            super(context);
        }

        @Override protected void onPreviewHook() {
        }

        /**
         * Week hooks receive only a column x; the first logged call is checked against the
         * selected day's column.
         */
        @Override protected boolean onDrawSelected(Canvas c, MyCalendar d, int x, boolean hasScheme, boolean isSelected) {
            calls.add("selected " + d + " " + isSelected + " @" + x);
            return false;
        }

        @Override protected void onDrawScheme(Canvas c, MyCalendar d, int x) {
            calls.add("scheme " + d);
        }

        @Override protected void onDrawText(Canvas c, MyCalendar d, int x, boolean hasScheme, boolean isSelected) {
        }
    }

    /**
     * Listener output from calendarView, in call order; JUnit makes a new instance for each test,
     * so the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    private com.zalmevel.teams.app.cooperation.custom.CalendarView calendarView(Activity activity) {
        // Both page classes are named by attribute and created by the view. A row height of 50px
        // and a week bar of 20px give the figures used in the layout and fold tests.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.month_view, RecordingMonthView.class.getName())
                .addAttribute(R.attr.week_view, RecordingWeekView.class.getName())
                .addAttribute(R.attr.calendar_height, "50px")
                .addAttribute(R.attr.week_bar_height, "20px")
                .build();
        com.zalmevel.teams.app.cooperation.custom.CalendarView view =
                new com.zalmevel.teams.app.cooperation.custom.CalendarView(activity, attrs);
        // Each selection logs the date with its click flag and its scroll flag.
        view.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MyCalendar calendar, boolean isClick, boolean isScroll) {
                heard.add(calendar + " " + isClick + " " + isScroll);
            }
        });
        view.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                heard.add("year " + year);
            }
        });
        // Pagers fill themselves only once attached to a window.
        activity.setContentView(view);
        return view;
    }

    /**
     * An exact width of 700 makes each of the seven columns 100 pixels wide, which the expected x
     * offsets rely on.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, height);
    }

    /** The page showing the selected day (the week pager shows only when folded). */
    private static <T extends BaseView> T page(CalendarView view, boolean month) {
        android.support.v4.view.ViewPager pager = month ? view.mMonthPager : view.mWeekPager;
        // Fully expanded shows the month pager and fully collapsed shows the week pager. The view
        // is then laid out again at 320 (a 20 bar plus six rows of 50) before the search.
        view.setCollapse(month ? 0 : view.maxCollapse());
        layout(view, 320);
        MyCalendar selected = view.getSelectedCalendar();
        for (int i = 0; i < pager.getChildCount(); i++) {
            BaseView page = (BaseView) pager.getChildAt(i);
            // Neighbouring pages are also children of the pager. Month pages are matched by month
            // number and week pages by whether their items contain the selected day.
            if (month ? ((MonthView) page).mMonth == selected.getMonth() : page.mItems.contains(selected)) {
                @SuppressWarnings("unchecked") T t = (T) page;
                return t;
            }
        }
        // Fails when no child matches, for example when the pager has no laid-out pages.
        throw new AssertionError("no current page");
    }

    /**
     * A down and an up at the same point, 10 ms apart, read as a tap on the page.
     */
    private static void tap(View page, float x, float y) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A null scheme leaves the day unmarked; such days serve as plain keys for indexOf and
     * monthPosition.
     */
    private static MyCalendar day(int y, int m, int d, String scheme) {
        MyCalendar c = new MyCalendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        c.setScheme(scheme);
        return c;
    }

    @Test
    public void monthGridAndWeekRowFollowTheWeekStart() {
        // February 2024 starts on a Thursday and has 29 days.
        long feb14 = CalendarUtil.epochDay(2024, 2, 14);
        // With a Sunday start, four January days lead (Jan 28 to 31). The 29 February days fill
        // indices 4 to 32, and 42 - 33 = 9 March days fill 33 to 41.
        List<MyCalendar> sunday = CalendarUtil.monthCells(2024, 2, Calendar.SUNDAY, feb14);
        assertEquals(42, sunday.size());
        assertEquals("2024-1-28", sunday.get(0).toString());
        assertFalse(sunday.get(3).isCurrentMonth());
        assertTrue(sunday.get(4).isCurrentMonth());
        assertEquals("2024-2-1", sunday.get(4).toString());
        assertEquals("2024-2-29", sunday.get(32).toString());
        assertFalse(sunday.get(33).isCurrentMonth());
        assertEquals("2024-3-9", sunday.get(41).toString());
        // feb14 marks the current day, at index 4 + 13 = 17.
        assertTrue(sunday.get(17).isCurrentDay());
        assertFalse(sunday.get(16).isCurrentDay());
        // The lunar line: the month on its first day (Spring Festival 2024-2-10), else the day.
        assertEquals("正月 十一 十五 廿一", sunday.get(13).getLunar() + " " + sunday.get(23).getLunar() + " "
                + sunday.get(27).getLunar() + " " + sunday.get(33).getLunar());
        assertEquals("闰二月", CalendarUtil.lunarText(new MyCalendar(2023, 3, 22)));
        // Indexed by the Calendar day constants 1 to 7; slot 0 stays unused.
        int[] leading = new int[8];
        for (int start = Calendar.SUNDAY; start <= Calendar.SATURDAY; start++) {
            leading[start] = CalendarUtil.leadingDays(2024, 2, start);
        }
        // Counting back to Thursday: a Sunday start gives 4, Monday 3, down to 0 for Thursday,
        // then 6 for Friday and 5 for Saturday.
        assertEquals("[0, 4, 3, 2, 1, 0, 6, 5]", Arrays.toString(leading));
        // A week row across the year end, and one of a Monday week.
        List<MyCalendar> week = CalendarUtil.weekCells(
                CalendarUtil.weekStartDay(CalendarUtil.epochDay(2025, 1, 1), Calendar.SUNDAY), feb14);
        // Jan 1 2025 is a Wednesday, so its Sunday-start week runs from Dec 29 to Jan 4.
        assertEquals("2024-12-29", week.get(0).toString());
        assertEquals("2025-1-4", week.get(6).toString());
        // Mar 3 2024 is a Sunday, so with a Monday start it belongs to the week that begins Feb
        // 26.
        assertEquals("2024-2-26", CalendarUtil.fromEpochDay(
                CalendarUtil.weekStartDay(CalendarUtil.epochDay(2024, 3, 3), Calendar.MONDAY)).toString());
    }

    @Test
    public void drawLoopMarksSelectionAndSchemesAndTapsSelect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView view = calendarView(activity);
        // Three marked days: one in February before the 14th, the selected 14th, and a trailing
        // March day on the same page.
        view.setSchemeDate(Arrays.asList(day(2024, 2, 10, "假"), day(2024, 2, 14, "假"), day(2024, 3, 2, "假")));
        view.scrollToCalendar(2024, 2, 14);
        RecordingMonthView month = page(view, true);
        // Hooks are logged in cell order; x is column × 100 and y is row × 50, hence @300,100 for
        // the 14th.
        month.draw(new Canvas(Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888)));
        // Sunday start: the 14th sits in row 2, column 3; a marked trailing day keeps its mark.
        assertEquals(Arrays.asList("preview", "scheme 2024-2-10 假", "text 2024-2-10 true false",
                "selected 2024-2-14 true false @300,100", "scheme 2024-2-14 假", "text 2024-2-14 true true",
                "scheme 2024-3-2 假", "text 2024-3-2 true false"), month.calls);

        // A tap on the 20th selects it with the click flag; a tap on a leading day turns to its month.
        tap(month, 250, 175);
        // Clearing before the redraw leaves only the hooks for the new selection.
        month.calls.clear();
        month.draw(new Canvas(Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888)));
        // The point (250,175) is column 2 and row 3 (175 / 50), cell index 3 × 7 + 2 = 23, which
        // is Feb 20; it is drawn at @200,150.
        assertTrue(month.calls.contains("selected 2024-2-20 false true @200,150"));
        // The point (250,25) is row 0, column 2, which is Jan 30, a leading day; it is heard as a
        // click and the pager turns to January.
        tap(month, 250, 25);
        // monthPosition gives a month's pager index; day 1 is used only as a key.
        assertEquals(view.mDelegate.monthPosition(day(2024, 1, 1, null)), view.mMonthPager.getCurrentItem());
        // Paging to March selects the 1st; an out-of-range day is reported as a scroll, not selected.
        view.mMonthPager.setCurrentItem(view.mDelegate.monthPosition(day(2024, 3, 1, null)), false);
        view.scrollToCalendar(1900, 1, 1);
        // The year report comes first, then the scroll to the 14th, the two taps, the page change
        // to March and the out-of-range scroll. Only the first six entries are compared.
        assertEquals(Arrays.asList("year 2024", "2024-2-14 false false", "2024-2-20 true false",
                "2024-1-30 true false", "2024-3-1 false false", "1900-1-1 false true"), heard.subList(0, 6));
        assertEquals("2024-3-1", view.getSelectedCalendar().toString());
    }

    @Test
    public void sevenWeekStartsTurnWeekRowAndBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.zalmevel.teams.app.cooperation.custom.CalendarView view = calendarView(activity);
        view.scrollToCalendar(2024, 2, 14);
        // The setters are in Calendar day order, Sunday first, so index i matches the Calendar
        // constant i + 1.
        Runnable[] setters = {view::setWeekStarWithSun, view::setWeekStarWithMon, view::setWeekStarWithTue,
                view::setWeekStarWithWen, view::setWeekStarWithThu, view::setWeekStarWithFri, view::setWeekStarWithSat};
        // The first day of the week that holds Feb 14, a Wednesday, for each start day: a Sunday
        // start gives Feb 11, and a Thursday start goes back to Feb 8.
        String[] firsts = {"2024-2-11", "2024-2-12", "2024-2-13", "2024-2-14", "2024-2-8", "2024-2-9", "2024-2-10"};
        for (int i = 6; i >= 0; i--) {
            setters[i].run();
            RecordingWeekView week = page(view, false);
            assertEquals(firsts[i], week.mItems.get(0).toString());
            week.draw(new Canvas(Bitmap.createBitmap(700, 50, Bitmap.Config.ARGB_8888)));
            // The 14th's column counted from the row's first day; a Sunday start gives 14 - 11 =
            // 3, so x is 300.
            int column = (int) (CalendarUtil.epochDay(2024, 2, 14) - CalendarUtil.epochDay(week.mItems.get(0)));
            assertEquals("selected 2024-2-14 false @" + column * 100, week.calls.get(0));
            // Child 2 is read as the week bar; its first name follows the start day, at index i of
            // 日一二三四五六.
            assertEquals("日一二三四五六".charAt(i) + "", ((WeekBar) view.getChildAt(2)).nameAt(0));
            RecordingMonthView month = page(view, true);
            // The month page's index of Feb 1 must equal the leading-day count for the same start.
            assertEquals(CalendarUtil.leadingDays(2024, 2, i + 1), month.mItems.indexOf(day(2024, 2, 1, null)));
        }
    }

    @Test
    public void listScrollFoldsTheMonthToTheSelectedWeek() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with an empty attribute set and filled in code rather than inflated.
        CalendarLayout layout = new CalendarLayout(activity, Robolectric.buildAttributeSet().build());
        CalendarView view = calendarView(activity);
        ((android.view.ViewGroup) view.getParent()).removeView(view);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // calendarView attached the view to the activity, so it was removed from that parent
        // first, because a view can have only one parent.
        layout.addView(view);
        layout.addView(list, new LinearLayout.LayoutParams(-1, -1));
        // Called directly, because no inflation happens that would call it.
        layout.onFinishInflate();
        activity.setContentView(layout);
        view.scrollToCalendar(2024, 2, 14);
        layout(layout, 500);
        // 6 rows of 50 under a 20 bar: the list gets 500 - 320 + 250 and the month folds by 250.
        assertEquals(430, list.getMeasuredHeight());
        int[] consumed = new int[2];
        // A first upward scroll of 80 is fully consumed by folding, and both the list and the
        // month pager move up by 80.
        layout.onNestedPreScroll(list, 0, 80, consumed);
        assertEquals(80, consumed[1]);
        assertEquals(-80f, list.getTranslationY(), 0);
        assertEquals(-80f, view.mMonthPager.getTranslationY(), 0);
        layout.onNestedPreScroll(list, 0, 400, consumed);
        // Only 250 - 80 = 170 of the 400 is left to fold, so the rest is not consumed.
        assertEquals(170, consumed[1]);
        // Rows above the 14th (row 2) slide away first, then rows below are cut.
        assertEquals(-100f, view.mMonthPager.getTranslationY(), 0);
        // When fully folded, the week pager is shown.
        assertEquals(View.VISIBLE, view.mWeekPager.getVisibility());
        // A fresh array, so the next check does not see the last call's values.
        consumed = new int[2];
        layout.onNestedPreScroll(list, 0, 30, consumed);
        // Once folded, any further upward scroll is left to the list.
        assertEquals(0, consumed[1]);
        layout.onNestedPreScroll(list, 0, -60, consumed);
        assertEquals(-60, consumed[1]);
        // A downward scroll starts to unfold, which hides the week pager again.
        assertEquals(View.GONE, view.mWeekPager.getVisibility());
        layout.onStopNestedScroll(list);
        // After the scroll stops, one second of looper time lets the layout settle; here it
        // returns to the folded state with the week pager showing.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.mWeekPager.getVisibility());
    }
}
