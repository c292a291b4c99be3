package com.zalmevel.teams.schedule.eteams.domain;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.R;

public enum CooperateModule {
	singleChat(R.string.sch_single_chat), groupChat(R.string.sch_group_chat);

	@StringRes
	private  int displayName;
	CooperateModule(@StringRes int displayName){
		this.displayName = displayName;
	}

	/**
	 * A non-empty value must be exactly "singleChat" or "groupChat"; any other string makes
	 * valueOf throw IllegalArgumentException instead of returning false.
	 */
	public static boolean isChat(String cooperateModule) {
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.valueOf(cooperateModule) == CooperateModule.singleChat  || CooperateModule.valueOf(cooperateModule) == CooperateModule.groupChat;
	}

	public static boolean isSingleChat(String cooperateModule) {
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.valueOf(cooperateModule) == CooperateModule.singleChat;
	}

	public static boolean isGroupChat(String cooperateModule) {
		if(TextUtils.isEmpty(cooperateModule)) return  false;
		return  CooperateModule.valueOf(cooperateModule) == CooperateModule.groupChat;
	}
}
