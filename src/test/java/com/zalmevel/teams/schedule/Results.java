package com.zalmevel.teams.schedule;

import android.os.Looper;

import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.db.ScheduleDatabase;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for an SDK reply while the paused main looper runs the posts that deliver it.
 */
public class Results<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;
    private volatile ErrorMsg error;

    public final ResultCallback<T> callback = new ResultCallback<T>() {
        @Override
        public void onSuccess(T result) {
            value = result;
            latch.countDown();
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            error = errorMsg;
            latch.countDown();
        }
    };

    public final Callback done = new Callback() {
        @Override
        public void onSuccess() {
            latch.countDown();
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            error = errorMsg;
            latch.countDown();
        }
    };

    public static void idleUntil(CountDownLatch latch) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no reply in time");
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the SDK's work ends in the database). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first-run seeding the app's start posts to the SDK's work thread, then empties the database. */
    public static void emptyDatabase() {
        Results<List<Schedule>> seeded = new Results<>();
        ScheduleClient.getInstance().getAllSchedule(seeded.callback);
        seeded.get();
        ScheduleDatabase.getInstance().clearAllTables();
    }

    /** The value on success; fails the test on an error or time-out. */
    public T get() {
        idleUntil(latch);
        if (error != null) {
            throw new AssertionError("error " + error.getErrorCode() + " " + error.getErrorMsg());
        }
        return value;
    }

    /** The error of a call that must fail. */
    public ErrorMsg error() {
        idleUntil(latch);
        if (error == null) {
            throw new AssertionError("expected an error, got " + value);
        }
        return error;
    }
}
