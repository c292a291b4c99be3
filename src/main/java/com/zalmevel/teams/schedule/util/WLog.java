/*
 * Wraps android.util.Log so every entry uses the fixed tag WeaverLog and carries the caller's tag
 * inside the message. For example, tag Sync with message done is logged as "[ Sync ] done". The
 * int methods pass back Log's return value, while e(String) logs the text unchanged and returns
 * nothing.
 */
package com.zalmevel.teams.schedule.util;

import android.util.Log;

/**
 * 封装Log，不做业务逻辑使用
 */
public class WLog {

    private static final String TAG = "WeaverLog";

    public static int v(String tag, String msg) {
        return Log.v(TAG, "[ " + tag + " ] " + msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(TAG, "[ " + tag + " ] " + msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(TAG, "[ " + tag + " ] " + msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(TAG, "[ " + tag + " ] " + msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(TAG, "[ " + tag + " ] " + msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(TAG, "[ " + tag + " ] " + msg, tr);
    }

    public static void e(String str) {
        Log.e(TAG, str);
    }
}
