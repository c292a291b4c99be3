/*
 * Carries the signed-in account's cid and uid as a Parcelable, so it can be passed in a Parcel.
 * Both the Parcel constructor and CREATOR go through readFromParcel.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Logged-in account: cid and uid as the service reports them.
 */
public class User implements Parcelable {

    private String cid;

    private String uid;

    /**
     * Leaves both fields null. The class has no setters, so only readFromParcel can fill such an
     * instance later.
     */
    public User() {
    }

    public User(String cid, String uid) {
        this.cid = cid;
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * cid then uid; readFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(uid);
    }

    protected User(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public and overwrites both fields in place, so an existing instance can be refilled from a
     * Parcel.
     */
    public void readFromParcel(Parcel in) {
        cid = in.readString();
        uid = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }
}
