package com.zalmevel.teams.app.cooperation.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.functions.Action1;
import rx.functions.Func0;

/**
 * 后台线程算, 主线程收结果
 */
public class RxAsyncUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * work runs on a background thread; its result, null included, goes to onResult on the main
     * thread. A failing work is logged and onResult is not called.
     */
    public static <T> void run(final Func0<T> work, final Action1<T> onResult) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = work.call();
                } catch (RuntimeException e) {
                    Log.e("RxAsyncUtil", "background work failed", e);
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult.call(result);
                    }
                });
            }
        });
    }
}
