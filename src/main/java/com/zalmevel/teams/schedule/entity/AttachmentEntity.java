/*
 * Room table attachment linking each attachment to another record through ref_id, which is indexed
 * so relations loading attachments by ref_id avoid a full scan.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "attachment", indices = {@Index("ref_id")})
public class AttachmentEntity {

    @PrimaryKey
    public long id;
    @ColumnInfo(name = "ref_id")
    public long refId;
    public String name;
    public String type;
    public long size;
    public int module;
    public String duration;
    @ColumnInfo(name = "local_path")
    public String localPath;
    public boolean synced;
}
