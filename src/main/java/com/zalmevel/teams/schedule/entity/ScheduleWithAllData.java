/*
 * Room result bundling a schedule row with its repeat exclusions, matched by schedule_id, and its
 * attachments, matched by ref_id against the schedule id.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

public class ScheduleWithAllData {

    @Embedded
    public ScheduleEntity scheduleEntity;

    @Relation(parentColumn = "id", entityColumn = "schedule_id")
    public List<RepeatExclusionEntity> repeatExclusionEntityList;

    @Relation(parentColumn = "id", entityColumn = "ref_id")
    public List<AttachmentEntity> attachmentEntityList;
}
