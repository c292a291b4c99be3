/*
 * Gives callers attachment storage through the DAO of a ScheduleDatabase obtained at construction:
 * they insert attachment lists, drain every stored row in one call, and close the database when
 * they are done.
 */
package com.zalmevel.teams.schedule.db;

import android.content.Context;

import com.zalmevel.teams.schedule.entity.AttachmentEntity;

import java.util.List;

public class AttachmentRepository {
    private ScheduleDatabase database;
    private IAttachmentDao attachmentDao;

    public AttachmentRepository(Context context) {
        database = ScheduleDatabase.create(context);
        attachmentDao = database.attachmentDao();
    }

    /**
     * Reads all rows first and only then deletes the whole table, so the returned list is the only
     * remaining copy of them.
     */
    public List<AttachmentEntity> loadOutAllAttachmentEntities() {
        List<AttachmentEntity> entities = attachmentDao.loadAllAttachment();
        attachmentDao.deleteAllAttachment();
        return entities;
    }

    public void insertAttachmentEntities(List<AttachmentEntity> attachmentEntities) {
        attachmentDao.insertAttachmentList(attachmentEntities);
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
