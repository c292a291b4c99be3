package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * id is the parent key for repeat_exclusion.schedule_id and for attachment.ref_id. Deleting a row
 * removes its repeat exclusions through the foreign key cascade. The 0, 1, 2 urgency values match
 * ScheduleImportantLevel.fromIntValue.
 */
@Entity(tableName = "schedule")
public class ScheduleEntity {

    @PrimaryKey
    public long id;

    public String name;
    public String content;

    //0:只通知参与者 1：通知部门或群组成员
    @ColumnInfo(name = "remind_object")
    public String remindObject;

    //多个参与者,以逗号分隔
    public String remind;

    @ColumnInfo(name = "start_time")
    public long startTime;

    @ColumnInfo(name = "end_time")
    public long endTime;

    //是否全天
    @ColumnInfo(name = "is_all_day")
    public boolean isAllDay;

    //是否明确日期
    @ColumnInfo(name = "is_specific_time")
    public boolean isSpecificTime;

    //地点
    @ColumnInfo(name = "address_objects")
    public String addressObjects;

    //是否已结束
    @ColumnInfo(name = "is_finish")
    public boolean isFinish;

    //重要程度：0:普通:1:重要:2:非常重要
    @ColumnInfo(name = "urgency_level")
    public String urgencyLevel;

    //重复次数
    @ColumnInfo(name = "repeat_count")
    public int count;

    @ColumnInfo(name = "end_repeat")
    public boolean endRepeat;

    //重复结束时间
    @ColumnInfo(name = "repeat_end_time")
    public long repeatEndTime;

    @ColumnInfo(name = "repeat_start_time")
    public long repeatStartTime;

    //重复派生类型
    @ColumnInfo(name = "repeat_type")
    public String repeatType;

    //重复文本描述
    @ColumnInfo(name = "repeat_text")
    public String repeatText;

    //重复时间具体描述
    @ColumnInfo(name = "repeat")
    public String repeat;

    @ColumnInfo(name = "create_time")
    public long createTime;

    @ColumnInfo(name = "update_time")
    public long updateTime;

    //是否是每次
    @ColumnInfo(name = "is_every_time")
    public boolean isEveryTime;

    public long operation;

    @ColumnInfo(name = "is_system_schedule")
    public boolean isSystemSchedule;

    //额外的内容
    @ColumnInfo(name = "extend")
    public String extend;

    //是否删除
    public boolean delete;

    @ColumnInfo(name = "source_module")
    public String sourceModule;

    @ColumnInfo(name = "source_tenantName")
    public String sourceTenantName;

    @ColumnInfo(name = "source_conversation")
    public String sourceConversation;

    @ColumnInfo(name = "source_matter")
    public String sourceMatter;

    @ColumnInfo(name = "source_employeeId")
    public String sourceEmployeeId;

    /**
     * These calendar parts are separate columns beside start_time. Nothing in this class keeps
     * them consistent with it or with each other.
     */
    public String year;
    public String month;
    public String day;
    public String week;
    public String time;

    /**
     * Unlike the string parts above, these are ints and default to 0 when unset.
     */
    public int hour;
    public int minute;
    public int second;

}
