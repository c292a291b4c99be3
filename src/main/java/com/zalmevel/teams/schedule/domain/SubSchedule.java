/*
 * Represents one sub-item made of its text, a finished flag and an int order, with bean accessors
 * and Android Parcel support.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class SubSchedule implements Parcelable {


    private String content;
    private boolean isFinished;
    private int order;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        // The finished flag travels as one byte, 1 or 0; readFromParcel reads content, that byte
        // and order in this same sequence and treats any non-zero byte as true.
        dest.writeByte(this.isFinished ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
    }

    public SubSchedule() {
    }

    protected SubSchedule(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubSchedule> CREATOR = new Creator<SubSchedule>() {
        @Override
        public SubSchedule createFromParcel(Parcel in) {
            return new SubSchedule(in);
        }

        @Override
        public SubSchedule[] newArray(int size) {
            return new SubSchedule[size];
        }
    };

    /**
     * Overwrites all three fields of an existing instance, which the Parcel constructor relies on.
     */
    public void readFromParcel(Parcel in) {
        this.content = in.readString();
        this.isFinished = in.readByte() != 0;
        this.order = in.readInt();
    }
}
