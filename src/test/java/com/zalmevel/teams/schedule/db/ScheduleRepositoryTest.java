/*
 * Runs ScheduleRepository against a database emptied before each test. It checks how inserts fill
 * a missing start or end time and merge pending operations, how updates diff attachments, how
 * deletes mark or remove rows, how export takes out non-seed rows, how findSchedules matches a
 * time window, and which reminders get stored. The schedule helper builds a bare schedule from an
 * id and a time range. The id helpers turn results into sets, and attachmentIds reads the whole
 * attachment table through the DAO rather than through any schedule.
 */
package com.zalmevel.teams.schedule.db;

import android.app.Application;

import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleFilter;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.attachment;
import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.fullSchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRepositoryTest {

    private ScheduleRepository repository;

    /**
     * Before each test the preferences are initialised, every table is emptied and a new
     * repository is built.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        Results.emptyDatabase();
        repository = new ScheduleRepository(app);
    }

    /**
     * Package-visible so other tests in this package can reduce schedule lists to id sets.
     */
    static Set<Long> ids(List<Schedule> schedules) {
        Set<Long> ids = new HashSet<>();
        for (Schedule s : schedules) {
            ids.add(s.getId());
        }
        return ids;
    }

    /**
     * Covers attachments of every schedule, marked-deleted ones included, so the counts below show
     * whether rows were kept or removed.
     */
    private static Set<Long> attachmentIds() {
        Set<Long> ids = new HashSet<>();
        for (AttachmentEntity e : ScheduleDatabase.getInstance().attachmentDao().loadAllAttachment()) {
            ids.add(e.id);
        }
        return ids;
    }

    /**
     * A zero start or end is what the insert test treats as missing.
     */
    private static Schedule schedule(long id, long start, long end) {
        Schedule s = new Schedule();
        s.setId(id);
        s.setStartTime(start);
        s.setEndTime(end);
        return s;
    }

    @Test
    public void insertFillsMissingBoundsAndMergesOperations() {
        // End 0 is filled from the start, giving 5000. The repeat end of 500, earlier than that
        // start, reads back as 0.
        Schedule noEnd = schedule(1L, 5000L, 0L);
        ScheduleRepeatParam repeat = new ScheduleRepeatParam();
        repeat.setEveryTime(true);
        repeat.setRepeatEndTime(500L);
        noEnd.setRepeatParam(repeat);
        // Start 0 is filled from the end, giving 7000.
        Schedule noStart = schedule(2L, 0L, 7000L);
        repository.insertSchedule(OperationRecord.CREATE, noEnd, noStart);

        Schedule first = repository.loadScheduleById(1L);
        assertEquals(5000L, first.getEndTime());
        assertEquals(0L, first.getRepeatParam().getRepeatEndTime());
        assertEquals(OperationRecord.CREATE, first.getOperation());
        assertEquals(7000L, repository.loadScheduleById(2L).getStartTime());
        // an update before the create reached the server keeps it a create
        repository.insertSchedule(OperationRecord.getUpdateValue(1), noStart);
        assertEquals(OperationRecord.CREATE, repository.loadScheduleById(2L).getOperation());

        // Inserted with 0, so it starts synced; the two updates that follow carry masks 2 and 4.
        Schedule synced = schedule(3L, 1000L, 2000L);
        repository.insertSchedule(0, synced);
        synced.setName("改名");
        repository.insertSchedule(OperationRecord.getUpdateValue(2), synced);
        synced.setStartTime(1500L);
        repository.insertSchedule(OperationRecord.getUpdateValue(4), synced);
        Schedule updated = repository.loadScheduleById(3L);
        // The masks merge to their union: 2 | 4 = 6.
        assertEquals(OperationRecord.getUpdateValue(6), updated.getOperation());
        // The merged operation is also written back into the passed schedule object, not only into
        // the stored row.
        assertEquals(updated.getOperation(), synced.getOperation());
        assertEquals("改名", updated.getName());

        // The fully populated schedule goes through the repository and back with its name, weekly
        // repeat and attachment 77 intact.
        repository.insertSchedule(0, fullSchedule(9L));
        Schedule full = repository.loadScheduleById(9L);
        assertEquals("周会", full.getName());
        assertEquals("1|3|5", full.getRepeatParam().getWeek());
        assertEquals(77L, full.getAttachments().get(0).getId());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L, 9L)), ids(repository.loadAllSchedules()));
    }

    @Test
    public void updateDiffsAttachmentsAndDeleteMarksOrRemoves() {
        // Schedule 9 now has attachments 77 and 78; schedule 10 is a plain synced row.
        Schedule s = fullSchedule(9L);
        s.getAttachments().add(attachment(78L, 9L));
        repository.insertSchedule(0, s, schedule(10L, 1000L, 1000L));
        List<Attachment> next = new ArrayList<>();
        next.add(attachment(78L, 9L));
        next.add(attachment(79L, 9L));
        s.setAttachments(next);
        repository.updateSchedule(OperationRecord.getUpdateValue(1), s);
        // The diff dropped 77, kept 78 and added 79.
        assertEquals(new HashSet<>(Arrays.asList(78L, 79L)), attachmentIds());
        // Operation 0 merged with update mask 1 gives mask 1.
        assertEquals(OperationRecord.getUpdateValue(1), repository.loadScheduleById(9L).getOperation());

        // marked deleted: hidden from the list, still waiting to be synced, attachments kept
        repository.deleteSchedule(false, s);
        assertEquals(new HashSet<>(Arrays.asList(10L)), ids(repository.loadAllSchedules()));
        List<ScheduleWithAllData> unsynced = repository.loadUnsyncedSchedules();
        assertEquals(1, unsynced.size());
        // Schedule 10 was inserted with 0, so the marked schedule 9 is the single unsynced row.
        assertEquals(OperationRecord.DELETE, unsynced.get(0).scheduleEntity.operation);
        assertEquals(2, attachmentIds().size());

        // Deleting by id with the true flag removes the row, both attachments and the pending
        // entry.
        repository.deleteSchedule(true, 9L);
        assertNull(repository.loadScheduleById(9L));
        assertEquals(0, attachmentIds().size());
        assertEquals(0, repository.loadUnsyncedSchedules().size());
    }

    @Test
    public void loadOutTakesEverythingButTheSeeds() {
        List<Schedule> rows = new ArrayList<>();
        for (long id : ScheduleRepository.initDataIds) {
            // Seeds use equal start and end times; schedule 42 is the one non-seed row.
            rows.add(schedule(id, 1000L, 1000L));
        }
        rows.add(schedule(42L, 1000L, 2000L));
        repository.insertSchedules(OperationRecord.CREATE, rows);

        // Export yields just schedule 42 and removes it, leaving the seeds listed.
        List<ScheduleEntity> out = repository.loadOutAllScheduleEntity();
        assertEquals(1, out.size());
        assertEquals(42L, out.get(0).id);
        assertEquals(new HashSet<>(ScheduleRepository.initDataIds), ids(repository.loadAllSchedules()));
        // Re-inserting the exported entity restores schedule 42 with its end time of 2000.
        repository.insertScheduleEntityList(out);
        assertEquals(2000L, repository.loadScheduleById(42L).getEndTime());
    }

    @Test
    public void findSchedulesTakesEveryScheduleOverlappingTheWindow() {
        // Against the window 1000 to 2000, schedule 1 starts inside it, 2 spans it, 3 ends inside
        // it, and 4 starts at 2500, after the window ends.
        repository.insertSchedule(0, schedule(1L, 1500L, 3000L), schedule(2L, 500L, 3000L),
                schedule(3L, 500L, 1500L), schedule(4L, 2500L, 3000L));
        ScheduleFilter filter = new ScheduleFilter();
        filter.start = 1000L;
        filter.end = 2000L;
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), ids(repository.findSchedules(filter)));
    }

    @Test
    public void insertRemindStoresOnlyThePendingReminders() {
        ScheduleRemind pending = new ScheduleRemind();
        pending.setId(1L);
        // One reminder is an hour (3600000 ms) ahead of now, the other an hour behind.
        pending.setTime(System.currentTimeMillis() + 3600000L);
        ScheduleRemind past = new ScheduleRemind();
        past.setId(2L);
        past.setTime(System.currentTimeMillis() - 3600000L);
        repository.insertRemind(Arrays.asList(pending, past));
        // Of the two, the future reminder is stored and the past one is not.
        assertNotNull(repository.loadScheduleRemindById(1L));
        assertNull(repository.loadScheduleRemindById(2L));
    }
}
