package com.zalmevel.teams.app.cooperation.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void numbersReadAcrossIntAndLongOtherKindsGiveTheDefault() {
        Context c = RuntimeEnvironment.getApplication();
        // LoginManager clears these with an int 0 and sets them with longs; NCalendarActivity reads getLong
        SharedPreferencesUtil.saveData(c, "APP_WX_ACCESS_TOKEN_TIME", 0);
        SharedPreferencesUtil.saveData(c, "APP_WX_EXPIRES_IN", 7200);
        assertEquals(0L, SharedPreferencesUtil.getLong(c, "APP_WX_ACCESS_TOKEN_TIME", -5L));
        assertEquals(7200L, SharedPreferencesUtil.getLong(c, "APP_WX_EXPIRES_IN"));
        SharedPreferencesUtil.saveData(c, "APP_WX_ACCESS_TOKEN_TIME", 1_700_000_000L);
        assertEquals(1_700_000_000L, SharedPreferencesUtil.getLong(c, "APP_WX_ACCESS_TOKEN_TIME"));
        SharedPreferencesUtil.saveData(c, "DEFAULT_ALL_DAY_INDEX", 3L);
        assertEquals(3, SharedPreferencesUtil.getInt(c, "DEFAULT_ALL_DAY_INDEX", 2));

        // absent keys and keys of another kind give the default
        assertEquals(-2L, SharedPreferencesUtil.getLong(c, "DEFAULT_NOT_ALL_DAY_AHEAD", -2L));
        SharedPreferencesUtil.saveData(c, "EXTRA_WEEK_START", "monday");
        assertEquals(4, SharedPreferencesUtil.getInt(c, "EXTRA_WEEK_START", 4));
        assertTrue(SharedPreferencesUtil.getBoolean(c, "EXTRA_WEEK_START", true));
        assertEquals("", SharedPreferencesUtil.getString(c, "APP_WX_EXPIRES_IN"));
        assertEquals("08:00", SharedPreferencesUtil.getString(c, "DEFAULT_ALL_DAY_AHEAD_TIME", "08:00"));
        assertFalse(SharedPreferencesUtil.getBoolean(c, "SP_IS_FIRST_LOGIN"));

        // typed helpers: recognition on until switched off, fab positions -1 until saved
        assertTrue(SharedPreferencesUtil.isDateTimeAutoRecognizeEnabled(c));
        SharedPreferencesUtil.setDateTimeAutoRecognizeEnabled(c, false);
        assertFalse(SharedPreferencesUtil.isDateTimeAutoRecognizeEnabled(c));
        assertEquals(-1, SharedPreferencesUtil.getFabMemoXPosition(c));
        SharedPreferencesUtil.saveFabPosition(c, 10, 20);
        assertEquals(10, SharedPreferencesUtil.getFabXPosition(c));
        assertEquals(20, SharedPreferencesUtil.getFabYPosition(c));
        assertEquals(-1, SharedPreferencesUtil.getFabMemoYPosition(c));
        SharedPreferencesUtil.saveData(c, "KEY_IM_UID_STR", "u42");
        assertEquals("u42", SharedPreferencesUtil.getLoginUserId(c));
    }
}
