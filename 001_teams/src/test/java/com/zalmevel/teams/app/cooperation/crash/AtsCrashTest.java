package com.zalmevel.teams.app.cooperation.crash;

import android.app.Application;
import android.os.Looper;

import com.zalmevel.teams.app.cooperation.utils.FileUtils;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AtsCrashTest {

    @Test
    public void anUncaughtExceptionIsSavedUnderTheAppFolder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final CountDownLatch handled = new CountDownLatch(1);
        final boolean[] hadLooper = new boolean[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // as GlobalApplication does
            AtsCrash.init(new AtsCrash.CrashHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    hadLooper[0] = Looper.myLooper() != null;
                    FileUtils.savaInfoToSD(app, ex);
                    handled.countDown();
                }
            });
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("同步数据出错");
                }
            });
            worker.start();
            assertTrue(handled.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue("the handler can show a toast", hadLooper[0]);
        File[] logs = new File(AppUtils.getAppDir(app), FileUtils.CRASH_DIR).listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: 同步数据出错"));
        assertTrue(log, log.contains("versionName: 1.2.0"));
    }
}
