/*
 * Checks DomainDataMapper's conversion between domain objects and the JSON data classes. Mapped
 * objects are serialised with GsonUtil and inspected through org.json, and server-style replies
 * are parsed back into domain objects. Times travel as seconds, so millisecond values are divided
 * on the way out and multiplied by 1000 on the way back. remind_obj, repeat_obj and each file's
 * data travel as JSON strings inside the object, while time and addr_obj are nested objects.
 */
package com.zalmevel.teams.schedule.entity.mapper;

import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.attachment;
import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.fullSchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomainDataMapperTest {

    /**
     * Uses the mapper's shared instance from getInstance.
     */
    private final DomainDataMapper mapper = DomainDataMapper.getInstance();

    @Test
    public void scheduleGoesToTheWireAndBack() throws Exception {
        String wire = GsonUtil.toJson(mapper.transformSchedule(fullSchedule(9L)));
        JSONObject json = new JSONObject(wire);
        assertEquals(9L, json.getLong("sid"));
        JSONObject time = json.getJSONObject("time");
        // A start of 1_700_000_000_500 ms becomes 1_700_000_000 s, and an end of 1_700_003_600_000
        // ms becomes 1_700_003_600 s.
        assertEquals(1_700_000_000L, time.getLong("start"));
        assertEquals(1_700_003_600L, time.getLong("end"));
        // Time flag 1 comes from allDay being true; the reply test reads flag 0 as not all-day.
        assertEquals(1, time.getInt("flag"));
        // Status 2 comes from finish being true; the reply test shows status 1 reading as not
        // finished.
        assertEquals(2, json.getInt("status"));
        // Urgency "important" goes out as flag 1; in the reply test flag 2 reads back as
        // "veryImportant".
        assertEquals(1, json.getInt("flag"));
        assertEquals("1", new JSONObject(json.getString("remind_obj")).getString("remind"));
        JSONObject repeat = new JSONObject(json.getString("repeat_obj"));
        assertTrue(repeat.getBoolean("everyTime"));
        assertEquals("1|3|5", repeat.getString("week"));
        JSONObject addr = json.getJSONObject("addr_obj");
        // Coordinates are sent as decimal strings rather than numbers.
        assertEquals("30.25", addr.getString("lat"));
        assertEquals("120.125", addr.getString("lng"));
        assertEquals("总部", addr.getString("name"));
        JSONObject file = json.getJSONArray("files").getJSONObject(0);
        assertEquals(77L, file.getLong("fid"));
        assertEquals("议程.pdf", new JSONObject(file.getString("data")).getString("name"));
        // The key is asserted with this exact spelling, "mudule".
        assertEquals("sch", json.getJSONObject("officeSource").getString("mudule"));

        Schedule back = mapper.transformScheduleData(GsonUtil.getObject(wire, ScheduleData.class));
        // the wire keeps seconds, so the 500 ms are lost
        assertEquals(1_700_000_000_000L, back.getStartTime());
        assertTrue(back.isAllDay() && back.isFinish());
        assertEquals("important", back.getUrgencyLevel());
        assertEquals("1|3|5", back.getRepeatParam().getWeek());
        assertEquals("20231120", back.getRepeatParam().getRepeatTimeExclusionList().get(0).value);
        assertEquals(30.25, back.getScheduleAddress().getLat(), 0);
        assertEquals(120.125, back.getScheduleAddress().getLon(), 0);
        Attachment a = back.getAttachments().get(0);
        assertEquals(77L, a.getId());
        // Attachments read from the wire come back marked as synced.
        assertTrue(a.isSynced());
        assertEquals("e9", back.getOfficeSourceDomain().getEmployeeId());
        assertEquals("{\"k\":1}", back.getExtend());

        // NON_EMPTY output: unset parts are left out, not sent as null
        Schedule bare = new Schedule();
        // An empty content string is left out too, not just null fields.
        bare.setContent("");
        JSONObject bareJson = new JSONObject(GsonUtil.toJson(mapper.transformSchedule(bare)));
        for (String key : new String[]{"name", "content", "remind_obj", "repeat_obj", "files",
                "addr_obj", "officeSource", "users", "extend"}) {
            assertFalse(key, bareJson.has(key));
        }
        // Status still appears, as 0, because the bare schedule is not finished.
        assertEquals(0, bareJson.getInt("status"));
    }

    @Test
    public void serverScheduleFlagsAndBadPartsAreRead() {
        // This reply has a non-numeric lat, a null entry in files and an unknown newField key.
        String reply = "{\"sid\":5,\"name\":\"复盘\",\"time\":{\"start\":1700000000,\"end\":1700000060,\"flag\":0},"
                + "\"status\":1,\"flag\":2,\"update_tm\":1690000001,\"addr_obj\":{\"lat\":\"北\",\"lng\":\"1.5\",\"name\":\"楼下\"},"
                + "\"files\":[null,{\"fid\":3,\"data\":\"{\\\"id\\\":99,\\\"name\\\":\\\"a.png\\\"}\"}],\"newField\":1}";
        Schedule s = mapper.transformScheduleData(GsonUtil.getObject(reply, ScheduleData.class));
        assertEquals(5L, s.getId());
        // update_tm in seconds becomes milliseconds: 1690000001 × 1000.
        assertEquals(1_690_000_001_000L, s.getUpdateTime());
        assertFalse(s.isAllDay());
        assertFalse(s.isFinish());
        assertEquals("veryImportant", s.getUrgencyLevel());
        // The reply has no repeat_obj, so the repeat param is null.
        assertNull(s.getRepeatParam());
        assertEquals("楼下", s.getScheduleAddress().getAddressTitle());
        // The title survives the unparseable lat, and the longitude is expected to read as 0.
        assertEquals(0, s.getScheduleAddress().getLon(), 0);
        // The null file entry is skipped; the remaining file takes its id from fid and its name
        // from the JSON in data.
        assertEquals(1, s.getAttachments().size());
        assertEquals(3L, s.getAttachments().get(0).getId());
        assertEquals("a.png", s.getAttachments().get(0).getName());

        ScheduleData unknownFlag = new ScheduleData();
        unknownFlag.flag = 7;
        // An unrecognised flag such as 7 falls back to "normal".
        assertEquals("normal", mapper.transformScheduleData(unknownFlag).getUrgencyLevel());
    }

    @Test
    public void noteAndGroupGoToTheWireAndBack() {
        NoteGroup group = new NoteGroup();
        group.setId(12L);
        Note note = new Note();
        note.setId(30L);
        note.setFinish(true);
        // 999 ms past the second, so update_tm becomes 1_700_000_000 and reads back as
        // 1_700_000_000_000.
        note.setUpdateTime(1_700_000_000_999L);
        note.setGroup(group);
        note.setAttachmentList(Collections.singletonList(attachment(78L, 30L)));
        NoteData data = GsonUtil.getObject(GsonUtil.toJson(mapper.transformNote(note)), NoteData.class);
        assertEquals(2, data.status);
        assertEquals(12L, data.gid);
        assertEquals(1_700_000_000L, data.update_tm);
        Note back = mapper.transformNoteData(data);
        assertTrue(back.isFinish());
        assertEquals(1_700_000_000_000L, back.getUpdateTime());
        assertEquals(12L, back.getGroup().getId());
        assertTrue(back.getAttachmentList().get(0).isSynced());
        // With no group the gid is 0, and an unfinished note goes out with status 0.
        note.setGroup(null);
        note.setFinish(false);
        assertEquals(0L, mapper.transformNote(note).gid);
        assertEquals(0, mapper.transformNote(note).status);

        group.setName("工作");
        group.setColor(0xffff0000);
        group.setSort(2);
        group.setDisplay(true);
        NoteGroupData groupData = mapper.transformNoteGroup(group);
        // Colour 0xffff0000 as a signed int is -65536, sent as a decimal string.
        assertEquals("-65536", groupData.color);
        NoteGroup groupBack = mapper.transformNoteGroupData(groupData);
        assertEquals("工作", groupBack.getName());
        assertEquals(0xffff0000, groupBack.getColor());
        assertEquals(2, groupBack.getSort());
        assertTrue(groupBack.isDisplay());
        // A hex string does not parse as this decimal colour and reads back as 0; display 2 reads
        // as not displayed.
        groupData.color = "#ff0000";
        groupData.display = 2;
        groupBack = mapper.transformNoteGroupData(groupData);
        assertEquals(0, groupBack.getColor());
        assertFalse(groupBack.isDisplay());
    }
}
