/*
 * Declares the Room queries for notes and note groups. These are replacing inserts and updates,
 * group reads filtered on the operation column, note reads left-joined with their group, deletes
 * by id list or group, and moving notes from one group id to another. The joined note reads return
 * NoteWithAllData rows that carry the group's name, display order, visibility and color under
 * alias names.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;

import java.util.List;

@Dao
public interface INoteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNote(NoteEntity... notes);

    @Query("SELECT * FROM NOTE_GROUP")
    List<NoteGroupEntity> loadAllNoteGroup();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNoteGroup(List<NoteGroupEntity> groups);

    /**
     * Unlike updateNote, this update replaces on a conflict instead of aborting.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateNoteGroup(NoteGroupEntity... groups);

    /**
     * Rewrites group_id on every note that points at oldGid. It leaves the note_group table
     * untouched, so any change to the group row itself needs a separate call such as
     * updateNoteGroup.
     */
    @Query("UPDATE NOTE SET group_id = :newGid WHERE group_id = :oldGid")
    void updateGroupId(long newGid, long oldGid);

    /**
     * Keeps groups whose operation is anything but 5. loadUnsyncedNoteGroup keeps everything but
     * 0, so a group with operation 5 appears there but not here.
     */
    @Query("SELECT * FROM NOTE_GROUP WHERE operation <> 5")
    List<NoteGroupEntity> loadNoteGroup();

    @Query("SELECT * FROM NOTE_GROUP WHERE ID = :gid")
    NoteGroupEntity loadNoteGroupById(long gid);

    @Query("SELECT * FROM NOTE_GROUP WHERE operation <> 0")
    List<NoteGroupEntity> loadUnsyncedNoteGroup();

    @Query("DELETE FROM NOTE_GROUP")
    void truncateNoteGroup();

    @Query("DELETE FROM NOTE_GROUP WHERE ID IN (:ids)")
    void deleteNoteGroup(long... ids);

    @Query("DELETE FROM NOTE_GROUP WHERE ID IN (:ids)")
    void deleteNoteGroups(List<Long> ids);

    /**
     * The left join keeps notes whose group_id matches no group; for those notes, groupName,
     * groupOrder, groupVisible and groupColor come back NULL.
     */
    @Transaction
    @Query("SELECT n.*, g.name as groupName, g.display_order groupOrder, " +
            "g.visible as groupVisible, g.color as groupColor FROM note n left " +
            "join note_group g on n.group_id = g.id WHERE n.operation <> 5")
    List<NoteWithAllData> loadAllNote();

    @Transaction
    @Query("SELECT n.*, g.name as groupName, g.display_order groupOrder, " +
            "g.visible as groupVisible, g.color as groupColor FROM note n left " +
            "join note_group g on n.group_id = g.id WHERE n.operation <> 0")
    List<NoteWithAllData> loadUnsyncedNotes();

    @Update
    void updateNote(NoteEntity... notes);

    /**
     * Paired with deleteAllNoteEntity: for the same excludeIds list it returns exactly the rows
     * that call removes.
     */
    @Transaction
    @Query("SELECT * FROM NOTE WHERE ID NOT IN (:excludeIds)")
    List<NoteEntity> loadAllNoteEntity(List<Long> excludeIds);


    @Transaction
    @Query("DELETE FROM NOTE WHERE ID NOT IN (:excludeIds)")
    void deleteAllNoteEntity(List<Long> excludeIds);

    /**
     * Unlike loadAllNote, this query has no operation filter, so it finds a note whatever its
     * operation value.
     */
    @Transaction
    @Query("SELECT n.*, g.name as groupName, g.display_order groupOrder, " +
            "g.visible as groupVisible, g.color as groupColor FROM note n left " +
            "join note_group g on n.group_id = g.id WHERE n.id = :nid")
    NoteWithAllData loadNoteById(long nid);

    @Query("DELETE FROM NOTE WHERE ID IN (:ids)")
    void deleteNote(long... ids);

    /**
     * Removes the notes of one group but leaves the group row itself; deleteNoteGroup removes
     * group rows.
     */
    @Query("DELETE FROM NOTE WHERE GROUP_ID = :gid")
    void deleteNoteByGroupId(long gid);
}
