/*
 * Converts schedules, notes, note groups, attachments, addresses and office-source records between
 * the JSON transfer shapes and the domain objects, in both directions. Inbound methods multiply
 * second-based timestamps by 1000 and parse embedded JSON strings with GsonUtil; outbound methods
 * divide by 1000 and serialize the same objects back to JSON strings. Each list method loops over
 * its single-item counterpart, and the nested converters for files, addresses and office sources
 * are reused by both the schedule and note paths. The class keeps no state besides its lazily
 * created shared instance.
 */
package com.zalmevel.teams.schedule.entity.mapper;

import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;
import com.zalmevel.teams.schedule.domain.ScheduleImportantLevel;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;
import com.zalmevel.teams.schedule.eteams.json.OfficeSource;
import com.zalmevel.teams.schedule.json.AddressData;
import com.zalmevel.teams.schedule.json.FileData;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.json.TimeSlot;
import com.zalmevel.teams.schedule.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 领域数据转换
 */
public class DomainDataMapper {
    /**
     * Shared instance, created by the first getInstance call and returned by every later call.
     */
    private static DomainDataMapper instance;

    private DomainDataMapper() {
    }

    public static DomainDataMapper getInstance() {
        if (instance == null) {
            instance = new DomainDataMapper();
        }
        return instance;
    }

    /**
     * Builds a Schedule field by field; nested objects are only converted when their source field
     * is non-null, so absent ones stay at the Schedule's own defaults.
     */
    public Schedule transformScheduleData(ScheduleData data) {
        Schedule schedule = new Schedule();
        schedule.setId(data.sid);
        schedule.setName(data.name);
        schedule.setContent(data.content);
        // Without a time slot, start, end and all-day are left unset; a time of 1700000000 becomes
        // 1700000000000 after scaling by 1000.
        if (data.time != null) {
            schedule.setStartTime(data.time.start * 1000l);
            schedule.setEndTime(data.time.end * 1000l);
            schedule.setAllDay(data.time.flag == 1);
        }
        schedule.setCreateTime(data.create_tm * 1000l);
        schedule.setUpdateTime(data.update_tm * 1000l);
        // Only status 2 counts as finished; any other status value maps to not finished.
        schedule.setFinish(data.status == 2);
        schedule.setUrgencyLevel(ScheduleImportantLevel.fromIntValue(data.flag).name());

        if (data.remind_obj != null) {
            // Reminder and repeat settings arrive as JSON strings and are parsed into their domain
            // classes.
            schedule.setRemindObj(GsonUtil.getObject(data.remind_obj, RemindObj.class));
        }
        if (data.repeat_obj != null) {
            schedule.setRepeatParam(GsonUtil.getObject(data.repeat_obj, ScheduleRepeatParam.class));
        }
        // The transfer shape carries one address, so it is wrapped in a one-element list.
        if (data.addr_obj != null) {
            List<ScheduleAddress> scheduleAddressList = new ArrayList<ScheduleAddress>();
            scheduleAddressList.add(transformAddressData(data.addr_obj));
            schedule.setScheduleAddressList(scheduleAddressList);
        }
        if (data.files != null) {
            schedule.setAttachments(transformFileData(data.files));
        }
        if (data.officeSource != null) {
            schedule.setOfficeSourceDomain(transformOfficeSource(data.officeSource));
        }
        schedule.setExtend(data.extend);
        return schedule;
    }

    public List<Schedule> transformScheduleData(List<ScheduleData> datas) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        for (ScheduleData data : datas) {
            schedules.add(transformScheduleData(data));
        }
        return schedules;
    }

    public List<ScheduleData> transformScheduleList(List<Schedule> schedules) {
        List<ScheduleData> scheduleDatas = new ArrayList<ScheduleData>();
        for (Schedule schedule : schedules) {
            scheduleDatas.add(transformSchedule(schedule));
        }
        return scheduleDatas;
    }

    /**
     * Reverse of the inbound schedule mapping; a time slot is always written, even when the
     * schedule holds no times.
     */
    public ScheduleData transformSchedule(Schedule schedule) {
        ScheduleData data = new ScheduleData();
        data.sid = schedule.getId();
        data.name = schedule.getName();
        TimeSlot time = new TimeSlot();
        // Milliseconds are scaled down by 1000 to match the inbound multiplication.
        time.end = schedule.getEndTime() / 1000l;
        time.start = schedule.getStartTime() / 1000l;
        time.flag = schedule.isAllDay() ? 1 : 0;
        data.time = time;
        // Unfinished schedules are written as status 0, so an inbound status such as 1 does not
        // survive a round trip.
        data.status = schedule.isFinish() ? 2 : 0;
        data.content = schedule.getContent();
        if (schedule.getRemindObj() != null) {
            data.remind_obj = GsonUtil.toJson(schedule.getRemindObj());
        } else {
            data.remind_obj = null;

        }
        // Urgency is stored as an enum name on the domain side and turned back into its int code
        // here.
        data.flag = ScheduleImportantLevel.getIntValue(schedule.getUrgencyLevel());
        data.update_tm = schedule.getUpdateTime() / 1000l;
        data.create_tm = schedule.getCreateTime() / 1000l;

        if (schedule.getRepeatParam() != null) {
            data.repeat_obj = GsonUtil.toJson(schedule.getRepeatParam());
        }
        if (schedule.getAttachments() != null) {
            data.files = transformAttachment(schedule.getAttachments());
        }

        // Only the single address exposed by getScheduleAddress is sent, matching the single
        // addr_obj read on the way in.
        if (schedule.getScheduleAddress() != null) {
            data.addr_obj = transformScheduleAddress(schedule.getScheduleAddress());
        }

        if (schedule.getOfficeSourceDomain() != null) {
            data.officeSource = transformOfficeSourceDomain(schedule.getOfficeSourceDomain());
        }
        data.extend = schedule.getExtend();

        return data;
    }

    /**
     * The whole attachment is serialized into the data string, with its id copied separately into
     * fid; transformFileData reads both back.
     */
    public FileData transformAttachment(Attachment attachment) {
        FileData data = new FileData();
        data.fid = attachment.getId();
        data.data = GsonUtil.toJson(attachment);
        return data;
    }

    public List<FileData> transformAttachment(List<Attachment> attachmentList) {
        List<FileData> files = new ArrayList<FileData>();
        for (Attachment attachment : attachmentList) {
            files.add(transformAttachment(attachment));
        }
        return files;
    }

    public AddressData transformScheduleAddress(ScheduleAddress scheduleAddress) {
        AddressData data = new AddressData();

        // Coordinates are sent as strings by string concatenation, for example 116.4 becomes
        // "116.4".
        data.lng = scheduleAddress.getLon() + "";
        data.lat = scheduleAddress.getLat() + "";
        data.name = scheduleAddress.getAddressTitle();
        data.address = scheduleAddress.getAddressSnippet();
        return data;
    }

    /**
     * A null argument still yields an empty OfficeSource rather than null.
     */
    public OfficeSource transformOfficeSourceDomain(OfficeSourceDomain officeSource) {
        OfficeSource source = new OfficeSource();
        if (officeSource != null) {
            source.mudule = officeSource.getModule();
            source.conversation = officeSource.getConversation();
            source.matter = officeSource.getMatter();
            source.eid = officeSource.getEmployeeId();
            source.ename = officeSource.getTenantName();
        }
        return source;
    }

    /**
    * 日历笔记映射到局部的note
    */
    public Note transformNoteData(NoteData noteData) {
        // Times are scaled from seconds to milliseconds the same way as for schedules.
        Note note = new Note();
        note.setId(noteData.nid);
        note.setName(noteData.name);
        note.setContent(noteData.content);
        note.setFinish(noteData.status == 2);
        note.setSid(noteData.sid);
        note.setUpdateTime(noteData.update_tm * 1000l);
        note.setCreateTime(noteData.create_tm * 1000l);
        if (noteData.files != null) {
            note.setAttachmentList(transformFileData(noteData.files));
        }
        // Only the group id is known here, so the note gets a NoteGroup holding just that id;
        // name, color and other fields stay unset.
        NoteGroup group = new NoteGroup();
        group.setId(noteData.gid);
        note.setGroup(group);
        return note;
    }

    /**
    * local映射到日历笔记
    */
    public List<NoteData> transformNoteList(List<Note> noteList) {
        List<NoteData> noteDatas = new ArrayList<NoteData>();
        for (Note note : noteList) {
            noteDatas.add(transformNote(note));
        }
        return noteDatas;
    }

    public NoteData transformNote(Note note) {
        NoteData data = new NoteData();
        data.nid = note.getId();
        data.name = note.getName();
        data.status = note.isFinish() ? 2 : 0;
        data.content = note.getContent();
        data.update_tm = note.getUpdateTime() / 1000;
        data.create_tm = note.getCreateTime() / 1000;
        if (note.getAttachmentList() != null) {
            data.files = transformAttachment(note.getAttachmentList());
        }
        // A note without a group is sent with group id 0.
        data.gid = note.getGroup() != null ? note.getGroup().getId() : 0;
        return data;
    }

    /**
    * 日历笔记分组映射到本地
    */
    public NoteGroup transformNoteGroupData(NoteGroupData data) {
        NoteGroup group = new NoteGroup();
        group.setId(data.gid);
        group.setName(data.name);
        group.setSort(data.sort);
        // The color arrives as a decimal string, for example "-16776961", and is parsed as an int.
        try {
            group.setColor(Integer.parseInt(data.color));
        } catch (NumberFormatException e) {
            // keep the default color when the value is not a number
        }
        group.setDisplay(data.display == 1);
        return group;
    }

    public NoteGroupData transformNoteGroup(NoteGroup group) {
        NoteGroupData data = new NoteGroupData();
        data.gid = group.getId();
        data.name = group.getName();
        data.sort = group.getSort();
        // The int color is written back as its decimal string, which transformNoteGroupData can
        // parse again.
        data.color = String.valueOf(group.getColor());
        data.display = group.isDisplay() ? 1 : 0;
        return data;
    }

    public List<NoteGroup> transformNoteGroupData(List<NoteGroupData> data) {
        List<NoteGroup> groups = new ArrayList<NoteGroup>();
        for (NoteGroupData d : data) {
            groups.add(transformNoteGroupData(d));
        }
        return groups;
    }

    /**
    * 日历笔记映射到本地笔记
    */
    public List<Note> transformNoteData(List<NoteData> noteDatas) {
        List<Note> noteList = new ArrayList<Note>();
        for (NoteData noteData : noteDatas) {
            noteList.add(transformNoteData(noteData));
        }
        return noteList;
    }

    /**
     * The attachment is rebuilt from the JSON in the data field, then flagged as synced and given
     * fid as its id, overriding any id inside the JSON.
     */
    public static Attachment transformFileData(FileData fileData) {
        Attachment attachment = GsonUtil.getObject(fileData.data, Attachment.class);
        attachment.setSynced(true);
        attachment.setId(fileData.fid);
        return attachment;
    }

    public ArrayList<Attachment> transformFileData(List<FileData> fileDatas) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (FileData fileData : fileDatas) {
            // Null entries are skipped, so the result can be shorter than the input list.
            if (fileData != null) {
                attachments.add(transformFileData(fileData));
            }
        }
        return attachments;
    }

    public ScheduleAddress transformAddressData(AddressData addressData) {
        ScheduleAddress address = new ScheduleAddress();
        // If the latitude fails to parse, the longitude is not set either; if only the longitude
        // fails, the latitude is kept. Title and snippet are set in both cases.
        try {
            address.setLat(Double.valueOf(addressData.lat));
            address.setLon(Double.valueOf(addressData.lng));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        address.setAddressTitle(addressData.name);
        address.setAddressSnippet(addressData.address);
        return address;
    }

    public List<ScheduleAddress> transformAddressData(List<AddressData> addressDatas) {
        List<ScheduleAddress> addrs = new ArrayList<ScheduleAddress>();
        for (AddressData addr : addressDatas) {
            addrs.add(transformAddressData(addr));
        }
        return addrs;
    }

    /**
     * Mirror of transformOfficeSourceDomain; a null argument gives an empty OfficeSourceDomain.
     */
    public OfficeSourceDomain transformOfficeSource(OfficeSource officeSource) {
        OfficeSourceDomain source = new OfficeSourceDomain();
        if (officeSource != null) {
            source.setModule(officeSource.mudule);
            source.setConversation(officeSource.conversation);
            source.setMatter(officeSource.matter);
            source.setEmployeeId(officeSource.eid);
            source.setTenantName(officeSource.ename);
        }
        return source;
    }
}
