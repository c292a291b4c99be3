/*
 * Holds one version check reply: a numeric code for comparison, a display name, the change notes,
 * an address for the package and a flag saying whether the update must be taken. The class only
 * stores these values; nothing here compares versions or downloads anything.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 版本检查返回的新版本信息; versionCode 与当前版本比较
 */
public class VersionInfo {
    private int versionCode;
    private String versionName;
    private String updateLog;
    private String url;
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
