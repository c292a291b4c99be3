/*
 * Flags a call as a double click when it comes within SPACE_TIME milliseconds (800 by default) of
 * the previous call. The state is static and shared by all callers.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.util.Log;

public class NoDoubleClickUtil {

	private static int SPACE_TIME = 800;
	private static long lastClickTime;
	public static void initLastClickTime(){
		lastClickTime = 0;
	}
	
	public synchronized static boolean isDoubleClick(){
		long currTime = System.currentTimeMillis();
		// Example: calls at 1000 and 1700 ms differ by 700 ≤ 800, so true. lastClickTime moves on
		// every call, so taps every 700 ms all count as double clicks.
		boolean result = (currTime - lastClickTime) <= SPACE_TIME;
		Log.i("NoDoubleClickUtils", "---"+(currTime - lastClickTime));
		lastClickTime = currTime;
		return result;
	}
	
	public static void setSpaceTime(int spaceTime){
		NoDoubleClickUtil.SPACE_TIME = spaceTime;
	}	
}
