/*
 * Carries one schedule between screens as a Parcelable and to and from JSON through Jackson, with
 * a getter and setter for each field. The address list also serves as a single address through
 * getScheduleAddress and setScheduleAddress, which JSON skips. writeToParcel and readFromParcel
 * handle every field, oldId included, in one fixed order, and CREATOR builds instances through the
 * protected Parcel constructor. SubScheduleComparator sorts sub-schedules with unfinished ones
 * first.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Schedule that can be parcelled and read from JSON. Times are in milliseconds. Optional parts
 * (remind, repeat, addresses, attachments, source, feedbacks) stay null when absent.
 */
public class Schedule implements Parcelable {

    private long id;

    private String name;

    private String content;

    private long startTime;

    private long endTime;

    private boolean allDay;

    private long createTime;

    private long updateTime;

    private boolean finish;

    private boolean systemSchedule;

    /**
     * A ScheduleImportantLevel name; null reads as normal.
     */
    private String urgencyLevel;

    private long operation;

    private RemindObj remindObj;

    private ScheduleRepeatParam repeatParam;

    /**
     * Stored by reference: getScheduleAddress reads its first entry and setScheduleAddress swaps
     * in a new list.
     */
    private List<ScheduleAddress> scheduleAddressList;

    private ScheduleRemind scheduleRemind;

    private List<Attachment> attachments;

    private OfficeSourceDomain officeSourceDomain;

    private String extend;

    // 系统日历事件id
    private long eventId;

    private String display_name;

    /**
     * A RepeatFastType name.
     */
    private String repeat;

    private ArrayList<FeedBack> feedBacks;

    /**
     * Id before the last local re-id, so lists can still find the old entry. Not sent as JSON.
     */
    @JsonIgnore
    public long oldId;

    /**
     * Leaves every field at its default, 0, false or null, until the setters or a parcel fill it.
     */
    public Schedule() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isSystemSchedule() {
        return systemSchedule;
    }

    public void setSystemSchedule(boolean systemSchedule) {
        this.systemSchedule = systemSchedule;
    }

    public String getUrgencyLevel() {
        return urgencyLevel;
    }

    public void setUrgencyLevel(String urgencyLevel) {
        this.urgencyLevel = urgencyLevel;
    }

    public long getOperation() {
        return operation;
    }

    public void setOperation(long operation) {
        this.operation = operation;
    }

    public RemindObj getRemindObj() {
        return remindObj;
    }

    public void setRemindObj(RemindObj remindObj) {
        this.remindObj = remindObj;
    }

    /**
     * Null when the schedule does not repeat.
     */
    public ScheduleRepeatParam getRepeatParam() {
        return repeatParam;
    }

    public void setRepeatParam(ScheduleRepeatParam repeatParam) {
        this.repeatParam = repeatParam;
    }

    /**
     * Returns the stored list itself, so the caller's changes affect this schedule.
     */
    public List<ScheduleAddress> getScheduleAddressList() {
        return scheduleAddressList;
    }

    public void setScheduleAddressList(List<ScheduleAddress> scheduleAddressList) {
        this.scheduleAddressList = scheduleAddressList;
    }

    /**
     * The first entry of the address list, or null when the list is null or empty. Only a view of
     * the list, so it is left out of JSON.
     */
    @JsonIgnore
    public ScheduleAddress getScheduleAddress() {
        // For a list of two addresses this returns the first; the second is reachable only through
        // getScheduleAddressList.
        if (scheduleAddressList != null && !scheduleAddressList.isEmpty()) {
            return scheduleAddressList.get(0);
        }
        return null;
    }

    /**
     * Replaces the address list with a one-entry list; null clears it.
     */
    @JsonIgnore
    public void setScheduleAddress(ScheduleAddress scheduleAddress) {
        if (scheduleAddress == null) {
            this.scheduleAddressList = null;
        } else {
            // A fresh list each time, so a caller still holding the previous list no longer
            // affects this schedule, and any other addresses are dropped.
            List<ScheduleAddress> list = new ArrayList<ScheduleAddress>();
            list.add(scheduleAddress);
            this.scheduleAddressList = list;
        }
    }

    public ScheduleRemind getScheduleRemind() {
        return scheduleRemind;
    }

    public void setScheduleRemind(ScheduleRemind scheduleRemind) {
        this.scheduleRemind = scheduleRemind;
    }

    /**
     * The list itself, not a copy: callers add, remove and sort in place. Null when there are no
     * attachments.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public OfficeSourceDomain getOfficeSourceDomain() {
        return officeSourceDomain;
    }

    public void setOfficeSourceDomain(OfficeSourceDomain officeSourceDomain) {
        this.officeSourceDomain = officeSourceDomain;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * Returns the stored list itself, as with attachments, and null when there is no feedback.
     */
    public ArrayList<FeedBack> getFeedBacks() {
        return feedBacks;
    }

    public void setFeedBacks(ArrayList<FeedBack> feedBacks) {
        this.feedBacks = feedBacks;
    }

    /**
     * Unfinished sub-schedules first, then by order.
     */
    public static Comparator<SubSchedule> SubScheduleComparator = new Comparator<SubSchedule>() {
        @Override
        public int compare(SubSchedule o1, SubSchedule o2) {
            // Finished state decides first: an unfinished sub-schedule compares as -1 against a
            // finished one, whatever their order values.
            if (o1.isFinished() != o2.isFinished()) {
                return o1.isFinished() ? 1 : -1;
            }
            // When both have the same finished state, order decides ascending: orders 3 and 5 give
            // -1, and equal orders give 0.
            return o1.getOrder() < o2.getOrder() ? -1 : (o1.getOrder() == o2.getOrder() ? 0 : 1);
        }
    };

    /**
     * Field order must match readFromParcel. Nested objects go through writeParcelable, lists
     * through writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field written here must be read back at the same position in readFromParcel,
        // because a mismatch shifts every later value.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // Each boolean goes out as a single byte, 1 for true, and comes back true for any non-zero
        // byte.
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeByte(this.finish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.systemSchedule ? (byte) 1 : (byte) 0);
        dest.writeString(this.urgencyLevel);
        dest.writeLong(this.operation);
        // writeParcelable writes the object's class name along with its data, and a null object
        // comes back as null from readParcelable.
        dest.writeParcelable(this.remindObj, flags);
        dest.writeParcelable(this.repeatParam, flags);
        // writeTypedList writes a count and then each item; the matching createTypedArrayList
        // needs the element type's CREATOR.
        dest.writeTypedList(this.scheduleAddressList);
        dest.writeParcelable(this.scheduleRemind, flags);
        dest.writeTypedList(this.attachments);
        dest.writeParcelable(this.officeSourceDomain, flags);
        dest.writeString(this.extend);
        dest.writeLong(this.eventId);
        dest.writeString(this.display_name);
        dest.writeString(this.repeat);
        // feedBacks is declared as an ArrayList, which matches the type createTypedArrayList
        // returns on the read side.
        dest.writeTypedList(this.feedBacks);
        // oldId is parcelled even though JSON skips it, so it survives passing between screens but
        // not a JSON round trip.
        dest.writeLong(this.oldId);
    }

    /**
     * Only CREATOR calls this, and all field setup happens in readFromParcel.
     */
    protected Schedule(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A null list is written as -1 and comes back null.
     */
    public void readFromParcel(Parcel in) {
        // Public, so an existing schedule can be refilled from a parcel; it overwrites every
        // field, oldId included.
        this.id = in.readLong();
        this.name = in.readString();
        this.content = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.allDay = in.readByte() != 0;
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.finish = in.readByte() != 0;
        this.systemSchedule = in.readByte() != 0;
        this.urgencyLevel = in.readString();
        this.operation = in.readLong();
        // Each nested read passes the nested class's own loader so that the class named by
        // writeParcelable can be found.
        this.remindObj = in.readParcelable(RemindObj.class.getClassLoader());
        this.repeatParam = in.readParcelable(ScheduleRepeatParam.class.getClassLoader());
        // Builds a new ArrayList through ScheduleAddress.CREATOR, with items in their written
        // order.
        this.scheduleAddressList = in.createTypedArrayList(ScheduleAddress.CREATOR);
        this.scheduleRemind = in.readParcelable(ScheduleRemind.class.getClassLoader());
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.officeSourceDomain = in.readParcelable(OfficeSourceDomain.class.getClassLoader());
        this.extend = in.readString();
        this.eventId = in.readLong();
        this.display_name = in.readString();
        this.repeat = in.readString();
        this.feedBacks = in.createTypedArrayList(FeedBack.CREATOR);
        this.oldId = in.readLong();
    }

    /**
     * The Parcel framework looks up this static field to rebuild schedules, and uses newArray for
     * arrays of them.
     */
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
