/*
 * Value object for one day: year, month 1-12 and day, plus mark text and colour, lunar text and
 * two flags. The flags and lunar text are set only from within this package, since those setters
 * are package-private. Equality and hashing use year, month and day alone, so a day works as a
 * HashMap key for marks whatever marks or flags it carries.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import java.io.Serializable;

/**
 * One day of the calendar. Two days are equal when year, month and day are; that is how scheme
 * entries find their cells.
 */
public class MyCalendar implements Serializable {

    private int year;
    /**
     * 1-12
     */
    private int month;
    private int day;
    /**
     * 标记文字与颜色
     */
    private String scheme;
    private int schemeColor;
    /**
     * 农历文字，画在日期下面，没有时为空串
     */
    private String lunar = "";
    private boolean currentDay;
    private boolean currentMonth;

    /**
     * Leaves year, month and day at 0 and the scheme null until the setters run.
     */
    public MyCalendar() {
    }

    MyCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /**
     * Changing the year, month or day changes equals and hashCode, so a day already used as a map
     * key must not be changed in place.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getLunar() {
        return lunar;
    }

    void setLunar(String lunar) {
        // Null becomes the empty string, so getLunar never returns null.
        this.lunar = lunar == null ? "" : lunar;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * 是否属于所在页面的月份（月视图前后补齐的日子为 false）
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyCalendar)) {
            return false;
        }
        MyCalendar other = (MyCalendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Packs the fields as decimal digits, the year followed by two digits each for month and
        // day, so valid distinct days never share a hash.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // There is no zero padding; month and day appear as plain numbers.
        return year + "-" + month + "-" + day;
    }
}
