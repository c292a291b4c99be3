/*
 * Runs work on an RxJava io thread and delivers its result on the Android main thread.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * 后台做事, 结果回到主线程
 */
public class RxAsyncUtil {

    /**
     * An Executor that posts each action to the main looper's queue, wrapped as a Scheduler for
     * observeOn.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    });

    /**
     * background 在 io 线程执行, 它的返回值 (可为 null) 在主线程交给 onMainThread; 出错只打印
     */
    public static <T> void run(final Func0<T> background, Action1<T> onMainThread) {
        // fromCallable runs nothing until subscribe; the returned Subscription is not kept, so the
        // work cannot be cancelled.
        Observable.fromCallable(new java.util.concurrent.Callable<T>() {
            @Override
            public T call() {
                return background.call();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(onMainThread, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
