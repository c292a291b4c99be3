/*
 * Holds the layout settings, read once, together with the changeable week start, selected day and
 * day marks that every page reads while drawing. Pages are numbered over a fixed range from
 * January 1 of MIN_YEAR to December 31 of MAX_YEAR. monthPosition and weekPosition turn a day into
 * a page index, and weekFirstDay turns a week index back into a day. newPage builds the page class
 * named in the layout by reflection.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zalmevel.teams.app.cooperation.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the calendar view and all of its month and week pages: the settings from XML,
 * the week start, the selected day and the marked days.
 */
final class CalendarViewDelegate {

    /**
     * The range is whole years, so monthCount gives (2099 - 1971 + 1) * 12 = 1548 pages, with
     * index 0 for January of MIN_YEAR.
     */
    static final int MIN_YEAR = 1971;
    static final int MAX_YEAR = 2099;

    final String monthViewClass;
    final String weekViewClass;
    final int itemHeight;
    final int weekBarHeight;
    final int themeColor;
    final float textSize;
    final float lunarTextSize;

    /**
     * Holds a Calendar day constant. Week counts, week positions and WeekBar names are computed
     * from it on each call, so pages built under an earlier value no longer line up after it
     * changes.
     */
    int weekStart = Calendar.SUNDAY;
    MyCalendar selected;
    /**
     * 标记的日子，键与值是同一天
     */
    final Map<MyCalendar, MyCalendar> schemes = new HashMap<>();

    CalendarView.OnDateSelectedListener dateSelectedListener;
    CalendarView.OnYearChangeListener yearChangeListener;
    /**
     * Receives the taps that month and week pages forward, so it must be set before any page can
     * be tapped.
     */
    CalendarView owner;

    CalendarViewDelegate(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        monthViewClass = a.getString(R.styleable.CalendarView_month_view);
        weekViewClass = a.getString(R.styleable.CalendarView_week_view);
        // When the attributes are absent, rows default to 56 dp and the weekday bar to 32 dp,
        // converted to whole pixels.
        itemHeight = a.getDimensionPixelSize(R.styleable.CalendarView_calendar_height, dp(context, 56));
        weekBarHeight = a.getDimensionPixelSize(R.styleable.CalendarView_week_bar_height, dp(context, 32));
        themeColor = a.getColor(R.styleable.CalendarView_selected_theme_color, 0xff16a7de);
        // Recycled only after the last attribute read; the text sizes below come from display
        // metrics, not from the array.
        a.recycle();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        lunarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        // The selection starts on today's day.
        selected = CalendarUtil.fromEpochDay(CalendarUtil.today());
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    long minDay() {
        return CalendarUtil.epochDay(MIN_YEAR, 1, 1);
    }

    long maxDay() {
        return CalendarUtil.epochDay(MAX_YEAR, 12, 31);
    }

    boolean inRange(long epochDay) {
        return epochDay >= minDay() && epochDay <= maxDay();
    }

    int monthCount() {
        return (MAX_YEAR - MIN_YEAR + 1) * 12;
    }

    int monthPosition(MyCalendar day) {
        // March of MIN_YEAR gives 0 * 12 + 3 - 1 = 2, and December of MAX_YEAR gives 1547, the
        // last index below monthCount.
        return (day.getYear() - MIN_YEAR) * 12 + day.getMonth() - 1;
    }

    private long firstWeekDay() {
        return CalendarUtil.weekStartDay(minDay(), weekStart);
    }

    int weekCount() {
        // Counts 7-day steps from the week start of minDay to that of maxDay, plus one for the
        // last week. weekPosition and weekFirstDay share the same origin, so position p maps to
        // firstWeekDay + 7p and back.
        return (int) ((CalendarUtil.weekStartDay(maxDay(), weekStart) - firstWeekDay()) / 7) + 1;
    }

    int weekPosition(MyCalendar day) {
        return (int) ((CalendarUtil.weekStartDay(CalendarUtil.epochDay(day), weekStart) - firstWeekDay()) / 7);
    }

    long weekFirstDay(int position) {
        return firstWeekDay() + 7L * position;
    }

    /**
     * Copies the marks of this day into the cell; false when the day has none.
     */
    boolean applyScheme(MyCalendar cell) {
        // The lookup relies on MyCalendar equality by year, month and day, so a freshly built cell
        // finds the entry stored for the same day.
        MyCalendar scheme = schemes.get(cell);
        if (scheme == null) {
            return false;
        }
        cell.setScheme(scheme.getScheme());
        cell.setSchemeColor(scheme.getSchemeColor());
        return true;
    }

    /**
     * A page made from the class named in the layout, through its (Context) constructor.
     */
    BaseView newPage(Context context, String className) {
        try {
            // getConstructor finds only a public constructor taking a Context. A missing class, a
            // missing constructor, a failed construction or a class that is not a BaseView all end
            // in the IllegalStateException below.
            return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("calendar page class " + className, e);
        }
    }
}
