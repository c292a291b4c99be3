/*
 * Accepts debug messages and their arguments and discards them, so nothing is logged.
 */
package com.zalmevel.teams.schedule.util;

public class LogUtils {

    private static final String TAG = "SCHEDULE_LIB";

    /**
     * 不输出任何日志
     */
    public static void d(String msg, Object... args) {
    }
}
