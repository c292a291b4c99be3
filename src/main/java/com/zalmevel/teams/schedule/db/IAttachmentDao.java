/*
 * Declares the Room queries on the attachment table. These are replacing inserts, updates, reads
 * by reference id and module or by the synced flag, and deletes filtered by an id list. Every
 * query that also takes a module matches a row only when both the id list and the module agree.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.zalmevel.teams.schedule.entity.AttachmentEntity;

import java.util.List;

@Dao
public interface IAttachmentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAttachment(AttachmentEntity... attachmentEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAttachmentList(List<AttachmentEntity> attachments);

    @Update
    void updateAttachment(AttachmentEntity... attachmentEntities);

    @Query("SELECT * FROM ATTACHMENT WHERE ref_id = :refId and module = :module")
    List<AttachmentEntity> loadAttachmentByRefId(long refId, int module);

    @Query("SELECT * FROM ATTACHMENT WHERE synced == 0")
    List<AttachmentEntity> loadUnsyncedAttachmentEntites();

    /**
     * Returns only the id column of matching rows, with each varargs id becoming one entry in the
     * IN list.
     */
    @Query("SELECT ID FROM ATTACHMENT WHERE ref_id IN (:ids) and module = :module")
    List<Long> loadAttachmentIdsByRefIds(int module, long... ids);

    @Query("SELECT * FROM ATTACHMENT")
    List<AttachmentEntity> loadAllAttachment();

    @Query("DELETE FROM ATTACHMENT")
    void deleteAllAttachment();

    @Query("DELETE FROM ATTACHMENT WHERE ref_id IN (:ids) and module = :module")
    void deleteAttachmentByRefIds(int module, long... ids);

    /**
     * Matches on the row's own id, while deleteAttachmentByRefIds matches ref_id. This overload
     * and the List overload below run the same statement.
     */
    @Query("DELETE FROM ATTACHMENT WHERE id IN (:ids) and module = :module")
    void deleteAttachment(int module, long... ids);

    @Query("DELETE FROM ATTACHMENT WHERE id IN (:ids) and module = :module")
    void deleteAttachment(int module, List<Long> ids);
}
