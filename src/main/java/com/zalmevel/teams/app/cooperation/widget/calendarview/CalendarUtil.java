package com.zalmevel.teams.app.cooperation.widget.calendarview;

import com.zalmevel.teams.app.cooperation.calendar.Utils.LunarCalendarUtils;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Date arithmetic of the calendar pages. Days are counted as epoch days (1970-01-01 is 0) in UTC,
 * so daylight saving never shifts a cell. Week starts use java.util.Calendar's numbers
 * (SUNDAY = 1 ... SATURDAY = 7).
 */
final class CalendarUtil {

    /**
     * 月视图固定 6 行
     */
    static final int MONTH_ROWS = 6;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private CalendarUtil() {
    }

    static long epochDay(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set(year, month - 1, day);
        return Math.floorDiv(c.getTimeInMillis(), DAY_MILLIS);
    }

    static long epochDay(MyCalendar calendar) {
        return epochDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
    }

    static MyCalendar fromEpochDay(long epochDay) {
        GregorianCalendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(epochDay * DAY_MILLIS);
        return new MyCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Today on the device's clock and time zone.
     */
    static long today() {
        Calendar now = Calendar.getInstance();
        return epochDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 1 = Sunday ... 7 = Saturday; 1970-01-01 was a Thursday.
     */
    static int dayOfWeek(long epochDay) {
        return (int) Math.floorMod(epochDay + 4, 7L) + 1;
    }

    /**
     * The first day of the week holding epochDay.
     */
    static long weekStartDay(long epochDay, int weekStart) {
        return epochDay - (dayOfWeek(epochDay) - weekStart + 7) % 7;
    }

    /**
     * Days of the previous month shown before the 1st.
     */
    static int leadingDays(int year, int month, int weekStart) {
        long first = epochDay(year, month, 1);
        return (int) (first - weekStartDay(first, weekStart));
    }

    /**
     * The 6 x 7 cells of a month page, starting with the week that holds the 1st.
     */
    static List<MyCalendar> monthCells(int year, int month, int weekStart, long today) {
        long start = epochDay(year, month, 1) - leadingDays(year, month, weekStart);
        List<MyCalendar> cells = new ArrayList<>(MONTH_ROWS * 7);
        for (int i = 0; i < MONTH_ROWS * 7; i++) {
            MyCalendar cell = cell(start + i, today);
            cell.setCurrentMonth(cell.getYear() == year && cell.getMonth() == month);
            cells.add(cell);
        }
        return cells;
    }

    /**
     * The 7 cells of a week page; a week row has no other-month days.
     */
    static List<MyCalendar> weekCells(long firstDay, long today) {
        List<MyCalendar> cells = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            MyCalendar cell = cell(firstDay + i, today);
            cell.setCurrentMonth(true);
            cells.add(cell);
        }
        return cells;
    }

    private static MyCalendar cell(long epochDay, long today) {
        MyCalendar cell = fromEpochDay(epochDay);
        cell.setCurrentDay(epochDay == today);
        cell.setLunar(lunarText(cell));
        return cell;
    }

    /**
     * 农历行：初一写月份（闰月加"闰"），其余写日子，如"十五"
     */
    static String lunarText(MyCalendar day) {
        LunarCalendarUtils.Lunar lunar = LunarCalendarUtils.solarToLunar(
                new LunarCalendarUtils.Solar(day.getYear(), day.getMonth(), day.getDay()));
        if (lunar.lunarDay == 1) {
            return (lunar.isLeap ? "闰" : "") + Utilty.CHINESE_MONTH[lunar.lunarMonth - 1];
        }
        return Utilty.getLunarDayString(day.getYear(), day.getMonth(), day.getDay(),
                lunar.lunarYear, lunar.lunarMonth, lunar.lunarDay).keySet().iterator().next();
    }
}
