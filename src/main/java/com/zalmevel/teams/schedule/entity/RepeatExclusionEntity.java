/*
 * Room table repeat_exclusion of unit and value pairs tied to a schedule; deleting the schedule
 * row deletes its exclusions through the cascading foreign key, and schedule_id is indexed for
 * that lookup.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "repeat_exclusion", foreignKeys = @ForeignKey(
        entity = ScheduleEntity.class,
        parentColumns = "id",
        childColumns = "schedule_id",
        onDelete = ForeignKey.CASCADE
), indices = @Index("schedule_id"))
public class RepeatExclusionEntity {
    /**
     * An id of 0 on insert lets SQLite assign the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String value;
    public int unit;

    @ColumnInfo(name = "schedule_id")
    public long scheduleId;
}
