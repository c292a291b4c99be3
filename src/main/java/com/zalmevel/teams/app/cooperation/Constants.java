package com.zalmevel.teams.app.cooperation;

import com.zalmevel.teams.app.cooperation.Module.WXUserInfoVo;

/**
 * 应用内共用的数据
 */
public class Constants {
    /**
     * 最近一次微信授权取到的用户信息
     */
    public static WXUserInfoVo mWXUserInfo;
}
