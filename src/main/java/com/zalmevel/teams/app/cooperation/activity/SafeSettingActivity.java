/*
 * Shows the gesture-password setting and keeps its on/off flag in shared preferences. initialize
 * reads the flag and sets the switch before bindEvents attaches the listener. Switching on stores
 * the flag and opens pattern setup when no pattern is stored; switching off keeps the flag on and
 * asks for the current pattern, and only a RESULT_OK reply from that confirmation clears it. A
 * separate row opens pattern setup at any time.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

public class SafeSettingActivity extends SwipeBaseActivity {
    /**
     * Mirrors the stored flag; every change to it is written back under the same preference key.
     */
    private boolean needGesturePassword;
    /**
     * Marks replies from the pattern confirmation; onActivityResult ignores all other request
     * codes.
     */
    private static final int REQUEST_CODE_CONFIRM_PATTERN_PWD = 0x101;

    SkinSwitchCompat sb_gesture_password;
    TextView tv_gesture_password;
    RelativeLayout rl_set_password;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SafeSettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_safe_setting);
        sb_gesture_password = (SkinSwitchCompat) findViewById(R.id.sch_sb_gesture_password);
        tv_gesture_password = (TextView) findViewById(R.id.sch_tv_gesture_password);
        rl_set_password = (RelativeLayout) findViewById(R.id.sch_rl_set_password);
        setCustomTitle(R.string.sch_str_security_strategy);
        this.initialize();
        this.bindEvents();
    }

    private void initialize() {
        mContext = this;
        // The switch is restored here before bindEvents attaches its listener, so restoring it
        // cannot start the on/off handling.
        needGesturePassword = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_NEED_GESTURE_PASSWORD");
        sb_gesture_password.applySkin();
        // When the flag is off, the switch and label keep whatever the layout gives them.
        if(needGesturePassword){
            sb_gesture_password.setCheckedNoEvent(true);
            tv_gesture_password.setText(R.string.sch_str_open);
        }
    }

    private void bindEvents() {
        sb_gesture_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                needGesturePassword = b;
                // The flag is saved at once on each toggle, before any setup or confirmation
                // screen opens.
                SharedPreferencesUtil.saveData(mContext, "EXTRA_NEED_GESTURE_PASSWORD", needGesturePassword);
                if(b){
                    tv_gesture_password.setText(R.string.sch_str_open);
                    // An empty stored pattern means none has been set yet, so the user is sent to
                    // create one; an existing pattern is kept.
                    String patternPwdSetting = SharedPreferencesUtil.getPatternPwdSetting(mContext);
                    if(TextUtils.isEmpty(patternPwdSetting)){
                        SetPatternActivity.launch(SafeSettingActivity.this);
                    }
                }else{
                    // Stay enabled until the current pattern is confirmed
                    needGesturePassword = true;
                    SharedPreferencesUtil.saveData(mContext, "EXTRA_NEED_GESTURE_PASSWORD", needGesturePassword);
                    ConfirmPatternActivity.launch(SafeSettingActivity.this, REQUEST_CODE_CONFIRM_PATTERN_PWD);
                }
            }
        });
        rl_set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user replace the pattern whatever the switch state.
                SetPatternActivity.launch(SafeSettingActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the stored flag true, and the switch goes back on.
        if(requestCode == REQUEST_CODE_CONFIRM_PATTERN_PWD && resultCode == RESULT_OK){
            // The switch is already off from the user's tap, so only the label and the flag change
            // here.
            tv_gesture_password.setText(R.string.sch_str_close);
            needGesturePassword = false;
            SharedPreferencesUtil.saveData(mContext, "EXTRA_NEED_GESTURE_PASSWORD", needGesturePassword);
        } else if (requestCode == REQUEST_CODE_CONFIRM_PATTERN_PWD) {
            // Restored through setCheckedNoEvent rather than the listener path, which on a check
            // would save the flag again and could open pattern setup.
            sb_gesture_password.setCheckedNoEvent(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including back, uses the same slide animation as the launch.
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }
}
