/*
 * Describes where an item came from, using five strings: module, conversation, matter, employee id
 * and tenant name. It is parcelled so it can travel inside EteamsParam. The five strings are
 * written and read back in one fixed order, and any new field must take the same position in both
 * methods.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class OfficeSourceDomain implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
    private String module;//模块含有（sch,log）如待办，日志，会议等
    private String conversation;//发送的人，聊天的内容
    private String matter;//来源事项等，一封邮件中的活动，会议等
    private String employeeId;
    private String tenantName;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getMatter() {
        return matter;
    }

    public void setMatter(String matter) {
        this.matter = matter;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (module, conversation, matter, employeeId, tenantName) is the contract that
        // readFromParcel follows.
        dest.writeString(module);
        dest.writeString(conversation);
        dest.writeString(matter);
        dest.writeString(employeeId);
        dest.writeString(tenantName);
    }

    public OfficeSourceDomain() {
    }

    protected OfficeSourceDomain(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Mirrors writeToParcel. Because all five fields are strings, a field read out of order
     * silently lands in the wrong property and raises no error.
     */
    public void readFromParcel(final Parcel dest) {
        module = dest.readString();
        conversation = dest.readString();
        matter = dest.readString();
        employeeId = dest.readString();
        tenantName = dest.readString();
    }

    /**
     * Used by the framework, for example when EteamsParam reads this object back with
     * readParcelable.
     */
    public static final Creator<OfficeSourceDomain> CREATOR = new Creator<OfficeSourceDomain>() {
        @Override
        public OfficeSourceDomain createFromParcel(Parcel source) {
            return new OfficeSourceDomain(source);
        }

        @Override
        public OfficeSourceDomain[] newArray(int size) {
            return new OfficeSourceDomain[size];
        }
    };
}
