/*
 * Holds one comment's author name, text and time, and passes between components as a Parcelable.
 * writeToParcel and readFromParcel handle the three fields in one fixed order, and CREATOR builds
 * new instances through the protected Parcel constructor.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a schedule: who, what, and when (ms).
 */
public class FeedBack implements Parcelable {

    private String name;

    private String detail;

    private long feedTime;

    public FeedBack() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(long feedTime) {
        this.feedTime = feedTime;
    }

    /**
     * name, detail, feedTime; readFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeLong(feedTime);
    }

    /**
     * Used by CREATOR; reading in the same order as writeToParcel keeps each value in its own
     * field.
     */
    protected FeedBack(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel, replacing all three fields.
     */
    public void readFromParcel(Parcel in) {
        name = in.readString();
        detail = in.readString();
        feedTime = in.readLong();
    }

    public static final Creator<FeedBack> CREATOR = new Creator<FeedBack>() {
        @Override
        public FeedBack createFromParcel(Parcel in) {
            return new FeedBack(in);
        }

        @Override
        public FeedBack[] newArray(int size) {
            return new FeedBack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
