/*
 * Deprecated row shape for a sub-item with Room column names, order stored as display_order, and
 * no @Entity annotation.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

@Deprecated
public class SubScheduleEntity {


    //id
    @PrimaryKey
    public long id;

    @ColumnInfo(name = "schedule_id")
    public long scheduleId;

    public String content;

    public boolean isFinished;

    //排序
    @ColumnInfo(name = "display_order")
    public int order;
}
