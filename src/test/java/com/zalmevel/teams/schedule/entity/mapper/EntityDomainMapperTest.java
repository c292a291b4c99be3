/*
 * Checks EntityDomainMapper's conversion between domain objects and the stored entity bundles,
 * ScheduleWithAllData and NoteWithAllData. The round-trip tests compare the GsonUtil JSON of the
 * original with that of the converted-back object, so every serialised property has to match. The
 * public static builders fullSchedule, group and attachment are imported by the repository and
 * data-mapper tests. Changing their values, such as attachment id 77, the colour or the week
 * string, changes what those tests expect.
 */
package com.zalmevel.teams.schedule.entity.mapper;

import com.zalmevel.teams.schedule.db.OperationRecord;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.RepeatTimeExclusion;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EntityDomainMapperTest {

    /**
     * Uses the mapper's shared instance from getInstance.
     */
    private final EntityDomainMapper mapper = EntityDomainMapper.getInstance();

    /** A schedule with every optional part filled; shared with the other SDK tests. */
    public static Schedule fullSchedule(long id) {
        Schedule s = new Schedule();
        s.setId(id);
        s.setName("周会");
        s.setContent("三楼会议室");
        // The extra 500 ms lets the wire test show that seconds on the wire drop sub-second
        // precision.
        s.setStartTime(1_700_000_000_500L);
        s.setEndTime(1_700_003_600_000L);
        s.setAllDay(true);
        s.setCreateTime(1_690_000_000_000L);
        s.setUpdateTime(1_695_000_000_000L);
        s.setFinish(true);
        s.setSystemSchedule(true);
        s.setUrgencyLevel("important");
        s.setRemindObj(new RemindObj("1", "0"));
        ScheduleRepeatParam repeat = new ScheduleRepeatParam();
        repeat.setEveryTime(true);
        repeat.setEndRepeat(true);
        repeat.setRepeatStartTime(1_700_000_000_000L);
        repeat.setRepeatEndTime(1_800_000_000_000L);
        repeat.setWeek("1|3|5");
        repeat.setHour(9);
        repeat.setCount(4);
        repeat.setRepeatType("week");
        repeat.setRepeatText("每周一三五");
        RepeatTimeExclusion exclusion = new RepeatTimeExclusion();
        exclusion.unit = 2;
        exclusion.value = "20231120";
        // A mutable list is used, rather than the immutable singleton list.
        repeat.setRepeatTimeExclusionList(new ArrayList<>(Collections.singletonList(exclusion)));
        s.setRepeatParam(repeat);
        ScheduleAddress address = new ScheduleAddress();
        address.setAddressTitle("总部");
        address.setAddressSnippet("科技路 1 号");
        address.setLat(30.25);
        address.setLon(120.125);
        s.setScheduleAddress(address);
        ScheduleRemind remind = new ScheduleRemind();
        // The remind id matches the schedule id.
        remind.setId(id);
        remind.setTitle("周会");
        remind.setAheadSecond(900);
        remind.setTime(1_700_000_000_000L);
        s.setScheduleRemind(remind);
        // The attachment's refId points at this schedule's id.
        s.setAttachments(new ArrayList<>(Collections.singletonList(attachment(77L, id))));
        OfficeSourceDomain source = new OfficeSourceDomain();
        source.setModule("sch");
        source.setEmployeeId("e9");
        s.setOfficeSourceDomain(source);
        s.setExtend("{\"k\":1}");
        return s;
    }

    /**
     * Colour, sort and display are fixed here, and the other tests assert these exact values after
     * storing.
     */
    public static NoteGroup group(long id, String name) {
        NoteGroup g = new NoteGroup();
        g.setId(id);
        g.setName(name);
        g.setColor(0xffff0000);
        g.setSort(3);
        g.setDisplay(true);
        return g;
    }

    /**
     * refId links the attachment to the note or schedule that owns it; the other fields are filled
     * so that round trips compare something real.
     */
    public static Attachment attachment(long id, long refId) {
        Attachment a = new Attachment();
        a.setId(id);
        a.setRefId(refId);
        a.setName("议程.pdf");
        a.setLocalPath("file:///sdcard/议程.pdf");
        a.setSize(2048);
        a.setType("application/pdf");
        a.setDuration("1500");
        return a;
    }

    @Test
    public void fullScheduleSurvivesEntityRoundTrip() {
        Schedule original = fullSchedule(9L);
        ScheduleWithAllData data = mapper.transformScheduleDomain(original);
        // Schedule attachments are stored with module 1; note attachments get module 2, as the
        // note test checks.
        assertEquals(1, data.attachmentEntityList.get(0).module);
        // Exclusion rows are stamped with the owning schedule's id.
        assertEquals(9L, data.repeatExclusionEntityList.get(0).scheduleId);
        // every bean property, nested parts included, comes back as it went in
        assertEquals(GsonUtil.toJson(original), GsonUtil.toJson(mapper.transformScheduleEntity(data)));
    }

    @Test
    public void emptyPartsReadBackAsNullAndDeletedRowsAreSkipped() {
        Schedule plain = new Schedule();
        plain.setId(3L);
        // a repeat param with neither specificTime nor everyTime is not stored
        ScheduleRepeatParam unset = new ScheduleRepeatParam();
        unset.setEndRepeat(true);
        unset.setCount(2);
        plain.setRepeatParam(unset);
        // An empty address list is stored as null addressObjects and reads back as null, not as an
        // empty list.
        plain.setScheduleAddressList(new ArrayList<ScheduleAddress>());
        // An OfficeSourceDomain with nothing set also reads back as null.
        plain.setOfficeSourceDomain(new OfficeSourceDomain());
        ScheduleWithAllData data = mapper.transformScheduleDomain(plain);
        assertNull(data.scheduleEntity.addressObjects);
        Schedule back = mapper.transformScheduleEntity(data);
        assertNull(back.getRepeatParam());
        assertNull(back.getScheduleAddressList());
        assertNull(back.getOfficeSourceDomain());
        // No remind object was set, so none is read back.
        assertNull(back.getRemindObj());

        ScheduleWithAllData deleted = mapper.transformScheduleDomain(fullSchedule(4L));
        // A group-delete operation value counts as deleted, so transformScheduleEntities skips
        // this row.
        deleted.scheduleEntity.operation = OperationRecord.getNoteGroupDeleteValue(3);
        ScheduleWithAllData updated = mapper.transformScheduleDomain(fullSchedule(5L));
        updated.scheduleEntity.operation = OperationRecord.getUpdateValue(1);
        List<Schedule> kept = mapper.transformScheduleEntities(Arrays.asList(data, deleted, updated));
        // The deleted row is skipped; the plain row and the update row remain, in input order.
        assertEquals(2, kept.size());
        assertEquals(3L, kept.get(0).getId());
        assertEquals(5L, kept.get(1).getId());
    }

    @Test
    public void noteAndGroupSurviveEntityRoundTrip() {
        NoteGroup group = group(12L, "工作");
        Note note = new Note();
        note.setId(30L);
        note.setName("带电脑");
        note.setContent("充电器");
        note.setFinish(true);
        note.setSid(9L);
        note.setCreateTime(1000L);
        note.setUpdateTime(2000L);
        note.setGroup(group);
        note.setAttachmentList(Collections.singletonList(attachment(78L, 30L)));

        NoteWithAllData data = mapper.transformNoteDomain(note);
        // The note entity keeps only the group's id.
        assertEquals(12L, data.noteEntity.groupId);
        // Note attachments are stored with module 2.
        assertEquals(2, data.attachmentEntityList.get(0).module);
        assertEquals(GsonUtil.toJson(note), GsonUtil.toJson(mapper.transformNoteWithAllData(data)));
        // The group goes to an entity and back with all its properties intact.
        NoteGroup stored = mapper.transformNoteGroupEntity(mapper.transformNoteGroupDomain(group));
        assertEquals(GsonUtil.toJson(group), GsonUtil.toJson(stored));

        // group id 0 means no group
        note.setGroup(null);
        // A null attachment list reads back as null, not as an empty list.
        note.setAttachmentList(null);
        Note back = mapper.transformNoteWithAllData(mapper.transformNoteDomain(note));
        assertNull(back.getGroup());
        assertNull(back.getAttachmentList());
    }
}
