package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * The app's calendar: the widget calendar with a week that may start on any of the seven days
 * (the setting can start it on today's or yesterday's weekday).
 */
public class CalendarView extends com.zalmevel.teams.app.cooperation.widget.calendarview.CalendarView {

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeekStarWithSun() {
        setWeekStart(Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(Calendar.MONDAY);
    }

    public void setWeekStarWithTue() {
        setWeekStart(Calendar.TUESDAY);
    }

    public void setWeekStarWithWen() {
        setWeekStart(Calendar.WEDNESDAY);
    }

    public void setWeekStarWithThu() {
        setWeekStart(Calendar.THURSDAY);
    }

    public void setWeekStarWithFri() {
        setWeekStart(Calendar.FRIDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(Calendar.SATURDAY);
    }
}
