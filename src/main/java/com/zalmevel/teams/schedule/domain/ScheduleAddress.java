/*
 * Holds an address as a title, a snippet line and latitude and longitude doubles behind plain
 * getters and setters, and flattens it into an Android Parcel. writeToParcel and readFromParcel
 * both use the order title, snippet, lat, lon, and the Parcel constructor and CREATOR go through
 * readFromParcel, so adding or moving a field means editing both methods in step.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleAddress implements Parcelable {


    private String addressTitle;
    private String addressSnippet;
    private double lat;
    private double lon;

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getAddressSnippet() {
        return addressSnippet;
    }

    public void setAddressSnippet(String addressSnippet) {
        this.addressSnippet = addressSnippet;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Either string may be null, which the Parcel writes and reads back as null, while lat and lon
     * stay 0.0 when never set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressTitle);
        dest.writeString(addressSnippet);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    public ScheduleAddress() {
    }

    protected ScheduleAddress(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleAddress> CREATOR = new Creator<ScheduleAddress>() {
        @Override
        public ScheduleAddress createFromParcel(Parcel in) {
            return new ScheduleAddress(in);
        }

        @Override
        public ScheduleAddress[] newArray(int size) {
            return new ScheduleAddress[size];
        }
    };

    public void readFromParcel(Parcel in) {
        addressTitle = in.readString();
        addressSnippet = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
    }
}
