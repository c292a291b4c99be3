/*
 * Asks the user to redraw the saved unlock pattern and reports RESULT_OK on a match, or
 * RESULT_CANCELED on cancel or too many misses. onCreate sets up the views inherited from
 * BasePatternActivity, hides the right button and restores the failure count. PatternView then
 * calls the listener methods as the user draws. onPatternDetected checks the pattern; on a miss it
 * shows the tries left, marks the pattern wrong and schedules a clear, and onWrongPattern then
 * counts the failure.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternUtils;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;
import com.zalmevel.teams.app.cooperation.custom.patternlock.ViewAccessibilityCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import java.util.List;

public class ConfirmPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener {

    private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";

    /**
     * Number of wrong patterns so far; onSaveInstanceState saves it and onCreate restores it, so
     * recreating the activity does not reset the limit.
     */
    protected int mNumFailedAttempts;

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ConfirmPatternActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.sch_confirm_pattern_title);
        // Up navigation is turned off, so the cancel button is the on-screen way to leave without
        // unlocking.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mMessageText.setText(R.string.sch_pl_draw_pattern_to_unlock);

        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);

        mLeftButton.setText(R.string.sch_pl_cancel);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        mRightButton.setVisibility(View.GONE);

        ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText
                .getText());

        if (savedInstanceState == null) {
            mNumFailedAttempts = 0;
        } else {
            mNumFailedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_FAILED_ATTEMPTS, mNumFailedAttempts);
    }

    @Override
    public void onPatternStart() {
        // A new drag cancels any pending clear of the last wrong pattern and puts the view back
        // into the Correct display mode.
        removeClearPatternRunnable();
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (isPatternCorrect(pattern)) {
            onConfirmed();
        } else {
            // The tries left are computed before onWrongPattern increments the count. The first
            // miss shows 3 and the fourth shows 0, after which the count of 4 exceeds 3 and the
            // screen cancels.
            mMessageText.setText(getResources().getString(R.string.sch_pl_fail_number, 3 - mNumFailedAttempts));
            mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            postClearPatternRunnable();
            ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText
                    .getText());
            onWrongPattern();
        }
    }

    protected boolean isStealthModeEnabled() {
        // Stealth mode is used exactly when the saved pattern-visibility setting is false.
        return !SharedPreferencesUtil.getPatternVisibilitySetting(this);
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternUtils.isPatternCorrect(pattern, this);
    }

    protected void onConfirmed() {
        setResult(RESULT_OK);
        finish();
    }

    protected void onWrongPattern() {
        mNumFailedAttempts++;
        if (mNumFailedAttempts > 3) {
            onCancel();
        }
    }

    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onForgotPassword() {
        onCancel();
    }

    @Override
    protected void clearSomething() {
        // Overrides the base hook by emptying the message text.
        mMessageText.setText("");
    }
}
