/*
 * Carries one repeat exclusion, an int unit plus a string value, and moves it through an Android
 * Parcel; writeToParcel and readFromParcel must keep the same field order.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class RepeatTimeExclusion implements Parcelable {

    public int unit;
    public String value;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unit);
        dest.writeString(value);
    }

    public RepeatTimeExclusion() {
    }

    protected RepeatTimeExclusion(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RepeatTimeExclusion> CREATOR = new Creator<RepeatTimeExclusion>() {
        @Override
        public RepeatTimeExclusion createFromParcel(Parcel in) {
            return new RepeatTimeExclusion(in);
        }

        @Override
        public RepeatTimeExclusion[] newArray(int size) {
            return new RepeatTimeExclusion[size];
        }
    };

    /**
     * Overwrites both fields in place, reading unit before value just as writeToParcel wrote them;
     * the Parcel constructor delegates here.
     */
    public void readFromParcel(Parcel in) {
        unit = in.readInt();
        value = in.readString();
    }
}
