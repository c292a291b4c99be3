/*
 * Bundles a User with a display name and a head_pic string so they can travel together as a
 * Parcelable.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class OrdinaryUser implements Parcelable {
    private User user;
    private String name;
    private String head_pic;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public OrdinaryUser() {
    }

    /**
     * Reads user, name and head_pic in the order writeToParcel writes them. readFromParcel repeats
     * the same sequence, so a field added to one of the three must be added to all of them.
     */
    protected OrdinaryUser(Parcel in) {
        // The nested User is read with its own class loader so its CREATOR resolves, and a null
        // user written by writeParcelable comes back null.
        user = in.readParcelable(User.class.getClassLoader());
        name = in.readString();
        head_pic = in.readString();
    }

    public void readFromParcel(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        name = in.readString();
        head_pic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(name);
        dest.writeString(head_pic);
    }

    public static final Creator<OrdinaryUser> CREATOR = new Creator<OrdinaryUser>() {
        @Override
        public OrdinaryUser createFromParcel(Parcel in) {
            return new OrdinaryUser(in);
        }

        @Override
        public OrdinaryUser[] newArray(int size) {
            return new OrdinaryUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
