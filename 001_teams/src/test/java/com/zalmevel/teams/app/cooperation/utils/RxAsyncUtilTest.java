package com.zalmevel.teams.app.cooperation.utils;

import android.os.Looper;

import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import rx.functions.Action1;
import rx.functions.Func0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RxAsyncUtilTest {

    @Test
    public void workRunsInTheBackgroundAndItsResultOnTheMainThread() {
        final boolean[] backgroundOnMain = new boolean[1];
        final boolean[] resultOnMain = new boolean[1];
        final Object[] result = new Object[1];
        final CountDownLatch delivered = new CountDownLatch(2);
        RxAsyncUtil.run(new Func0<String>() {
            @Override
            public String call() {
                backgroundOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                return "3 reminders";
            }
        }, new Action1<String>() {
            @Override
            public void call(String s) {
                resultOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = s;
                delivered.countDown();
            }
        });
        // a null result still reaches the main thread (CalendarNewFragment returns null)
        RxAsyncUtil.run(new Func0<Object>() {
            @Override
            public Object call() {
                return null;
            }
        }, new Action1<Object>() {
            @Override
            public void call(Object o) {
                delivered.countDown();
            }
        });
        Results.idleUntil(delivered);
        assertFalse(backgroundOnMain[0]);
        assertTrue(resultOnMain[0]);
        assertEquals("3 reminders", result[0]);
    }
}
