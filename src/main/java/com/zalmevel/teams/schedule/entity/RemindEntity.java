/*
 * Room table schedule_remind keeping at most one reminder per schedule, since schedule_id is the
 * primary key, and storing a single time rather than a list.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "schedule_remind")
public class RemindEntity {
    @PrimaryKey
    @ColumnInfo(name = "schedule_id")
    public long scheduleId;

    public long time;
    public String title;
    public String content;
    @ColumnInfo(name = "ahead_second")
    public int aheadSecond;
}
