/*
 * Holds a message id and its text as a mutable Parcelable bean. Setters fill it, writeToParcel
 * flattens it, and CREATOR rebuilds it through the Parcel constructor, which delegates to
 * readFromParcel.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message handed over from the host app: its id and text content.
 */
public class CooperateUIMessage implements Parcelable {

    private String id;

    private String content;

    /**
     * Leaves id and content null until the setters run. Parcel.writeString accepts null, so an
     * unfilled message still parcels and reads back as nulls.
     */
    public CooperateUIMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * id then content; readFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
    }

    protected CooperateUIMessage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so a caller can refill an existing instance. Any further field must be written and
     * read at the same position in both methods, or every field after it shifts.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        content = in.readString();
    }

    public static final Creator<CooperateUIMessage> CREATOR = new Creator<CooperateUIMessage>() {
        @Override
        public CooperateUIMessage createFromParcel(Parcel in) {
            return new CooperateUIMessage(in);
        }

        @Override
        public CooperateUIMessage[] newArray(int size) {
            return new CooperateUIMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
