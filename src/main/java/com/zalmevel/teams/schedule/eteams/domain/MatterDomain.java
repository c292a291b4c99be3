/*
 * Holds the id and title of a source module and parcels them as two strings. writeToParcel and
 * readFromParcel both use the order id, then title. CREATOR relies on that order when it rebuilds
 * an instance through the protected constructor.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.os.Parcel;
import android.os.Parcelable;

//存放需要从协作获取的数据
public class MatterDomain implements Parcelable {
    private String moduleId; //来源模块id
    private String moduleTitle; //来源模块title

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleId);
        dest.writeString(moduleTitle);
    }

    public MatterDomain() {
    }

    protected MatterDomain(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Reads are positional. Swapping these two lines would put the title into moduleId with no
     * error, since both are strings.
     */
    public void readFromParcel(final Parcel dest) {
        moduleId = dest.readString();
        moduleTitle = dest.readString();
    }

    public static final Creator<MatterDomain> CREATOR = new Creator<MatterDomain>() {
        @Override
        public MatterDomain createFromParcel(Parcel source) {
            return new MatterDomain(source);
        }

        @Override
        public MatterDomain[] newArray(int size) {
            return new MatterDomain[size];
        }
    };
}
