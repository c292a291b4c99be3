/*
 * Holds the context of one conversation and moves it between Android components as a Parcelable.
 * The context is single-chat fields (team, user, title), group-chat fields (type, id, title), the
 * message ids to act on, the original text, local file paths and a message type. Parcel reads are
 * positional, so writeToParcel and readFromParcel must handle the fields in the same order.
 * CREATOR rebuilds an instance through the protected constructor, which delegates to
 * readFromParcel.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConversationDomain implements Parcelable {
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public ConversationDomain() {

	}

	private String singleChatTeamId;
	private String singleChatUserId;
	private String singleChatTitle;

	private String groupChatType;//当前会话的群聊类型
	private String groupChatId;//当前会话的群聊id
	private String groupChatTitle;//当前会话的群聊名

	private List<String> messageIds;//当前会话需要处理的消息ids

	private String originalContent;//当前消息原始文本

	private List<String> fileLocalPathList;

	private String messageType;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public List<String> getFileLocalPathList() {
		return fileLocalPathList;
	}

	public void setFileLocalPathList(List<String> fileLocalPathList) {
		this.fileLocalPathList = fileLocalPathList;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
	}

	public String getSingleChatTeamId() {
		return singleChatTeamId;
	}

	public void setSingleChatTeamId(String singleChatTeamId) {
		this.singleChatTeamId = singleChatTeamId;
	}

	public String getSingleChatUserId() {
		return singleChatUserId;
	}

	public void setSingleChatUserId(String singleChatUserId) {
		this.singleChatUserId = singleChatUserId;
	}

	public String getSingleChatTitle() {
		return singleChatTitle;
	}

	public void setSingleChatTitle(String singleChatTitle) {
		this.singleChatTitle = singleChatTitle;
	}

	public String getGroupChatType() {
		return groupChatType;
	}

	public void setGroupChatType(String groupChatType) {
		this.groupChatType = groupChatType;
	}

	public String getGroupChatId() {
		return groupChatId;
	}

	public void setGroupChatId(String groupChatId) {
		this.groupChatId = groupChatId;
	}

	public String getGroupChatTitle() {
		return groupChatTitle;
	}

	public void setGroupChatTitle(String groupChatTitle) {
		this.groupChatTitle = groupChatTitle;
	}

	public List<String> getMessageIds() {
		return messageIds;
	}

	public void setMessageIds(List<String> messageIds) {
		this.messageIds = messageIds;
	}

	/**
	 * Reads fields back in exactly the order writeToParcel wrote them. A new field must be added
	 * at the same position in both methods, or every later field is read from the wrong slot.
	 * createStringArrayList returns null when a null list was written.
	 */
	public void readFromParcel(final Parcel dest) {
		singleChatTeamId = dest.readString();
		singleChatUserId = dest.readString();
		singleChatTitle = dest.readString();

		groupChatType = dest.readString();
		groupChatId = dest.readString();
		groupChatTitle = dest.readString();

		messageIds = dest.createStringArrayList();

		originalContent = dest.readString();

		fileLocalPathList = dest.createStringArrayList();
		messageType = dest.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(singleChatTeamId);
		dest.writeString(singleChatUserId);
		dest.writeString(singleChatTitle);

		dest.writeString(groupChatType);
		dest.writeString(groupChatId);
		dest.writeString(groupChatTitle);

		// writeStringList writes a length prefix, or a null marker, before the strings. A null
		// messageIds therefore comes back as null, not as an empty list.
		dest.writeStringList(messageIds);

		dest.writeString(originalContent);

		dest.writeStringList(fileLocalPathList);
		dest.writeString(messageType);
	}

	/**
	 * The Android framework finds this static field by name to rebuild instances. newArray only
	 * allocates an array of nulls.
	 */
	public static final Creator<ConversationDomain> CREATOR = new Creator<ConversationDomain>() {

		@Override
		public ConversationDomain createFromParcel(final Parcel source) {
			return new ConversationDomain(source);
		}

		@Override
		public ConversationDomain[] newArray(final int size) {
			return new ConversationDomain[size];
		}
	};

	/**
	 * Called by CREATOR. It reuses readFromParcel so that both ways of filling an object share one
	 * read order.
	 */
	protected ConversationDomain(final Parcel source) {
		this.readFromParcel(source);
	}

}
