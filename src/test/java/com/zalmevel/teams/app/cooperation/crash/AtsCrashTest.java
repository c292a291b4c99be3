/*
 * Robolectric test that an exception escaping a worker thread reaches the default uncaught
 * exception handler installed at start-up. It checks for one crash log in the app's crash
 * directory that holds the exception line and the version name. It also checks for a toast with
 * the message and that the current process was marked killed.
 */
package com.zalmevel.teams.app.cooperation.crash;

import android.app.Application;
import android.os.Process;

import com.zalmevel.teams.app.cooperation.utils.FileUtils;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AtsCrashTest {

    @Test
    public void anUncaughtExceptionIsSavedShownAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start-up (GlobalApplication) installed it
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AtsCrash);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("同步数据出错");
            }
        });
        worker.start();
        // Waits up to 10 seconds for the worker; its exception goes to the handler on that thread.
        worker.join(10000);

        File[] logs = new File(AppUtils.getAppDir(app), FileUtils.CRASH_DIR).listFiles();
        assertNotNull(logs);
        // Expects exactly one file, so the crash directory must start empty in this test.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: 同步数据出错"));
        assertTrue(log, log.contains("versionName: 1.2.0"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("同步数据出错"));
        // after the toast's time, with no earlier handler, the process ends
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
