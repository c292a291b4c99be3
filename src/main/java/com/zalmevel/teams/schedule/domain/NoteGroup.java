/*
 * Holds a note group's name, colour, sort value and display flag, keyed by id. equals and hashCode
 * both depend on the id alone, so a group reloaded with new values still matches the stored one in
 * lists, sets and maps. It passes between components as a Parcelable, with writeToParcel and
 * readFromParcel sharing one field order.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Note group. Equality uses the id only, like Note, so a fresh copy matches the old one.
 */
public class NoteGroup implements Parcelable {

    private long id;

    private String name;

    private int color;

    private int sort;

    private boolean display;

    public NoteGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    /**
     * Two groups with the same id are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and gives false.
        return obj instanceof NoteGroup && ((NoteGroup) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XOR of its high and low halves, as Long.hashCode does: id
        // 5 gives 5 and id 2^32 gives 1. Equal ids always give equal hashes, as equals requires.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * id, name, color, sort, display; readFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.color);
        dest.writeInt(this.sort);
        // The boolean travels as a byte, 1 for true, and readFromParcel treats any non-zero byte
        // as true.
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
    }

    protected NoteGroup(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The parcel holds no field names, so reading in another order would shift every later value
     * into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.color = in.readInt();
        this.sort = in.readInt();
        this.display = in.readByte() != 0;
    }

    public static final Creator<NoteGroup> CREATOR = new Creator<NoteGroup>() {
        @Override
        public NoteGroup createFromParcel(Parcel source) {
            return new NoteGroup(source);
        }

        @Override
        public NoteGroup[] newArray(int size) {
            return new NoteGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
