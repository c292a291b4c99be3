/*
 * Do-nothing settings callback; subclasses override onGetNewVersionSuccess to handle the
 * version-check result.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.VersionInfo;

public class BaseSettingManagerCallback implements ISettingManagerCallBack {

    @Override
    public void onGetNewVersionSuccess(boolean hasNew, VersionInfo newVersion) {

    }

}
