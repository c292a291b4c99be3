package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;

import com.zalmevel.teams.app.cooperation.Module.VersionInfo;
import com.zalmevel.teams.app.cooperation.ScheduleKit;
import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SettingManager against the version service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    private boolean hasNew;
    private VersionInfo info;

    private void check() {
        final CountDownLatch latch = new CountDownLatch(1);
        ISettingManagerCallBack callBack = new BaseSettingManagerCallback() {
            @Override
            public void onGetNewVersionSuccess(boolean gotNew, VersionInfo newVersion) {
                hasNew = gotNew;
                info = newVersion;
                latch.countDown();
            }
        };
        SettingManager manager = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        manager.regSettingManageCallback(callBack);
        manager.checkNewVersion();
        Results.idleUntil(latch);
        manager.unRegSettingManagerCallback(callBack);
    }

    @Test
    public void newerVersionOnlyWhenItsCodeIsHigher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        HostHttpServer.setLatestVersion(current + 1, "9.9.9");
        check();
        assertTrue(hasNew);
        assertEquals("9.9.9", info.getVersionName());
        HostHttpServer.setLatestVersion(current, "same");
        check();
        assertFalse(hasNew);
    }
}
