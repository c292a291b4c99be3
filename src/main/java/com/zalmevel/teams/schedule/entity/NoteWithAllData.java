/*
 * Room query result pairing a note with its group's name, color, visibility and order, filled from
 * result columns of those field names, plus attachments whose ref_id equals the note id.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

public class NoteWithAllData {

    @Embedded
    public NoteEntity noteEntity;

    public String groupName;

    public int groupColor;

    public boolean groupVisible;

    public int groupOrder;

    @Relation(parentColumn = "id", entityColumn = "ref_id")
    public List<AttachmentEntity> attachmentEntityList;
}
