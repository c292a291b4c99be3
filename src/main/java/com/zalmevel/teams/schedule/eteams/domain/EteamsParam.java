/*
 * Carries collaboration data passed in from the other side: a UI message, a list of operation-type
 * strings drawn from the constants below, a source descriptor and a free-form extend string. All
 * four are parcelled in a fixed order. The operation list is created lazily and owned by this
 * object. setOperateTypeList copies into that list rather than keeping the caller's reference.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 存放从ETEAMS端传递过来的协作数据
 */
public class EteamsParam implements Parcelable {
	public EteamsParam() {
	}

	/**
	 * 协作提供的待办UI消息
	 */
	private CooperateUIMessage cooperateUIMessage;

	/**
	 * 操作类型列表
	 */
	//转文件成待办
	public static final String OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_FILE = "OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_FILE";
	//转文本成待办
	public static final String OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT = "OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT";
	//待办来源与定位
	public static final String OPERATE_TYPE_SOURCE_AND_LOCATE = "OPERATE_TYPE_SOURCE_AND_LOCATE";

	private ArrayList<String> operateTypeList;

	/**
	 * Creates the list on first use, so callers can add to the result without a null check. A null
	 * left by readFromParcel is replaced on the next call.
	 */
	public ArrayList<String> getOperateTypeList() {
		if(operateTypeList == null) {
			operateTypeList = new ArrayList<>();
		}
		return operateTypeList;
	}

	/**
	 * Clears and refills the held list instead of storing the argument, so later changes to the
	 * caller's list do not show here. Passing null or an empty list just leaves it empty.
	 */
	public void setOperateTypeList(ArrayList<String> operateTypeList) {
		getOperateTypeList().clear();
		if (operateTypeList != null  && !operateTypeList.isEmpty()) {
			getOperateTypeList().addAll(operateTypeList);
		}
	}

	public void addOperateType(String operateType) {
		getOperateTypeList().add(operateType);
	}

	/**
	 * 待办来源
	 */
	private OfficeSourceDomain officeSourceDomain;

	public CooperateUIMessage getCooperateUIMessage() {
		return cooperateUIMessage;
	}

	public void setCooperateUIMessage(CooperateUIMessage cooperateUIMessage) {
		this.cooperateUIMessage = cooperateUIMessage;
	}

	public OfficeSourceDomain getOfficeSourceDomain() {
		return officeSourceDomain;
	}

	public void setOfficeSourceDomain(OfficeSourceDomain officeSourceDomain) {
		this.officeSourceDomain = officeSourceDomain;
	}


	private String extend;

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void readFromParcel(final Parcel dest) {
		// Each nested Parcelable is read with its own class loader so that its CREATOR can be
		// found. The order must match writeToParcel.
		cooperateUIMessage = dest.readParcelable(CooperateUIMessage.class.getClassLoader());
		operateTypeList = dest.createStringArrayList();
		officeSourceDomain = dest.readParcelable(OfficeSourceDomain.class.getClassLoader());
		extend = dest.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeParcelable(cooperateUIMessage, flags);
		// Writes the field directly, not through the getter. A list that was never touched is
		// written as null and reads back as null.
		dest.writeStringList(operateTypeList);
		dest.writeParcelable(officeSourceDomain, flags);
		dest.writeString(extend);
	}

	public static final Creator<EteamsParam> CREATOR = new Creator<EteamsParam>() {

		@Override
		public EteamsParam createFromParcel(final Parcel source) {
			return new EteamsParam(source);
		}

		@Override
		public EteamsParam[] newArray(final int size) {
			return new EteamsParam[size];
		}
	};

	protected EteamsParam(final Parcel source) {
		this.readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
