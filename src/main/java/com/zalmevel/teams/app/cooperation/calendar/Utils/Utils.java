package com.zalmevel.teams.app.cooperation.calendar.Utils;

import com.zalmevel.teams.app.cooperation.utils.time.DateTime;

import java.util.Calendar;

public class Utils {

    /**
     * True when the date falls on today's calendar day; the time of day does not matter.
     */
    public static boolean isToday(DateTime dateTime) {
        Calendar today = Calendar.getInstance();
        return dateTime.getYear() == today.get(Calendar.YEAR)
                && dateTime.getMonthOfYear() == today.get(Calendar.MONTH) + 1
                && dateTime.getDayOfMonth() == today.get(Calendar.DAY_OF_MONTH);
    }
}
