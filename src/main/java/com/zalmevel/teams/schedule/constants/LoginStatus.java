/*
 * Source-retained annotation whose int constants 0 to 4 name presence states: offline, online,
 * away, busy and right back.
 */
package com.zalmevel.teams.schedule.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoginStatus {

	/**
	 * 不在线
	 */
	int OFF_LINE = 0;
	
	/**
	 * 在线
	 */
	int ON_LINE = 1;
	
	/**
	 * 离开
	 */
	int LEAVE = 2;
	
	/**
	 * 忙碌
	 */
	int BUSY = 3;
	
	/**
	 * 马上回来
	 */
	int RIGHT_BACK = 4;

	
}
