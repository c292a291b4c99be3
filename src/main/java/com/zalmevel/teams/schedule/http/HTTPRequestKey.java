/*
 * Reads the request and file hosts from SharedPreferencesUtil on each call, and holds one fixed
 * voice host URL.
 */
package com.zalmevel.teams.schedule.http;

import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

public class HTTPRequestKey {

	public static final String REQUEST_VOICEHOST_KEY = "https://voicehost.example/";
	public static String getRequestHost(){
		return SharedPreferencesUtil.getHost();
	}
	
	public static String getFileHost(){
		return SharedPreferencesUtil.getFileHost();
	}
}
