/*
 * Stores notes, note groups and their attachments in the shared Room database, mapping domain
 * objects to entities through EntityDomainMapper and back. Each note write carries an operation
 * code that is merged with the note's current code through OperationRecord.mergeOperation. Deletes
 * either remove rows outright or only mark them with OperationRecord.DELETE. Attachments written
 * here are tagged with reference type 2. The load-out methods read rows and then delete them, and
 * the entities they return are the types the matching insert...EntityList methods accept.
 */
package com.zalmevel.teams.schedule.db;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;
import com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NoteRepository {
    /**
     * Passed as the same argument to both the load and the delete in loadOutAllNoteEntity.
     */
    public static final List<Long> initDataIds = Arrays.asList(6752783796452148000L, 214514541531512L);
    // attachment reference type used for attachments that belong to notes
    private static final int ATTACHMENT_REF_TYPE_NOTE = 2;
    private INoteDao noteDao;
    private IAttachmentDao attachmentDao;
    private ScheduleDatabase database;

    /**
     * ScheduleDatabase.create returns one process-wide instance, so every repository shares the
     * same database, and the Context only matters on the first call.
     */
    public NoteRepository(Context context) {
        this.database = ScheduleDatabase.create(context);
        this.noteDao = this.database.noteDao();
        this.attachmentDao = this.database.attachmentDao();
    }

    /**
     * Maps each note to an entity and stamps it with the merged operation code. The same code is
     * written back onto the domain note, so the caller's object matches the stored row. Groups and
     * attachments are gathered in the same loop and written after the notes.
     */
    public void insertNote(long opt, Note... note) {
        long[] noteids = new long[note.length];
        List<Long> groupids = new ArrayList<>();
        List<NoteGroupEntity> noteGroupEntities = new ArrayList<>();
        NoteEntity[] noteEntities = new NoteEntity[note.length];
        List<Attachment> attachments=new ArrayList<>();
        for (int i = 0; i < note.length; i++) {
            Note domain = note[i];
            noteids[i] = domain.getId();
            NoteGroup group = domain.getGroup();
            if(domain.getAttachmentList()!=null){
                attachments.addAll(domain.getAttachmentList());
            }
            noteEntities[i] = EntityDomainMapper.getInstance().transformNoteDomain(domain).noteEntity;

            // Opt 0 always yields 0. Otherwise a DELETE on either side gives DELETE, and a note
            // that already holds CREATE (3) stays CREATE.
            long newoperation= OperationRecord.mergeOperation(domain.getOperation(), opt);
            noteEntities[i].operation = newoperation;
            domain.setOperation(newoperation);

            // A group is collected at most once per call, and only when its name is non-empty, so
            // unnamed groups are never written even if notes point to them.
            if (group != null && !TextUtils.isEmpty(group.getName()) && !groupids.contains(group.getId())) {
                groupids.add(group.getId());
                noteGroupEntities.add(EntityDomainMapper.getInstance().transformNoteGroupDomain(group));
            }

        }


        noteDao.insertNote(noteEntities);

        noteDao.insertNoteGroup(noteGroupEntities);

        // Runs once for all passed notes together, so any stored attachment that is absent from
        // every passed note's list is deleted.
        replaceNoteAttachments(attachments, noteids);
    }

    /**
     * Diffs the incoming attachments against the ids already stored for these notes. For example,
     * stored {1,2} and incoming {2,3} inserts 3, deletes 1 and leaves 2 untouched. Kept ids are
     * not reinserted.
     */
    private void replaceNoteAttachments(List<Attachment> attachments,long... refIds) {
        List<Long> refAttachmentIds = attachmentDao.loadAttachmentIdsByRefIds(ATTACHMENT_REF_TYPE_NOTE, refIds);

        List<Attachment> insertAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if(refAttachmentIds.contains(attachment.getId())) {
                // Boxing with Long.valueOf selects List.remove(Object); passing the bare long
                // would pick remove(int index) instead.
                refAttachmentIds.remove(Long.valueOf(attachment.getId()));
            }else{
                insertAttachments.add(attachment);
            }
        }
        attachmentDao.insertAttachmentList(EntityDomainMapper.getInstance().transformAttachment(insertAttachments, ATTACHMENT_REF_TYPE_NOTE));
        attachmentDao.deleteAttachment(ATTACHMENT_REF_TYPE_NOTE,refAttachmentIds);
    }

    public void insertNoteList(long opt,Collection<Note> note) {
        insertNote(opt,note.toArray(new Note[note.size()]));
    }


    public void updateGroupId(long old, long newgid) {
        noteDao.updateGroupId(old, newgid);
    }

    public void insertNoteGroup(long opt,NoteGroup group) {
        NoteGroupEntity entity = EntityDomainMapper.getInstance().transformNoteGroupDomain(group);
        entity.operation=opt;
        noteDao.insertNoteGroup(Collections.singletonList(entity));
    }

    public void insertNoteGroupList(long opt,List<NoteGroup> group) {
        List<NoteGroupEntity> entities = EntityDomainMapper.getInstance().transformNoteGroupDomain(group);
        for (NoteGroupEntity entity : entities) {
            entity.operation=opt;
        }
        noteDao.insertNoteGroup(entities);

    }

    public void updateNoteGroup(long opt,NoteGroup group) {
        NoteGroupEntity entity = EntityDomainMapper.getInstance().transformNoteGroupDomain(group);
        entity.operation=opt;
        noteDao.updateNoteGroup(entity);
    }

    /**
     * Strategy 0 moves each group's notes to group 0, strategy 1 deletes them, and any other value
     * leaves them alone. Opt 0 then deletes the group rows; any other opt only marks them deleted.
     */
    public void deleteNoteGroup(long opt,long strategy, long... groupId) {

        for (long gid : groupId) {
            if (strategy == 0) {
                updateGroupId(gid, 0);
            } else if (strategy == 1) {
                noteDao.deleteNoteByGroupId(gid);
            }
        }
        if(opt==0) {
            noteDao.deleteNoteGroup(groupId);
        }else{
            // These entities carry only the id and the DELETE operation, with every other field
            // left at its default.
            NoteGroupEntity[] entities=new NoteGroupEntity[groupId.length];
            for (int i = 0; i < groupId.length; i++) {
                entities[i]=new NoteGroupEntity();
                entities[i].id=groupId[i];
                entities[i].operation=OperationRecord.DELETE;
            }
            noteDao.updateNoteGroup(entities);
        }
    }

    public void truncateNoteGroup() {
        noteDao.truncateNoteGroup();

    }

    public NoteGroup loadNoteGroupById(long groupId) {
        return EntityDomainMapper.getInstance().transformNoteGroupEntity(noteDao.loadNoteGroupById(groupId));
    }

    public List<NoteGroup> loadAllNoteGroup() {
        return EntityDomainMapper.getInstance().transformNoteGroupEntity(noteDao.loadNoteGroup());
    }

    /**
     * Returns raw entities, not domain objects, unlike the other group loaders.
     */
    public List<NoteGroupEntity> loadUnsyncedGroup() {
        return noteDao.loadUnsyncedNoteGroup();
    }


    public void deleteNote(boolean isForce, Note... note) {
        long[] ids = new long[note.length];
        for (int i = 0; i < note.length; i++) {
            ids[i] = note[i].getId();
        }
        deleteNote(isForce, ids);
    }

    /**
     * With isForce the note rows and their type-2 attachments are removed. Otherwise notes are
     * only marked DELETE through an update, and their attachments stay stored.
     */
    public void deleteNote(boolean isForce, long... noteId) {
        if(isForce){
            noteDao.deleteNote(noteId);
            attachmentDao.deleteAttachmentByRefIds(ATTACHMENT_REF_TYPE_NOTE, noteId);
        }else {
            NoteEntity[] entities=new NoteEntity[noteId.length];
            for (int i = 0; i < noteId.length; i++) {
                entities[i]=new NoteEntity();
                entities[i].id=noteId[i];
                entities[i].operation=OperationRecord.DELETE;
            }
            noteDao.updateNote(entities);
        }

    }

    public void updateNote(long opt,Note... note) {
        insertNote(opt,note);
    }
    /**
     * Passing opt 0 makes the merged operation 0 for every note.
     */
    public void updateNote(Note... note) {
        insertNote(0,note);
    }

    public Note loadNoteById(long noteId) {
        return EntityDomainMapper.getInstance().transformNoteWithAllData(noteDao.loadNoteById(noteId));
    }

    public List<Note> loadAllNote() {
        List<NoteWithAllData> noteEntities = noteDao.loadAllNote();
        return EntityDomainMapper.getInstance().transformNoteWithAllData(noteEntities);
    }

    public List<NoteWithAllData> loadUnsyncedNotes() {
        return noteDao.loadUnsyncedNotes();
    }

    /**
     * Calls deleteAttachment with reference type 2 and the note id in its id list, then inserts
     * the single attachment mapped with type 2.
     */
    public void replaceAttachment(long noteId, Attachment attachment) {
        attachmentDao.deleteAttachment(ATTACHMENT_REF_TYPE_NOTE, new long[]{noteId});
        attachmentDao.insertAttachment(EntityDomainMapper.getInstance().transformAttachment(attachment,ATTACHMENT_REF_TYPE_NOTE));
    }

    public void insertAttachment(List<Attachment> attachment) {
        insertAttachment(attachment.toArray(new Attachment[attachment.size()]));
    }

    /**
     * Every attachment is mapped with reference type 2, whatever it belongs to.
     */
    public void insertAttachment(Attachment... attachment) {
        AttachmentEntity[] attachmentEntities = new AttachmentEntity[attachment.length];
        for (int i=0;i<attachment.length;i++){
            attachmentEntities[i] = EntityDomainMapper.getInstance().transformAttachment(attachment[i],ATTACHMENT_REF_TYPE_NOTE) ;
        }
        attachmentDao.insertAttachment(attachmentEntities);
    }


    /**
     * Loading must precede the delete, or the returned list would be empty.
     */
    public List<NoteEntity> loadOutAllNoteEntity() {
        List<NoteEntity> entities = noteDao.loadAllNoteEntity(initDataIds);
        noteDao.deleteAllNoteEntity(initDataIds);
        return entities;
    }

    public void insertNoteEntityList(List<NoteEntity> entities) {
        noteDao.insertNote(entities.toArray(new NoteEntity[entities.size()]));
    }

    /**
     * Reads every group, then empties the group table.
     */
    public List<NoteGroupEntity> loadOutAllNoteGroupEntity() {
        List<NoteGroupEntity> entities = noteDao.loadAllNoteGroup();
        noteDao.truncateNoteGroup();
        return entities;
    }

    public void insertNoteGroupEntityList(List<NoteGroupEntity> entities) {
        noteDao.insertNoteGroup(entities);
    }

    /**
     * Closes the shared instance but leaves ScheduleDatabase's INSTANCE set; invalidateInstance
     * closes it and also clears that reference.
     */
    public void close(){
        if(database!=null){
            database.close();
        }
    }
}
