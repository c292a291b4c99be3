/*
 * Three urgency levels, each tied to a string resource, with conversions to and from the ints 2, 1
 * and 0.
 */
package com.zalmevel.teams.schedule.domain;

import android.support.annotation.StringRes;

import com.zalmevel.teams.schedule.R;

public enum ScheduleImportantLevel {

    veryImportant(R.string.sch_urgency_level_very_important),
    important(R.string.sch_urgency_level_important),
    normal(R.string.sch_urgency_level_normal);

    @StringRes
    private int describeString;

    ScheduleImportantLevel(@StringRes int res) {
        describeString = res;
    }

    @StringRes
    public int getDescribe() {
        return describeString;
    }

    /**
     * Any number other than 2 or 1 falls back to normal, so 0, 5 and -1 all give normal.
     */
    public static ScheduleImportantLevel fromIntValue(int value) {
        if (value == 2) {
            return veryImportant;
        } else if (value == 1) {
            return important;
        } else {
            return normal;
        }
    }

    /**
     * Names match case-sensitively; an unknown or null name makes valueOf throw, which is caught
     * here, so the result is 0, the same as normal.
     */
    public static int getIntValue(String enumName) {
        try {
            switch (valueOf(enumName)) {
                case veryImportant:
                    return 2;
                case important:
                    return 1;
                default:
                    return 0;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
