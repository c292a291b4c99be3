package com.zalmevel.teams.app.cooperation.custom.patternlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternUtilsTest {

    @Test
    public void onlyTheSavedCellsInTheirOrderMatch() {
        Context context = RuntimeEnvironment.getApplication();
        List<PatternView.Cell> l = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 0),
                PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1));
        assertFalse("nothing saved", PatternUtils.isPatternCorrect(l, context));

        SharedPreferencesUtil.saveData(context, SharedPreferencesUtil.KEY_PATTERN_PWD, PatternUtils.patternToString(l));
        assertTrue(PatternUtils.isPatternCorrect(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 0),
                PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1)), context));
        List<PatternView.Cell> reversed = Arrays.asList(l.get(3), l.get(2), l.get(1), l.get(0));
        assertFalse(PatternUtils.isPatternCorrect(reversed, context));
        assertFalse(PatternUtils.isPatternCorrect(l.subList(0, 3), context));
        assertFalse(PatternUtils.isPatternCorrect(Collections.<PatternView.Cell>emptyList(), context));
    }
}
