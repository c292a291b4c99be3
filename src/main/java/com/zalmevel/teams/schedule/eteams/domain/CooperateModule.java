/*
 * Pairs the two chat kinds with string resource ids for their display names, and tests whether a
 * module name string equals the name of one of the constants.
 */
package com.zalmevel.teams.schedule.eteams.domain;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.R;

public enum CooperateModule {
	singleChat(R.string.sch_single_chat), groupChat(R.string.sch_group_chat);

	/**
	 * Holds a string resource id, not the text itself, as the annotation marks, and each constant
	 * receives it through the constructor.
	 */
	@StringRes
	private  int displayName;
	CooperateModule(@StringRes int displayName){
		this.displayName = displayName;
	}

	/**
	 * Only the exact names "singleChat" and "groupChat" are chats; any other module name is not.
	 */
	public static boolean isChat(String cooperateModule) {
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.singleChat.name().equals(cooperateModule)  || CooperateModule.groupChat.name().equals(cooperateModule);
	}

	public static boolean isSingleChat(String cooperateModule) {
		// A null or empty name returns false before any comparison, as in the other two checks.
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.singleChat.name().equals(cooperateModule);
	}

	public static boolean isGroupChat(String cooperateModule) {
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.groupChat.name().equals(cooperateModule);
	}
}
