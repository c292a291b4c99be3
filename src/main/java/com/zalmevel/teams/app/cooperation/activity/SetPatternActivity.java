/*
 * Walks the user through drawing a new unlock pattern twice and saves it once both drawings match.
 * A Stage value holds the screen state, and updateStage is the one place that turns it into the
 * message, button texts, enabled flags and grid reset, so every transition goes through it.
 * Pattern callbacks move between the draw and confirm stages, and the buttons go forward, start
 * over or cancel. The first drawing is kept as a string and survives recreation along with the
 * stage.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternUtils;
import com.zalmevel.teams.app.cooperation.custom.patternlock.PatternView;
import com.zalmevel.teams.app.cooperation.custom.patternlock.ViewAccessibilityCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import java.util.List;

/***
 * 设置手势密码：绘制两次相同的图案后保存，供 ConfirmPatternActivity 验证
 */
public class SetPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener {

    private static final String KEY_STAGE = "stage";
    private static final String KEY_PATTERN = "pattern";
    private static final int MIN_PATTERN_SIZE = 4;

    /** What the screen waits for; each stage sets the message, buttons and whether drawing works. */
    private enum Stage {
        /**
         * The arguments are the message, left text, right text, whether the right button works and
         * whether the grid takes input; the last two are opposite in every stage, so the grid is
         * locked exactly when the right button can be pressed.
         */
        Draw(R.string.sch_pl_draw_pattern, R.string.sch_pl_cancel, R.string.sch_pl_continue, false, true),
        DrawTooShort(R.string.sch_pl_pattern_too_short, R.string.sch_pl_redraw, R.string.sch_pl_continue, false, true),
        DrawValid(R.string.sch_pl_pattern_recorded, R.string.sch_pl_redraw, R.string.sch_pl_continue, true, false),
        Confirm(R.string.sch_pl_confirm_pattern, R.string.sch_pl_cancel, R.string.sch_pl_confirm, false, true),
        ConfirmWrong(R.string.sch_pl_confirm_wrong, R.string.sch_pl_cancel, R.string.sch_pl_confirm, false, true),
        ConfirmCorrect(R.string.sch_pl_pattern_confirmed, R.string.sch_pl_cancel, R.string.sch_pl_confirm, true, false);

        final int messageId;
        final int leftText;
        final int rightText;
        final boolean rightEnabled;
        final boolean patternEnabled;

        Stage(int messageId, int leftText, int rightText, boolean rightEnabled, boolean patternEnabled) {
            this.messageId = messageId;
            this.leftText = leftText;
            this.rightText = rightText;
            this.rightEnabled = rightEnabled;
            this.patternEnabled = patternEnabled;
        }
    }

    private Stage mStage;
    /** The first drawing in its saved form, kept until it is confirmed. */
    private String mPattern;

    /**
     * Opens this screen from any activity with the same slide transition pair that finish uses.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SetPatternActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.sch_set_pattern_title);
        mPatternView.setOnPatternListener(this);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClicked();
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClicked();
            }
        });
        if (savedInstanceState == null) {
            updateStage(Stage.Draw);
        } else {
            // The stage comes back as an index into Stage.values(), so the restored number must
            // match the current order of the constants.
            mPattern = savedInstanceState.getString(KEY_PATTERN);
            updateStage(Stage.values()[savedInstanceState.getInt(KEY_STAGE)]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STAGE, mStage.ordinal());
        outState.putString(KEY_PATTERN, mPattern);
    }

    @Override
    public void onPatternStart() {
        // Cancels a pending timed clear so it cannot wipe the new drawing, and moves the grid from
        // wrong display back to normal.
        removeClearPatternRunnable();
        mMessageText.setText("");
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
        switch (mStage) {
            case Draw:
            case DrawTooShort:
                // With MIN_PATTERN_SIZE at 4, a three-cell pattern lands in DrawTooShort, while a
                // four-cell one is kept and moves the screen to DrawValid.
                if (pattern.size() < MIN_PATTERN_SIZE) {
                    updateStage(Stage.DrawTooShort);
                } else {
                    mPattern = PatternUtils.patternToString(pattern);
                    updateStage(Stage.DrawValid);
                }
                break;
            case Confirm:
            case ConfirmWrong:
                // Both drawings are compared in their string form, the same form that is later
                // saved.
                if (PatternUtils.patternToString(pattern).equals(mPattern)) {
                    updateStage(Stage.ConfirmCorrect);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
                break;
            default:
                // Drawing is off in the other stages.
                break;
        }
    }

    private void onLeftButtonClicked() {
        // The left button reads Redraw only in DrawTooShort and DrawValid; there it drops the
        // first drawing and starts over, and in every other stage it cancels.
        if (mStage.leftText == R.string.sch_pl_redraw) {
            mPattern = null;
            mPatternView.clearPattern();
            updateStage(Stage.Draw);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void onRightButtonClicked() {
        // Only these two stages act; in every other stage the right button is disabled.
        if (mStage == Stage.DrawValid) {
            updateStage(Stage.Confirm);
        } else if (mStage == Stage.ConfirmCorrect) {
            // Saves the string form of the confirmed pattern under the shared pattern-password
            // key.
            SharedPreferencesUtil.saveData(this, SharedPreferencesUtil.KEY_PATTERN_PWD, mPattern);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void updateStage(Stage stage) {
        mStage = stage;
        if (stage == Stage.DrawTooShort) {
            // DrawTooShort's message is a format string filled with the minimum size, 4.
            mMessageText.setText(getString(stage.messageId, MIN_PATTERN_SIZE));
        } else {
            mMessageText.setText(stage.messageId);
        }
        mLeftButton.setText(stage.leftText);
        mRightButton.setText(stage.rightText);
        mRightButton.setEnabled(stage.rightEnabled);
        mPatternView.setInputEnabled(stage.patternEnabled);

        switch (stage) {
            case Draw:
            case Confirm:
                // Clearing on entry gives the confirm pass a blank grid after the first drawing.
                mPatternView.clearPattern();
                break;
            case DrawTooShort:
            case ConfirmWrong:
                // The wrong drawing stays shown in wrong mode for 2 seconds, then the base class
                // clears it while the stage stays the same.
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            default:
                break;
        }
        // Announces the new message so screen reader users hear each stage change.
        ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText.getText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }
}
