package com.zalmevel.teams.app.cooperation.utils.time;

import java.util.Calendar;

/**
 * A moment in the default time zone, read back as calendar fields. Months are 1-based, so
 * getMonthOfYear() gives 3 for March.
 */
public class DateTime {

    private final long millis;

    /**
     * 当前时间
     */
    public DateTime() {
        this(System.currentTimeMillis());
    }

    public DateTime(long millis) {
        this.millis = millis;
    }

    /**
     * Seconds and milliseconds are 0. Example: (2024, 3, 5, 0, 0) is the start of 5 March 2024.
     */
    public DateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear - 1, dayOfMonth, hourOfDay, minuteOfHour, 0);
        this.millis = calendar.getTimeInMillis();
    }

    public long getMillis() {
        return millis;
    }

    public int getYear() {
        return get(Calendar.YEAR);
    }

    public int getMonthOfYear() {
        return get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return get(Calendar.DAY_OF_MONTH);
    }

    private int get(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }
}
