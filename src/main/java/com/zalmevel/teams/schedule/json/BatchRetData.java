/*
 * Parcelable record of one per-item batch result, holding oid, an int ret and cli_oid. The no-arg
 * constructor leaves all three at zero, and they travel through a Parcel as long, int, long.
 */
package com.zalmevel.teams.schedule.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * retdata返回ret、oid、cli_oid字段列表
 * cli_oid：客户端oid
 */
public class BatchRetData implements Parcelable {

    public long oid;
    public int ret;
    public long cli_oid;

    public BatchRetData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(oid);
        dest.writeInt(ret);
        dest.writeLong(cli_oid);
    }

    public static final Creator<BatchRetData> CREATOR = new Creator<BatchRetData>() {
        public BatchRetData createFromParcel(Parcel source) {
            return new BatchRetData(source);
        }

        public BatchRetData[] newArray(int size) {
            return new BatchRetData[size];
        }
    };

    protected BatchRetData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads follow the write order; swapping any two reads would misalign the stream, since the
     * middle value is an int and the others are longs.
     */
    public void readFromParcel(Parcel in) {
        oid = in.readLong();
        ret = in.readInt();
        cli_oid = in.readLong();
    }
}
