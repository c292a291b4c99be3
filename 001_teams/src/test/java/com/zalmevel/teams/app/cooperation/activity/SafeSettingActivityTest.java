package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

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

    private static final List<PatternView.Cell> Z = Arrays.asList(PatternView.Cell.of(0, 0),
            PatternView.Cell.of(0, 1), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2));
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean locked() {
        return SharedPreferencesUtil.getBoolean(app, "EXTRA_NEED_GESTURE_PASSWORD");
    }

    @Test
    public void lockIsSetWithAPatternAndLiftedOnlyAfterConfirming() {
        SafeSettingActivity a = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        TextView state = a.findViewById(R.id.sch_tv_gesture_password);
        assertEquals("关闭", state.getText().toString());

        // On with no pattern yet: the pattern is drawn twice on the set screen.
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        assertTrue(locked());
        assertEquals("开启", state.getText().toString());
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(SetPatternActivity.class.getName(), set.getComponent().getClassName());
        SetPatternActivity setter = Robolectric.buildActivity(SetPatternActivity.class, set).setup().get();
        setter.onPatternDetected(Z);
        setter.mRightButton.performClick();
        setter.onPatternDetected(Z);
        setter.mRightButton.performClick();
        assertFalse(SharedPreferencesUtil.getPatternPwdSetting(app).isEmpty());

        // Off asks for the pattern; a cancelled check keeps the lock.
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConfirmPatternActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertTrue(locked());
        shadowOf(a).receiveResult(confirm.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locked());
        assertTrue(((SkinSwitchCompat) a.findViewById(R.id.sch_sb_gesture_password)).isChecked());

        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        confirm = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertFalse(locked());
        assertEquals("关闭", state.getText().toString());

        // On again with a saved pattern: no set screen.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.sch_sb_gesture_password).performClick();
        assertTrue(locked());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The reset row always opens it.
        a.findViewById(R.id.sch_rl_set_password).performClick();
        assertEquals(SetPatternActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SafeSettingActivity again = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        assertEquals("开启", ((TextView) again.findViewById(R.id.sch_tv_gesture_password)).getText().toString());
    }
}
