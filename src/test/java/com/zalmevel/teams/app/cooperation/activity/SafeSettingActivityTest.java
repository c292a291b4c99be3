/*
 * Covers the gesture lock. The settings switch writes the EXTRA_NEED_GESTURE_PASSWORD preference
 * and opens SetPatternActivity when no pattern is saved. Turning the lock off waits for
 * ConfirmPatternActivity to return OK. With the lock on, MainActivity's splash sends the user to
 * the confirm screen first and starts the calendar only after a correct pattern. Both tests draw
 * the Z pattern, and each starts with fresh preferences because Robolectric resets the application
 * between tests.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.enter.cooperation.MainActivity;
import com.zalmevel.teams.enter.cooperation.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeSettingActivityTest {

    /**
     * Four cells used to both set and confirm; its first three cells serve as the wrong pattern in
     * the second test.
     */
    private static final List<PatternView.Cell> Z = Arrays.asList(PatternView.Cell.of(0, 0),
            PatternView.Cell.of(0, 1), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2));
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean locked() {
        // Reads the flag from preferences rather than from the switch, so each check sees what
        // persists.
        return SharedPreferencesUtil.getBoolean(app, "EXTRA_NEED_GESTURE_PASSWORD");
    }

    @Test
    public void lockIsSetWithAPatternAndLiftedOnlyAfterConfirming() {
        // Fresh preferences: the lock starts off.
        SafeSettingActivity a = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        TextView state = a.findViewById(R.id.sch_tv_gesture_password);
        assertEquals("关闭", state.getText().toString());

        // On with no pattern yet: the pattern is drawn twice on the set screen.
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        // Switching on sets the flag and the label before any pattern exists.
        assertTrue(locked());
        assertEquals("开启", state.getText().toString());
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(SetPatternActivity.class.getName(), set.getComponent().getClassName());
        SetPatternActivity setter = Robolectric.buildActivity(SetPatternActivity.class, set).setup().get();
        drawTwice(setter);
        assertFalse(SharedPreferencesUtil.getPatternPwdSetting(app).isEmpty());

        // Off asks for the pattern; a cancelled check keeps the lock.
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        // Turning off starts the confirm screen for a result, and the flag stays on until that
        // result arrives.
        ShadowActivity.IntentForResult confirm = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConfirmPatternActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertTrue(locked());
        // A cancelled check leaves both the flag and the switch on.
        shadowOf(a).receiveResult(confirm.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locked());
        assertTrue(((SkinSwitchCompat) a.findViewById(R.id.sch_sb_gesture_password)).isChecked());

        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        confirm = shadowOf(a).getNextStartedActivityForResult();
        // Only an OK result clears the flag and resets the label.
        shadowOf(a).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertFalse(locked());
        assertEquals("关闭", state.getText().toString());

        // On again with a saved pattern: no set screen.
        shadowOf(a).clearNextStartedActivities();
        // Earlier started activities were cleared, so a null here means no set screen was started.
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        assertTrue(locked());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The reset row always opens it.
        a.findViewById(R.id.sch_rl_set_password).performClick();
        assertEquals(SetPatternActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new instance takes its label from the stored flag.
        SafeSettingActivity again = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        assertEquals("开启", ((TextView) again.findViewById(R.id.sch_tv_gesture_password)).getText().toString());
    }

    /** The pattern drawn twice on the set screen, as the screen asks. */
    private static void drawTwice(SetPatternActivity setter) {
        // Calls the pattern callback directly instead of drawing on the PatternView, with a
        // right-button click after each draw; after the second click a non-empty pattern must be
        // saved.
        setter.onPatternDetected(Z);
        setter.mRightButton.performClick();
        setter.onPatternDetected(Z);
        setter.mRightButton.performClick();
    }

    /** With the lock on, a restart asks for the pattern; a wrong one is refused, cancel leaves. */
    @Test
    public void withTheLockOnTheStartAsksForThePattern() {
        // Permissions are granted up front and first-login is marked in preferences before the
        // splash runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.saveData(app, "SP_IS_FIRST_LOGIN", true);
        SafeSettingActivity a = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        SetPatternActivity setter = Robolectric.buildActivity(SetPatternActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        drawTwice(setter);

        // the check comes first, not the calendar
        MainActivity splash = MainActivityTest.splash();
        // The app's next started activity must be the confirm screen, not the calendar.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmPatternActivity.class.getName(), ask.getComponent().getClassName());
        ConfirmPatternActivity confirm = Robolectric.buildActivity(ConfirmPatternActivity.class, ask).setup().get();
        // Three of the four cells are refused and the screen stays open; the full pattern sets a
        // result code, which is handed to the splash by hand.
        confirm.onPatternDetected(Z.subList(0, 3));
        assertFalse(confirm.isFinishing());
        confirm.onPatternDetected(Z);
        shadowOf(splash).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
        // After OK the splash starts the calendar and finishes.
        assertEquals(NCalendarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // cancelled: the app is left, no calendar
        splash = MainActivityTest.splash();
        ask = shadowOf(app).getNextStartedActivity();
        confirm = Robolectric.buildActivity(ConfirmPatternActivity.class, ask).setup().get();
        // The left button cancels; the splash then finishes and starts nothing.
        confirm.mLeftButton.performClick();
        shadowOf(splash).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
