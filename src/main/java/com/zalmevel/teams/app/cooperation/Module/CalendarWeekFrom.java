/*
 * Enumerates four week or day reference choices, each bound to a string resource id that
 * getDescribe returns for display.
 */
package com.zalmevel.teams.app.cooperation.Module;

import android.support.annotation.StringRes;

import com.zalmevel.teams.app.cooperation.R;

public enum CalendarWeekFrom {
    sunday(R.string.sch_str_sunday), monday(R.string.sch_str_monday), theDayBefore(R.string.sch_str_the_day_before), theSameDay(R.string.sch_str_the_same_day);

    /**
     * Resource id fixed per constant when it is constructed.
     */
    @StringRes
    private int describeString;

    CalendarWeekFrom(@StringRes int describeString) {
        this.describeString = describeString;
    }

    @StringRes
    public int getDescribe() {
        return describeString;
    }

}
