/*
 * Draws a pattern through SetPatternActivity by calling its detection callback directly, checks
 * the too-short and mismatched cases, then checks that ConfirmPatternActivity rejects a different
 * drawing and accepts the saved one. Cells are compared in order, so the same cells in reverse
 * count as a different pattern.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternActivityTest {

    private static final List<PatternView.Cell> L_SHAPE = Arrays.asList(PatternView.Cell.of(0, 0),
            PatternView.Cell.of(1, 0), PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1));
    /**
     * The same four cells in the opposite order.
     */
    private static final List<PatternView.Cell> REVERSED = Arrays.asList(PatternView.Cell.of(2, 1),
            PatternView.Cell.of(2, 0), PatternView.Cell.of(1, 0), PatternView.Cell.of(0, 0));

    @Test
    public void patternSetTwiceIsSavedAndThenUnlocks() {
        SetPatternActivity set = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        // Too short: nothing recorded, no way on.
        set.onPatternDetected(L_SHAPE.subList(0, 3));
        assertEquals(set.getString(R.string.sch_pl_pattern_too_short, 4), set.mMessageText.getText().toString());
        assertFalse(set.mRightButton.isEnabled());

        set.onPatternDetected(L_SHAPE);
        // The right button moves on to the confirming draw.
        set.mRightButton.performClick();
        // The second drawing must be the same cells in the same order.
        set.onPatternDetected(REVERSED);
        assertEquals(set.getString(R.string.sch_pl_confirm_wrong), set.mMessageText.getText().toString());
        assertFalse(set.mRightButton.isEnabled());
        set.onPatternDetected(L_SHAPE);
        // Nothing is saved until the right button is pressed after a matching second draw.
        assertEquals("", SharedPreferencesUtil.getPatternPwdSetting(set));
        set.mRightButton.performClick();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        ConfirmPatternActivity wrong = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        // A wrong drawing keeps the screen open and shows the fail message formatted with 3.
        wrong.onPatternDetected(REVERSED);
        assertFalse(wrong.isFinishing());
        assertEquals(wrong.getString(R.string.sch_pl_fail_number, 3), wrong.mMessageText.getText().toString());

        ConfirmPatternActivity right = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        right.onPatternDetected(L_SHAPE);
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }
}
