/*
 * Settings callback for a version check: whether a newer version exists, plus its VersionInfo.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.VersionInfo;

/**
 * 数据交互结果回调接口。
 *
 */
public interface ISettingManagerCallBack {

    public void onGetNewVersionSuccess(boolean hasNew, VersionInfo newVersion);

}
