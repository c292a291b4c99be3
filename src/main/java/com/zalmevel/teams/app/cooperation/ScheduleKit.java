package com.zalmevel.teams.app.cooperation;

import android.app.Application;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.ScheduleClient;

import skin.support.SkinCompatManager;

/**
 * 日程 kit 的入口: 应用启动时初始化 SDK 与换肤; 嵌入 eteams 时保存宿主交来的帐号
 */
public class ScheduleKit {

    private static String sTicket;
    private static String sAccountId;
    private static String sName;
    private static String sAvatar;

    public static void init(Application application) {
        ScheduleClient.init(application);
        SkinCompatManager.withoutActivity(application);
    }

    /**
     * Host hook: the embedding (eteams) app hands over its signed-in account before opening the
     * calendar (nothing in this app calls it).
     */
    public static void setLoginAccount(String ticket, String accountId, String name, String avatar) {
        sTicket = ticket;
        sAccountId = accountId;
        sName = name;
        sAvatar = avatar;
    }

    /**
     * True when the host gave a ticket and an account id, the two the IM login needs.
     */
    public static boolean hasLoginAccount() {
        return !TextUtils.isEmpty(sTicket) && !TextUtils.isEmpty(sAccountId);
    }

    public static String getTicket() {
        return sTicket;
    }

    public static String getAccountId() {
        return sAccountId;
    }

    public static String getName() {
        return sName;
    }

    public static String getAvatar() {
        return sAvatar;
    }
}
