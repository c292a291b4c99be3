package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Attachments belong to a note when attachment.ref_id equals its id. Schedules use the same
 * attachment table.
 */
@Entity(tableName = "note")
public class NoteEntity {

    //id
    @PrimaryKey
    public long id;

    //标题
    public String name;

    //内容
    public String content;

    //额外的内容
    @ColumnInfo(name = "extend")
    public String extend;

    //所属分组的id
    @ColumnInfo(name = "group_id")
    public long groupId;

    @ColumnInfo(name = "create_time")
    public long createTime;

    @ColumnInfo(name = "update_time")
    public long updateTime;

    public long operation;
    public long sid;

    public boolean finish;

    /**
     * These source_* columns use the same names as those in ScheduleEntity.
     */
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
}
