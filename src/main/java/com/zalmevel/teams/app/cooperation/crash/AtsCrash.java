/*
 * Replaces the process-wide uncaught-exception handler. On a crash it runs the app's CrashHandler
 * on a new thread with its own Looper and waits until that call returns. It then leaves SHOW_TIME
 * for any Toast the handler showed, and passes the crash on to the handler that was installed
 * before init, or kills the process if there was none.
 */
package com.zalmevel.teams.app.cooperation.crash;

import android.os.Looper;
import android.os.Process;

import java.util.concurrent.CountDownLatch;

/**
 * 未捕获异常的处理: 先交给应用的 CrashHandler (保存、提示), 提示留够时间后再按系统的方式结束
 */
public class AtsCrash implements Thread.UncaughtExceptionHandler {

    /**
     * 提示显示的时间 (Toast.LENGTH_LONG)
     */
    private static final long SHOW_TIME = 3500;

    /**
     * 应用处理崩溃的回调, 在一个有 Looper 的线程里调用, 可以直接弹 Toast
     */
    public interface CrashHandler {
        void uncaughtException(Thread thread, Throwable ex);
    }

    private final CrashHandler mCrashHandler;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private AtsCrash(CrashHandler crashHandler, Thread.UncaughtExceptionHandler defaultHandler) {
        mCrashHandler = crashHandler;
        mDefaultHandler = defaultHandler;
    }

    /**
     * 设为所有线程的默认异常处理, 原来的处理留到最后调用
     */
    public static void init(CrashHandler crashHandler) {
        Thread.setDefaultUncaughtExceptionHandler(
                new AtsCrash(crashHandler, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // 出错的线程可能是已停下的主线程, 回调放到新的 Looper 线程里, Toast 才能显示
        final CountDownLatch handled = new CountDownLatch(1);
        // A one-slot array lets the new thread hand its Looper back to the crashing thread.
        final Looper[] looper = new Looper[1];
        new Thread("AtsCrash") {
            @Override
            public void run() {
                Looper.prepare();
                looper[0] = Looper.myLooper();
                try {
                    mCrashHandler.uncaughtException(thread, ex);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Counting down in finally wakes the crashing thread even when the callback
                    // throws.
                    handled.countDown();
                }
                // The loop keeps this thread alive so queued UI work such as a Toast can run until
                // the quit below.
                Looper.loop();
            }
        }.start();
        try {
            handled.await();
            Thread.sleep(SHOW_TIME);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Ends the helper thread's loop before the crash is handed on.
        looper[0].quit();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
