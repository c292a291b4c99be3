/*
 * Keeps one schedule's repeat rule as plain fields behind getters and setters, and carries it
 * between Android components as a Parcelable. writeToParcel and readFromParcel visit the fields in
 * one fixed sequence. The protected Parcel constructor, which CREATOR calls, hands off to
 * readFromParcel, so a new object and a reused one are filled by the same routine. The nested
 * exclusion list travels through RepeatTimeExclusion's own Parcelable support.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * How a schedule repeats. year, month, day, week and time hold "|"-joined lists; an all-default
 * param means no repeat (see EntityDomainMapper.isRepeatParamNull), so the exclusion list stays
 * null until there is an exclusion. Sent to the server as JSON.
 */
public class ScheduleRepeatParam implements Parcelable {

    // 所属日程id
    private long sid;

    private boolean specificTime;

    private boolean everyTime;

    private boolean endRepeat;

    private long repeatStartTime;

    private long repeatEndTime;

    private String year;

    private String month;

    private String day;

    private String week;

    private String time;

    private int hour;

    private int minute;

    private int second;

    private int count;

    private String repeatType;

    private String repeatText;

    private List<RepeatTimeExclusion> repeatTimeExclusionList;

    /**
     * Every field keeps its Java default: false booleans, zero numbers, and null strings and list.
     * That is the all-default state that means no repeat.
     */
    public ScheduleRepeatParam() {
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public boolean isSpecificTime() {
        return specificTime;
    }

    public void setSpecificTime(boolean specificTime) {
        this.specificTime = specificTime;
    }

    public boolean isEveryTime() {
        return everyTime;
    }

    public void setEveryTime(boolean everyTime) {
        this.everyTime = everyTime;
    }

    public boolean isEndRepeat() {
        return endRepeat;
    }

    public void setEndRepeat(boolean endRepeat) {
        this.endRepeat = endRepeat;
    }

    public long getRepeatStartTime() {
        return repeatStartTime;
    }

    public void setRepeatStartTime(long repeatStartTime) {
        this.repeatStartTime = repeatStartTime;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public void setRepeatEndTime(long repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatText() {
        return repeatText;
    }

    public void setRepeatText(String repeatText) {
        this.repeatText = repeatText;
    }

    public List<RepeatTimeExclusion> getRepeatTimeExclusionList() {
        return repeatTimeExclusionList;
    }

    public void setRepeatTimeExclusionList(List<RepeatTimeExclusion> repeatTimeExclusionList) {
        this.repeatTimeExclusionList = repeatTimeExclusionList;
    }

    /**
     * Field order must match readFromParcel. A null exclusion list comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sid);
        // Each boolean takes one byte, 1 for true and 0 for false. readFromParcel treats any
        // non-zero byte as true.
        dest.writeByte(this.specificTime ? (byte) 1 : (byte) 0);
        dest.writeByte(this.everyTime ? (byte) 1 : (byte) 0);
        dest.writeByte(this.endRepeat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.repeatStartTime);
        dest.writeLong(this.repeatEndTime);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeString(this.week);
        dest.writeString(this.time);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeInt(this.count);
        dest.writeString(this.repeatType);
        dest.writeString(this.repeatText);
        // writeTypedList writes the element count, then each RepeatTimeExclusion through its own
        // writeToParcel. It must stay the last write because createTypedArrayList is the last
        // read.
        dest.writeTypedList(this.repeatTimeExclusionList);
    }

    /**
     * Used by CREATOR. It delegates so that decoding lives in one place.
     */
    protected ScheduleRepeatParam(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites every field in place, so calling it on an existing object replaces all its state.
     * The parcel must be positioned where writeToParcel began. If any field is read out of step,
     * every later value lands in the wrong field.
     */
    public void readFromParcel(Parcel in) {
        this.sid = in.readLong();
        this.specificTime = in.readByte() != 0;
        this.everyTime = in.readByte() != 0;
        this.endRepeat = in.readByte() != 0;
        this.repeatStartTime = in.readLong();
        this.repeatEndTime = in.readLong();
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.week = in.readString();
        this.time = in.readString();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        this.count = in.readInt();
        this.repeatType = in.readString();
        this.repeatText = in.readString();
        // createTypedArrayList builds a new ArrayList through RepeatTimeExclusion.CREATOR. The
        // result is never the list instance that was written, so later edits to either object do
        // not reach the other.
        this.repeatTimeExclusionList = in.createTypedArrayList(RepeatTimeExclusion.CREATOR);
    }

    /**
     * Parcel and Intent extras use this to rebuild the object. newArray serves reads of typed
     * arrays.
     */
    public static final Creator<ScheduleRepeatParam> CREATOR = new Creator<ScheduleRepeatParam>() {
        @Override
        public ScheduleRepeatParam createFromParcel(Parcel source) {
            return new ScheduleRepeatParam(source);
        }

        @Override
        public ScheduleRepeatParam[] newArray(int size) {
            return new ScheduleRepeatParam[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }
}
