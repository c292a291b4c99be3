/*
 * Int codes for time units from SECOND as 1 up to YEAR as 8; the annotation is kept only in
 * source.
 */
package com.zalmevel.teams.schedule.domain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TimeUnits {
    int SECOND = 1;
    int MINUTE = 2;
    int HOUR = 3;
    int DAY = 4;
    int WEEK = 5;
    int MONTH = 6;
    int HALF_YEAR = 7;
    int YEAR = 8;
}
