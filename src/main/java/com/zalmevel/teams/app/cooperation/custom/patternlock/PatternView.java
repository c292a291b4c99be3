package com.zalmevel.teams.app.cooperation.custom.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The 3x3 grid of dots a pattern is drawn on. Cells, display modes (Correct, Animate, Wrong) and
 * the listener (start, cleared, cell added, detected) are those of the pattern lock library.
 */
public class PatternView extends me.zhanghai.android.patternlock.PatternView {

    public PatternView(Context context) {
        super(context);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
