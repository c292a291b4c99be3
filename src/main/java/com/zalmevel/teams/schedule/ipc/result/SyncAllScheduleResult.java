/*
 * Parcelable carrier for one batch of a schedule sync, shaped like the note result but keyed by
 * sid. The page constructor sets end to false and fills seqId and sid, leaving uc at 0. The final
 * constructor sets end to true and fills uc, leaving seqId and sid at 0. Fields are written as
 * list, end flag, uc, seqId, sid.
 */
package com.zalmevel.teams.schedule.ipc.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.List;

public class SyncAllScheduleResult implements Parcelable {

    public List<Schedule> scheduleList;
    public boolean end;
    public long seqId;
    public long sid;
    public long uc;

    public SyncAllScheduleResult(long seqId, long sid, List<Schedule> scheduleList) {
        super();
        this.seqId = seqId;
        this.sid = sid;
        this.scheduleList = scheduleList;
        this.end = false;
    }

    public SyncAllScheduleResult(List<Schedule> scheduleList, long uc) {
        super();
        this.scheduleList = scheduleList;
        this.uc = uc;
        this.end = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(scheduleList);
        dest.writeByte(end ? (byte) 1 : (byte) 0);
        dest.writeLong(uc);
        dest.writeLong(this.seqId);
        dest.writeLong(this.sid);
    }

    public static final Creator<SyncAllScheduleResult> CREATOR = new Creator<SyncAllScheduleResult>() {
        public SyncAllScheduleResult createFromParcel(Parcel source) {
            return new SyncAllScheduleResult(source);
        }

        public SyncAllScheduleResult[] newArray(int size) {
            return new SyncAllScheduleResult[size];
        }
    };

    protected SyncAllScheduleResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads must follow exactly the order writeToParcel used. This order differs from
     * SyncAllNoteResult's, where uc comes before the end flag, so parcel code copied from one
     * class into the other would misread fields.
     */
    public void readFromParcel(Parcel in) {
        scheduleList = in.createTypedArrayList(Schedule.CREATOR);
        this.end = in.readByte() != 0;
        this.uc = in.readLong();
        seqId = in.readLong();
        sid = in.readLong();
    }
}
