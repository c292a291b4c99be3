/*
 * Models a reminder with an id, title, content, a lead time in aheadSecond and a list of times as
 * longs, bound by Jackson JSON and carried through an Android Parcel. The list starts empty; the
 * setTime overloads either swap in a whole list or cut it to one entry, and getFirstTime reads its
 * head.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemind implements Parcelable {


    //id
    private long id;

    //标题
    private String title;

    //内容
    private String content;

    //提前多久
    private int aheadSecond;

    //重复提醒时间
    private List<Long> time = new ArrayList<>();

    public ScheduleRemind() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAheadSecond() {
        return aheadSecond;
    }

    public void setAheadSecond(int aheadSecond) {
        this.aheadSecond = aheadSecond;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this reminder.
     */
    public List<Long> getTime() {
        return time;
    }

    /**
     * When JSON carries null for this property, Jackson passes an empty list instead, so time
     * stays non-null after deserialization.
     */
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public void setTime(List<Long> time) {
        this.time = time;
    }

    /**
     * An empty or null list yields 0; a list of 1500 and 3000 yields 1500.
     */
    public long getFirstTime() {
        if (time != null && !time.isEmpty())
            return time.get(0);
        else
            return 0;
    }

    /**
     * Clears and refills the current list object in place, so a list already handed out by getTime
     * sees the single new value.
     */
    public void setTime(long time) {
        this.time.clear();
        this.time.add(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(aheadSecond);
        dest.writeList(time);
    }

    protected ScheduleRemind(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleRemind> CREATOR = new Creator<ScheduleRemind>() {
        @Override
        public ScheduleRemind createFromParcel(Parcel in) {
            return new ScheduleRemind(in);
        }

        @Override
        public ScheduleRemind[] newArray(int size) {
            return new ScheduleRemind[size];
        }
    };

    public void readFromParcel(Parcel in) {
        id = in.readLong();
        title = in.readString();
        content = in.readString();
        aheadSecond = in.readInt();
        // A fresh list is made first because readList appends, so earlier entries never mix with
        // the parcelled ones.
        time = new ArrayList<>();
        in.readList(time, Long.class.getClassLoader());
    }
}
