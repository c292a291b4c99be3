package com.zalmevel.teams.app.cooperation.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;

/**
 * Frame of the pattern screens: a message line, the pattern grid and two footer buttons. A wrong
 * pattern stays on screen for a while, then is cleared.
 */
public class BasePatternActivity extends SwipeBaseActivity {

    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    protected TextView mMessageText;
    protected PatternView mPatternView;
    protected Button mLeftButton;
    protected Button mRightButton;

    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            // The view may be gone by the time this runs.
            if (mPatternView != null) {
                mPatternView.clearPattern();
                clearSomething();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_base_pattern);
        mMessageText = (TextView) findViewById(R.id.sch_pl_message_text);
        mPatternView = (PatternView) findViewById(R.id.sch_pl_pattern);
        mLeftButton = (Button) findViewById(R.id.sch_pl_left_button);
        mRightButton = (Button) findViewById(R.id.sch_pl_right_button);
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    /** Runs when the pattern is cleared after a delay; subclasses reset their message here. */
    protected void clearSomething() {
    }
}
