/*
 * Holds display text, login details and a needLogin flag as a Parcelable. The Parcel constructor
 * delegates to readFromParcel, so there is one read path. writeToParcel must write the same eight
 * values in the same order: three strings, two longs, an int, a string, and then the flag as a
 * byte.
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ForceLoginInfo implements Parcelable {
    private String n;//显示名称
    private String m;//提醒文案
    private String v;//具体信息
    private long ip;//ip 地址
    private long login_time;//登录时间
    private int dev;//设备类型
    private String version;//软件版本
    /**
     * Starts true, so a default-constructed instance reports that login is needed until it is set
     * otherwise. In a Parcel it travels as byte 1 or 0, and any non-zero byte reads back as true.
     */
    private boolean needLogin = true;//是否需要登录，默认需要

    public ForceLoginInfo() {
    }

    /**
     * Shares readFromParcel with CREATOR reads, so the field order is defined in one place.
     */
    protected ForceLoginInfo(Parcel in) {
        readFromParcel(in);
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public int getDev() {
        return dev;
    }

    public void setDev(int dev) {
        this.dev = dev;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * The order here is the wire format. A new field must be written and read at the same position
     * here and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(n);
        dest.writeString(m);
        dest.writeString(v);
        dest.writeLong(ip);
        dest.writeLong(login_time);
        dest.writeInt(dev);
        dest.writeString(version);
        dest.writeByte(needLogin ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ForceLoginInfo> CREATOR = new Creator<ForceLoginInfo>() {
        @Override
        public ForceLoginInfo createFromParcel(Parcel in) {
            return new ForceLoginInfo(in);
        }

        @Override
        public ForceLoginInfo[] newArray(int size) {
            return new ForceLoginInfo[size];
        }
    };

    public void readFromParcel(Parcel in) {
        n = in.readString();
        m = in.readString();
        v = in.readString();
        ip = in.readLong();
        login_time = in.readLong();
        dev = in.readInt();
        version = in.readString();
        needLogin = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
