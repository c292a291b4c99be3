/*
 * Carries one batch of a note sync across a Parcel, either as an intermediate page or as the final
 * batch. The constructor you pick sets end: the (seqId, nid, list) form marks an unfinished page,
 * and the (list, uc) form marks the last one. writeToParcel and readFromParcel must keep the same
 * field order, because Parcel reads are positional.
 */
package com.zalmevel.teams.schedule.ipc.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.schedule.domain.Note;

import java.util.List;

public class SyncAllNoteResult implements Parcelable {
    public List<Note> noteList;
    public long uc;
    public boolean end;
    public long seqId;
    public long nid;

    /**
     * Final-batch form, so seqId and nid stay 0.
     */
    public SyncAllNoteResult(List<Note> noteList, long uc) {
        super();
        this.noteList = noteList;
        this.uc = uc;
        this.end = true;
    }

    public SyncAllNoteResult(long seqId, long nid, List<Note> noteList) {
        super();
        this.noteList = noteList;
        this.end = false;
        this.seqId = seqId;
        this.nid = nid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 length and reads back as null.
        dest.writeTypedList(noteList);
        dest.writeLong(this.uc);
        dest.writeByte(end ? (byte) 1 : (byte) 0);
        dest.writeLong(this.seqId);
        dest.writeLong(this.nid);
    }

    public static final Creator<SyncAllNoteResult> CREATOR = new Creator<SyncAllNoteResult>() {
        public SyncAllNoteResult createFromParcel(Parcel source) {
            return new SyncAllNoteResult(source);
        }

        public SyncAllNoteResult[] newArray(int size) {
            return new SyncAllNoteResult[size];
        }
    };

    protected SyncAllNoteResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        noteList = in.createTypedArrayList(Note.CREATOR);
        this.uc = in.readLong();
        this.end = in.readByte() != 0;
        this.seqId = in.readLong();
        this.nid = in.readLong();
    }
}
