/*
 * Runs ScheduleClient without logging in, in visitor mode. It creates a schedule, a note and a
 * note group with fixed local ids, then reads all three lists back through callbacks. Each call is
 * awaited with Results, which idles the main looper until the reply arrives. The checks are that
 * every seeded row from initDataIds is still present alongside the new ones, and that the new rows
 * keep their local ids and field values.
 */
package com.zalmevel.teams.schedule;

import android.app.Application;

import com.zalmevel.teams.schedule.db.NoteRepository;
import com.zalmevel.teams.schedule.db.ScheduleRepository;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleClientVisitorTest {

    @Test
    public void visitorCreatesAndReadsBackWithTheSeeds() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleClient client = ScheduleClient.getInstance();

        Schedule schedule = new Schedule();
        // Without a login there is no server to assign an id, so local id 42 must come back
        // unchanged.
        schedule.setId(42L);
        schedule.setName("写周报");
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        Results<Void> created = new Results<>();
        client.createSchedule(schedule, created.done);
        created.get();

        Note note = new Note();
        note.setId(7L);
        note.setName("买牛奶");
        note.setContent("两盒");
        Results<Void> noteCreated = new Results<>();
        client.createNote(note, noteCreated.done);
        noteCreated.get();

        NoteGroup group = new NoteGroup();
        group.setId(500L);
        group.setName("家务");
        // 0xff00ff00 has its top bit set, so as an int it is negative, and it must still read back
        // unchanged.
        group.setColor(0xff00ff00);
        Results<Void> groupCreated = new Results<>();
        client.createNoteGroup(group, groupCreated.done);
        groupCreated.get();

        Results<List<Schedule>> schedules = new Results<>();
        client.getAllSchedule(schedules.callback);
        List<Long> scheduleIds = new ArrayList<>();
        Schedule mine = null;
        for (Schedule s : schedules.get()) {
            scheduleIds.add(s.getId());
            if (s.getId() == 42L) {
                mine = s;
            }
        }
        // Creating new rows must not displace the seeded schedules, so every id in
        // ScheduleRepository.initDataIds must still be listed.
        assertTrue(scheduleIds.containsAll(ScheduleRepository.initDataIds));
        assertNotNull(mine);
        assertEquals("写周报", mine.getName());
        // Milliseconds are stored as given locally, with no conversion to seconds as happens for
        // server rows.
        assertEquals(1_700_003_600_000L, mine.getEndTime());

        Results<List<Note>> notes = new Results<>();
        client.getAllNote(notes.callback);
        List<Long> noteIds = new ArrayList<>();
        Note mineNote = null;
        for (Note n : notes.get()) {
            noteIds.add(n.getId());
            if (n.getId() == 7L) {
                mineNote = n;
            }
        }
        // The seeded notes from NoteRepository.initDataIds must still be present next to note 7.
        assertTrue(noteIds.containsAll(NoteRepository.initDataIds));
        assertNotNull(mineNote);
        assertEquals("两盒", mineNote.getContent());

        Results<List<NoteGroup>> groups = new Results<>();
        client.getAllNoteGroup(groups.callback);
        NoteGroup mineGroup = null;
        for (NoteGroup g : groups.get()) {
            if (g.getId() == 500L) {
                mineGroup = g;
            }
        }
        assertNotNull(mineGroup);
        assertEquals("家务", mineGroup.getName());
        assertEquals(0xff00ff00, mineGroup.getColor());
    }
}
