/*
 * Holds a named feedback entry with detail text, its schedule id and its feed time, mapped with
 * Room column names.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

public class FeedbackEntity {
    @PrimaryKey
    public long id;
    public String name;
    public String detail;
    @ColumnInfo(name = "schedule_id")
    public long scheduleId;
    @ColumnInfo(name = "feed_time")
    public long feedTime;
}
