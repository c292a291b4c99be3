/*
 * Persists login identity, per-user change codes, a temporary schedule id and server hosts in one
 * private SharedPreferences file. init must run before any other method, because each one reads
 * through the stored context. Per-user values use keys prefixed with the uid from getLoginUid.
 * That method falls back to the visitor uid when none is saved, so a visitor's values live under
 * that uid's keys. Writes use apply, which updates the in-memory values at once and saves to disk
 * in the background.
 */
package com.zalmevel.teams.schedule.util;

import android.content.Context;

import com.zalmevel.teams.schedule.constants.ScheduleServer;

public class SharedPreferencesUtil {

    /**
     * Name of the single preferences file behind every accessor here.
     */
    private static final String SP_NAME = "WEAVER_IM_SP";

    /**
     * The first-time, schedule and note change-code and temp-schedule-id keys are never used
     * alone; each is appended to the current uid, e.g. uid "42" gives "42KEY_NOTE_CLI_UC".
     */
    private static final String KEY_IS_FIRST_TIME = "KEY_IS_FIRST_TIME";
    private static final String KEY_LOGIN_UID = "KEY_LOGIN_UID";
    private static final String KEY_LOGIN_CID = "KEY_LOGIN_CID";
    private static final String KEY_IS_LOGIN_FROM_ETEAMS = "KEY_IS_LOGIN_FROM_ETEAMS";
    private static final String KEY_ETEAMS_IS_INSIDE_VERSION = "KEY_ETEAMS_IS_INSIDE_VERSION";
    private static final String KEY_SCHEDULE_CLI_UC = "KEY_SCHEDULE_CLI_UC";
    private static final String KEY_NOTE_CLI_UC = "KEY_NOTE_CLI_UC";
    private static final String KEY_TEMP_SCHEDULE_ID = "KEY_TEMP_SCHEDULE_ID";
    private static final String KEY_HOST = "KEY_HOST";
    private static final String KEY_IM_HOST = "KEY_IM_HOST";
    private static final String KEY_FILE_HOST = "KEY_FILE_HOST";
    private static final String KEY_SERVER_ENUM = "KEY_SERVER_ENUM";

    /**
     * Uid that getLoginUid returns when none is stored; isVisitor compares against it.
     */
    public static final String VALUE_VISITOR_UID = "1000000";

    /**
     * Set by init and null until then, so any accessor called before init throws a
     * NullPointerException.
     */
    private static Context sContext = null;

    /**
     * 初始化sharedPrefernces
     *
     * @param cxt 上下文
     */
    public static void init(Context cxt) {
        // Keeps the application context rather than the caller's, so this static field does not
        // keep an Activity or Service alive.
        sContext = cxt.getApplicationContext();
    }

    public static void clearFirstTimeFlag() {
        // Per-user flag. Only false is written here; isFirstTime() returns true until then.
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(getLoginUid() + KEY_IS_FIRST_TIME, false)
                .apply();
    }

    /**
     * Defaults to true when no flag exists for the current uid, so every uid that has not cleared
     * its flag reads as first time, including the visitor uid.
     */
    public static boolean isFirstTime() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(getLoginUid() + KEY_IS_FIRST_TIME, true);
    }

    /**
     * 是否从eteams跳转而来的
     *
     * @param isLoginFromEteams 是否从eteams跳转而来的
     */
    public static void saveIsLoginFromEteams(boolean isLoginFromEteams) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_IS_LOGIN_FROM_ETEAMS, isLoginFromEteams)
                .apply();
    }

    /**
     * 是否是从eteams跳转过来
     */
    public static boolean isLoginFromEteams() {
        // Global rather than per user; reads false until saveIsLoginFromEteams writes a value.
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IS_LOGIN_FROM_ETEAMS, false);
    }

    /**
     * 保存eteams是否是内部版
     *
     * @param isInsideVersion true-内部版，false-外部版
     */
    public static void saveEteamsIsInsideVersion(boolean isInsideVersion) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ETEAMS_IS_INSIDE_VERSION, isInsideVersion)
                .apply();
    }

    /**
     * 判断eteams是否是内部版
     */
    public static boolean isEteamsInsideVersion() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ETEAMS_IS_INSIDE_VERSION, false);
    }

    /**
     * 保存CID
     */
    public static void saveLoginCid(String cid) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LOGIN_CID, cid)
                .apply();
    }

    /**
     * 获取CID
     */
    public static String getLoginCid() {
        // Returns an empty string, not null, when no cid was saved.
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LOGIN_CID, "");
    }

    /**
     * 保存UID
     */
    public static void saveLoginUid(String uid) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LOGIN_UID, uid)
                .apply();
    }

    /**
     * After removal, getLoginUid falls back to the visitor uid, so isVisitor returns true and
     * per-user reads switch to that uid's keys.
     */
    public static void removeLoginUid() {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_LOGIN_UID)
                .apply();
    }

    /**
     * 获取UID
     */
    public static String getLoginUid() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LOGIN_UID, VALUE_VISITOR_UID);
    }

    /**
     * 保存日程的ChangeCode
     */
    public static void saveScheduleCliUc(long uc) {
        // Keyed by the uid that is current at call time, so the matching getter sees this value
        // only while the login uid is unchanged.
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(getLoginUid() + KEY_SCHEDULE_CLI_UC, uc)
                .apply();
    }

    /**
     * 获取日程的ChangeCode
     */
    public static long getScheduleCliUc() {
        // Zero when nothing is saved for the current uid; the note getter below behaves the same.
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(getLoginUid() + KEY_SCHEDULE_CLI_UC, 0);
    }

    /**
     * 保存笔记的ChangeCode
     */
    public static void saveNoteCliUc(long uc) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(getLoginUid() + KEY_NOTE_CLI_UC, uc)
                .apply();
    }

    /**
     * 获取笔记的ChangeCode
     */
    public static long getNoteCliUc() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(getLoginUid() + KEY_NOTE_CLI_UC, 0);
    }

    /**
     * 保存临时日程ID
     */
    public static void saveTempScheduleId(long tempScheduleId) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(getLoginUid() + KEY_TEMP_SCHEDULE_ID, tempScheduleId)
                .apply();
    }

    /**
     * 获取临时日程ID
     */
    public static long getTempScheduleId() {
        // Zero when no temp id has been saved for the current uid.
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(getLoginUid() + KEY_TEMP_SCHEDULE_ID, 0);
    }

    /**
     * 判断用户是否属于游客模式
     */
    public static boolean isVisitor() {
        // True when the stored uid equals the visitor uid, and also when no uid is stored at all.
        if (VALUE_VISITOR_UID.equals(getLoginUid())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存Host
     */
    public static void saveHost(String host) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_HOST, host)
                .apply();
    }

    /**
     * 获取Host
     */
    public static String getHost() {
        // Falls back to a built-in default host when none was saved; the IM and file host getters
        // below follow the same pattern, each with its own default.
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_HOST, "https://www.service.example/");
    }

    /**
     * 保存IM Host
     */
    public static void saveImHost(String host) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_IM_HOST, host)
                .apply();
    }

    /**
     * 获取 IM Host
     */
    public static String getImHost() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_IM_HOST, "https://im.service.example/");
    }

    /**
     * 保存FileHost
     */
    public static void saveFileHost(String host) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_FILE_HOST, host)
                .apply();
    }

    /**
     * 获取文件服务器的地址
     */
    public static String getFileHost() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_FILE_HOST, "https://pubfile.service.example/");
    }

    /**
     * Stores the constant's name, not its ordinal, so getServerEnum can read it back with valueOf.
     */
    public static void saveServerEnum(ScheduleServer server) {
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_SERVER_ENUM, server.name()).apply();
    }

    public static ScheduleServer getServerEnum() {
        // Defaults to the name of formal when nothing is stored.
        String enumName = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_ENUM, ScheduleServer.formal.name());
        // valueOf throws if the stored string names no constant, and that case also yields formal.
        try {
            return ScheduleServer.valueOf(enumName);
        } catch (Exception e) {
            return ScheduleServer.formal;
        }
    }
}
