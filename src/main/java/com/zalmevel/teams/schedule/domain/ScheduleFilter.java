/*
 * Describes a time window from start to end as long values plus an all-day flag, and passes it
 * through an Android Parcel.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleFilter implements Parcelable {

    public long start;
    public long end;
    public boolean isAllDay;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
        // The flag goes out as a single byte, 1 for true and 0 for false; readFromParcel treats
        // any non-zero byte as true.
        dest.writeByte(this.isAllDay ? (byte) 1 : (byte) 0);
    }

    public ScheduleFilter() {
    }

    protected ScheduleFilter(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleFilter> CREATOR = new Creator<ScheduleFilter>() {
        @Override
        public ScheduleFilter createFromParcel(Parcel in) {
            return new ScheduleFilter(in);
        }

        @Override
        public ScheduleFilter[] newArray(int size) {
            return new ScheduleFilter[size];
        }
    };

    public void readFromParcel(Parcel in) {
        start = in.readLong();
        end = in.readLong();
        isAllDay = in.readByte() != 0;
    }
}
