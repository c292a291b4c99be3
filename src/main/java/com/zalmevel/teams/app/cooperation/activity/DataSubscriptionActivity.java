/*
 * Lets the user turn a calendar subscription for schedules on or off with a switch. The choice is
 * kept as a boolean preference under "EXTRA_SUBSCRIPTION_SCHEDULE". initialize restores it without
 * firing a listener, and bindEvents reacts to later toggles. Turning the switch on needs calendar
 * read and write permissions. If they are granted, an ACTION_CALENDAR_SUBSCRIPTION broadcast goes
 * to this app's own package; if they are denied, the preference and switch fall back to off and a
 * dialog offers the permission settings. Turning it off sends the same broadcast at once.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import rx.functions.Action1;

public class DataSubscriptionActivity extends SwipeBaseActivity {

    SkinSwitchCompat sb_subscription;
    TextView tv_subscription;

    private boolean isSubscription;
    /**
     * One intent is reused for every broadcast and carries no extras; the new state is written to
     * preferences before each send.
     */
    private Intent mIntent;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DataSubscriptionActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_data_subscription);
        sb_subscription = (SkinSwitchCompat) findViewById(R.id.sch_sb_subscription);
        tv_subscription = (TextView) findViewById(R.id.sch_tv_subscription);
        setCustomTitle(R.string.sch_str_data_subscription);
        initialize();
        bindEvents();
    }

    private void initialize() {
        mContext = this;
        mIntent = new Intent();
        isSubscription = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_SUBSCRIPTION_SCHEDULE");
        sb_subscription.applySkin();
        // Only the on state is applied here; when it is off, the switch and text keep what the
        // layout defines. bindEvents runs after this, so no listener is attached yet.
        if (isSubscription) {
            sb_subscription.setCheckedNoEvent(true);
            tv_subscription.setText(R.string.sch_str_open);
        }
    }

    private void bindEvents() {
        sb_subscription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSubscription = isChecked;
                // The choice is saved before the permission result arrives, so "on" stays stored
                // while the request is pending and is undone only if permission is denied.
                SharedPreferencesUtil.saveData(mContext, "EXTRA_SUBSCRIPTION_SCHEDULE", isSubscription);
                if (isChecked) {
                    mRxPermissions
                            .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        mIntent.setAction("ACTION_CALENDAR_SUBSCRIPTION");
                                        // Setting the package restricts delivery of the broadcast
                                        // to receivers in this app.
                                        mIntent.setPackage(getPackageName());
                                        sendBroadcast(mIntent);
                                        tv_subscription.setText(R.string.sch_str_open);
                                    } else {
                                        // When permission is denied, the saved value and the
                                        // switch go back to off without firing this listener
                                        // again. The dialog's confirm button then calls
                                        // gotoMiuiPermission.
                                        isSubscription = false;
                                        SharedPreferencesUtil.saveData(mContext, "EXTRA_SUBSCRIPTION_SCHEDULE", isSubscription);
                                        sb_subscription.setCheckedNoEvent(false);
                                        Utilty.showConfirmSetDialog(DataSubscriptionActivity.this, R.string.sch_title_alert, R.string.sch_message_open_permission_for_system_calendar, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Utilty.gotoMiuiPermission(DataSubscriptionActivity.this);
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    tv_subscription.setText(R.string.sch_str_close);
                    mIntent.setAction("ACTION_CALENDAR_SUBSCRIPTION");
                    mIntent.setPackage(getPackageName());
                    sendBroadcast(mIntent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, then still reaches the superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

}
