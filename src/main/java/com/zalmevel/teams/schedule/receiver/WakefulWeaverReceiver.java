/*
 * Broadcast receiver whose onReceive only logs the intent's "msg" extra and a fixed line;
 * ConnectChangeReceiver calls it after reporting a recovered network.
 */
package com.zalmevel.teams.schedule.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalmevel.teams.schedule.util.WLog;

public class WakefulWeaverReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "WakefulWeaverReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        WLog.i(TAG, "onReceive:" + msg);
        WLog.i(TAG, "startWakefulService");
    }
}
