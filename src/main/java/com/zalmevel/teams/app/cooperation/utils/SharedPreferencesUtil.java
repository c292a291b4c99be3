/*
 * Reads and writes the app's own SharedPreferences file through typed helpers, along with named
 * accessors for a few fixed keys. Each getter reads the whole map with getAll and checks the
 * stored value's type, returning the default on a mismatch instead of throwing. Writes use apply,
 * so they are queued to disk while the in-memory value updates at once.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept apart from the SDK's file. Numbers are read through their stored
 * type: an int saved under a key reads back through getLong, and a long through getInt (cut to
 * int). A key holding a value of another kind reads as the default.
 */
public class SharedPreferencesUtil {

    /**
     * A private file, so other apps cannot read it.
     */
    private static final String FILE_NAME = "SCHEDULE_APP_SETTING";

    private static final String KEY_DATE_TIME_AUTO_RECOGNIZE = "EXTRA_DATE_TIME_AUTO_RECOGNIZE";
    private static final String KEY_FAB_X = "KEY_FAB_X_POSITION";
    private static final String KEY_FAB_Y = "KEY_FAB_Y_POSITION";
    private static final String KEY_FAB_MEMO_X = "KEY_FAB_MEMO_X_POSITION";
    private static final String KEY_FAB_MEMO_Y = "KEY_FAB_MEMO_Y_POSITION";
    /**
     * Written by the pattern screens: the drawn pattern as text, and whether its path is drawn.
     */
    public static final String KEY_PATTERN_PWD = "KEY_PATTERN_PWD_SETTING";
    public static final String KEY_PATTERN_VISIBILITY = "KEY_PATTERN_VISIBILITY_SETTING";

    private static SharedPreferences sp(Context context) {
        // Going through the application context lets any Context, including a short-lived
        // Activity, be passed.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply writes to disk in the background; a getter called right after already sees the new
        // value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveData(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void saveData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // The typed SharedPreferences getters throw ClassCastException for a value of another
        // type; an instanceof check on the map value avoids that.
        Object value = sp(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = sp(context).getAll().get(key);
        // A long is cut to its low 32 bits, so 4294967297L reads as 1.
        return value instanceof Integer || value instanceof Long ? ((Number) value).intValue() : defValue;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : defValue;
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "".
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        Object value = sp(context).getAll().get(key);
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * 输入时自动识别日期时间，默认开启
     */
    public static boolean isDateTimeAutoRecognizeEnabled(Context context) {
        return getBoolean(context, KEY_DATE_TIME_AUTO_RECOGNIZE, true);
    }

    public static void setDateTimeAutoRecognizeEnabled(Context context, boolean enabled) {
        saveData(context, KEY_DATE_TIME_AUTO_RECOGNIZE, enabled);
    }

    /**
     * 日历页悬浮按钮位置；未保存时读出 -1
     */
    public static void saveFabPosition(Context context, int x, int y) {
        // Both coordinates go in one editor, so x and y are stored together.
        sp(context).edit().putInt(KEY_FAB_X, x).putInt(KEY_FAB_Y, y).apply();
    }

    /**
     * 备忘页悬浮按钮位置；未保存时读出 -1
     */
    public static void saveMemoFabPosition(Context context, int x, int y) {
        sp(context).edit().putInt(KEY_FAB_MEMO_X, x).putInt(KEY_FAB_MEMO_Y, y).apply();
    }

    public static int getFabXPosition(Context context) {
        // -1 marks an unsaved position.
        return getInt(context, KEY_FAB_X, -1);
    }

    public static int getFabYPosition(Context context) {
        return getInt(context, KEY_FAB_Y, -1);
    }

    public static int getFabMemoXPosition(Context context) {
        return getInt(context, KEY_FAB_MEMO_X, -1);
    }

    public static int getFabMemoYPosition(Context context) {
        return getInt(context, KEY_FAB_MEMO_Y, -1);
    }

    /**
     * The IM uid saved at login under "KEY_IM_UID_STR"; empty when nobody is logged in.
     */
    public static String getLoginUserId(Context context) {
        return getString(context, "KEY_IM_UID_STR");
    }

    public static String getPatternPwdSetting(Context context) {
        return getString(context, KEY_PATTERN_PWD);
    }

    /**
     * 手势轨迹是否可见，默认可见
     */
    public static boolean getPatternVisibilitySetting(Context context) {
        return getBoolean(context, KEY_PATTERN_VISIBILITY, true);
    }
}
