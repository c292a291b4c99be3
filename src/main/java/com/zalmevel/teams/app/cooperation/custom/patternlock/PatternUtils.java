package com.zalmevel.teams.app.cooperation.custom.patternlock;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * The unlock pattern is saved as the SHA-1 of its cells in drawing order (hex), never as the cells
 * themselves.
 */
public class PatternUtils {

    private PatternUtils() {
    }

    /** The saved form of a pattern (SetPatternActivity stores it under the pattern setting). */
    public static String patternToString(List<PatternView.Cell> pattern) {
        return me.zhanghai.android.patternlock.PatternUtils.patternToSha1String(pattern);
    }

    /** True when a pattern is saved and this one is the same cells in the same order. */
    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        String saved = SharedPreferencesUtil.getPatternPwdSetting(context);
        return !TextUtils.isEmpty(saved) && saved.equals(patternToString(pattern));
    }
}
