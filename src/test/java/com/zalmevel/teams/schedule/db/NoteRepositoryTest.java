/*
 * Exercises NoteRepository against a Robolectric application whose database is emptied before each
 * test. Each test writes notes and groups through the repository, then reads them back through the
 * repository or the raw DAOs to check group filtering, attachment diffing, operation merging,
 * group and note deletion, and export of non-seed rows. The helpers build domain notes and reduce
 * loaded lists to id sets, so assertions do not depend on row order.
 */
package com.zalmevel.teams.schedule.db;

import android.app.Application;

import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.attachment;
import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryTest {

    private NoteRepository repository;

    /**
     * Runs before each test: preferences are initialised, all tables are emptied, and then a fresh
     * repository is built, so no rows carry over between tests.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        Results.emptyDatabase();
        repository = new NoteRepository(app);
    }

    /**
     * Builds a note named from its id. The attachments are copied into an ArrayList because
     * Arrays.asList alone gives a fixed-size list. A null group gives a note outside any group, as
     * note 32 is below.
     */
    private static Note note(long id, NoteGroup group, Attachment... attachments) {
        Note n = new Note();
        n.setId(id);
        n.setName("便签" + id);
        n.setGroup(group);
        n.setAttachmentList(new ArrayList<>(Arrays.asList(attachments)));
        return n;
    }

    /**
     * Collects note ids into a set, so row order is ignored and duplicates collapse.
     */
    private static Set<Long> noteIds(List<Note> notes) {
        Set<Long> ids = new HashSet<>();
        for (Note n : notes) {
            ids.add(n.getId());
        }
        return ids;
    }

    private static Set<Long> groupIds(List<NoteGroup> groups) {
        Set<Long> ids = new HashSet<>();
        for (NoteGroup g : groups) {
            ids.add(g.getId());
        }
        return ids;
    }

    /**
     * Reads the public id field of raw group rows, which is what loadUnsyncedGroup and
     * loadOutAllNoteGroupEntity return instead of domain groups.
     */
    private static Set<Long> entityIds(List<NoteGroupEntity> groups) {
        Set<Long> ids = new HashSet<>();
        for (NoteGroupEntity g : groups) {
            ids.add(g.id);
        }
        return ids;
    }

    @Test
    public void insertSavesNamedGroupsMergesAndDiffsAttachments() {
        // Note 30 has a named group and two attachments; note 31 has a group whose name is empty.
        Note work = note(30L, group(12L, "工作"), attachment(78L, 30L), attachment(79L, 30L));
        Note loose = note(31L, group(13L, ""));
        repository.insertNote(OperationRecord.CREATE, work, loose);
        // Only one group is listed: group 13 with the empty name is not among the loaded groups.
        assertEquals(1, repository.loadAllNoteGroup().size());
        Note stored = repository.loadNoteById(30L);
        assertEquals("工作", stored.getGroup().getName());
        // The colour comes from the group helper, so this checks that group fields are stored, not
        // just the name.
        assertEquals(0xffff0000, stored.getGroup().getColor());
        assertEquals(2, stored.getAttachmentList().size());
        // Note 31 still carries group id 13 even though that group is not listed.
        assertEquals(13L, repository.loadNoteById(31L).getGroup().getId());

        // Replacing attachments 78 and 79 with 79 and 80 must remove 78, keep 79 and add 80, as
        // the id set below checks.
        work.setAttachmentList(new ArrayList<>(Arrays.asList(attachment(79L, 30L), attachment(80L, 30L))));
        // An update merged onto a pending CREATE leaves it a CREATE, following the mergeOperation
        // rules.
        repository.updateNote(OperationRecord.getUpdateValue(1), work);
        stored = repository.loadNoteById(30L);
        assertEquals(OperationRecord.CREATE, stored.getOperation());
        Set<Long> attachmentIds = new HashSet<>();
        for (Attachment a : stored.getAttachmentList()) {
            attachmentIds.add(a.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList(79L, 80L)), attachmentIds);
        // a synced update clears what was pending
        repository.updateNote(work);
        assertEquals(0L, repository.loadNoteById(30L).getOperation());
    }

    @Test
    public void deletingGroupsKeepsOrDeletesTheirNotes() {
        NoteGroup keep = group(12L, "工作");
        NoteGroup drop = group(13L, "生活");
        // The notes go in with operation 0, so they count as synced; the groups are then inserted
        // as pending creates.
        repository.insertNote(0, note(30L, keep, attachment(78L, 30L)), note(31L, drop), note(32L, null));
        repository.insertNoteGroupList(OperationRecord.CREATE, Arrays.asList(keep, drop));

        // strategy 0 moves the notes out of the group; a pending opt only marks the group deleted
        repository.deleteNoteGroup(OperationRecord.DELETE, 0, 12L);
        // Note 30 lost group 12; note 32 had no group and still has none.
        assertNull(repository.loadNoteById(30L).getGroup());
        assertNull(repository.loadNoteById(32L).getGroup());
        assertEquals(Collections.singleton(13L), groupIds(repository.loadAllNoteGroup()));
        // Group 12 is hidden from the list but still waits to be synced, next to group 13's
        // pending create.
        assertEquals(new HashSet<>(Arrays.asList(12L, 13L)), entityIds(repository.loadUnsyncedGroup()));

        // strategy 1 deletes the notes with it; opt 0 removes the group row
        repository.deleteNoteGroup(0, 1, 13L);
        assertEquals(new HashSet<>(Arrays.asList(30L, 32L)), noteIds(repository.loadAllNote()));
        assertEquals(Collections.singleton(12L), entityIds(repository.loadUnsyncedGroup()));

        // A delete without the true flag only marks the note: it drops out of loadAllNote, but
        // loadNoteById still returns it with operation DELETE.
        repository.deleteNote(false, 32L);
        assertEquals(new HashSet<>(Arrays.asList(30L)), noteIds(repository.loadAllNote()));
        assertEquals(OperationRecord.DELETE, repository.loadNoteById(32L).getOperation());
        // The true flag removes the row itself together with its attachment 78, which is checked
        // through the DAOs directly.
        repository.deleteNote(true, repository.loadNoteById(30L));
        assertNull(ScheduleDatabase.getInstance().noteDao().loadNoteById(30L));
        assertEquals(0, ScheduleDatabase.getInstance().attachmentDao().loadAllAttachment().size());
    }

    @Test
    public void loadOutTakesEverythingButTheSeeds() {
        List<Note> rows = new ArrayList<>();
        // The seed ids are inserted as plain notes, with note 7 in group 500 alongside them.
        for (long id : NoteRepository.initDataIds) {
            rows.add(note(id, null));
        }
        rows.add(note(7L, group(500L, "家务")));
        repository.insertNoteList(OperationRecord.CREATE, rows);

        // Export returns just note 7 and takes it out of the table, leaving the seeds to be
        // listed.
        List<NoteEntity> out = repository.loadOutAllNoteEntity();
        assertEquals(1, out.size());
        assertEquals(7L, out.get(0).id);
        assertEquals(new HashSet<>(NoteRepository.initDataIds), noteIds(repository.loadAllNote()));
        // Group 500 is exported and removed as well, so no group remains.
        List<NoteGroupEntity> groups = repository.loadOutAllNoteGroupEntity();
        assertEquals(Collections.singleton(500L), entityIds(groups));
        assertEquals(0, repository.loadAllNoteGroup().size());
        // Putting the exported entities back restores note 7 with its group name.
        repository.insertNoteEntityList(out);
        repository.insertNoteGroupEntityList(groups);
        assertEquals("家务", repository.loadNoteById(7L).getGroup().getName());
    }
}
