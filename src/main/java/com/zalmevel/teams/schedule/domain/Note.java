/*
 * Represents a note with name, content, finish and delete flags, timestamps, an optional group and
 * attachments, and passes it between components as a Parcelable. Identity is the id alone, since
 * equals and hashCode ignore every other field. compareTo sorts unfinished and recently updated
 * notes first, while noteGroupComparator clusters notes by group.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Comparator;
import java.util.List;

public class Note implements Parcelable, Comparable<Note> {

    private long id;

    private String name;

    private String content;

    private boolean finish;

    private boolean delete;

    private long sid;

    private long updateTime;

    private long createTime;

    private NoteGroup group;

    private List<Attachment> attachmentList;

    /**
     * isSynced treats 0 as synced, and any other value makes it return false.
     */
    private long operation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Never returns null, because a missing name reads as empty text. The field itself stays null
     * and is written to the Parcel as null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public NoteGroup getGroup() {
        return group;
    }

    public void setGroup(NoteGroup group) {
        this.group = group;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public boolean isSynced(){
        return operation == 0;
    }

    public long getOperation() {
        return operation;
    }

    public void setOperation(long operation) {
        this.operation = operation;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so two notes with different content but the same id are equal.
        return obj != null && obj instanceof Note && ((Note) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The field order is the wire format and must match readFromParcel. A null attachment list is
     * written as a marker and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeByte(this.finish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.delete ? (byte) 1 : (byte) 0);
        dest.writeLong(this.sid);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeParcelable(this.group, flags);
        dest.writeTypedList(this.attachmentList);
        dest.writeLong(this.operation);
    }

    public Note() {
    }

    protected Note(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.content = in.readString();
        this.finish = in.readByte() != 0;
        this.delete = in.readByte() != 0;
        this.sid = in.readLong();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        // The group is read with its own class loader so its CREATOR can be found, and a null
        // group written by writeParcelable reads back as null.
        this.group = in.readParcelable(NoteGroup.class.getClassLoader());
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        this.operation = in.readLong();
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    /**
     * Notes in the same group (the same object, or equal groups) are ordered by note id ascending.
     * A null group sorts before any group, and notes in other groups are ordered by group id. E.g.
     * note 5 with no group, note 3 in group 2 and note 1 in group 7 sort as 5, 3, 1. Two distinct
     * groups with the same id compare as 0.
     */
    public static Comparator<Note> noteGroupComparator = new Comparator<Note>() {
        @Override
        public int compare(Note o1, Note o2) {
            NoteGroup og1 = o1.getGroup();
            NoteGroup og2 = o2.getGroup();
            if (og1 == og2 || (og1 != null && og1.equals(og2))) {
                return o1.getId() < o2.getId() ? -1 : (o1.getId() == o2.getId() ? 0 : 1);
            } else {
                if (og1 == null) {
                    return -1;
                } else if (og2 == null) {
                    return 1;
                } else {
                    return og1.getId() < og2.getId() ? -1 : (og1.getId() == og2.getId() ? 0 : 1);
                }
            }
        }
    };

    /**
     * Unfinished notes come before finished ones, and within the same finish state the larger
     * updateTime comes first. E.g. A open at 5, B open at 9 and C finished at 20 sort as B, A, C.
     * The id is not consulted, so distinct notes can compare as 0.
     */
    @Override
    public int compareTo(@NonNull Note another) {
        if (finish == another.finish) {
            return updateTime > another.updateTime ? -1 : (updateTime == another.updateTime ? 0 : 1);
        } else {
            return finish ? 1 : -1;
        }
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
