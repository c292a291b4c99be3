/*
 * Carries two reminder switches as strings through a Parcel, written and read in the order remind,
 * then onTimeRemind.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class RemindObj implements Parcelable {
    /**
     * remind   提醒，0关闭，1开启
     *
     * onTimeRemind   准时提醒，0关闭，1开启
     *
     */
    String remind = "0";
    /**
     * Both switches start as "0", and a no-arg instance keeps that value. The fields are
     * package-private, so code in the same package can set them without the setters.
     */
    String onTimeRemind = "0";


    public RemindObj(){

    }

    /**
     * Delegates to readFromParcel, so the read order is defined once.
     */
    protected RemindObj(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stores the values as given, with no check that they are "0" or "1".
     */
    public RemindObj(String remind, String onTimeRemind) {
        this.remind = remind;
        this.onTimeRemind = onTimeRemind;
    }
    public void readFromParcel(Parcel in) {
        remind = in.readString();
        onTimeRemind = in.readString();
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getOnTimeRemind() {
        return onTimeRemind;
    }

    public void setOnTimeRemind(String onTimeRemind) {
        this.onTimeRemind = onTimeRemind;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remind);
        dest.writeString(onTimeRemind);
    }

    public static final Creator<RemindObj> CREATOR = new Creator<RemindObj>() {
        @Override
        public RemindObj createFromParcel(Parcel  in) {
            return new RemindObj(in);
        }

        @Override
        public RemindObj[] newArray(int size) {
            return new RemindObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
