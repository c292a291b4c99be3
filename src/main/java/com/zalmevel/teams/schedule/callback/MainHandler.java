package com.zalmevel.teams.schedule.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread of the current process.
 */
public class MainHandler {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
