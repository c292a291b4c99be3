/*
 * Turns connectivity and user-present broadcasts into network-state reports for ScheduleClient. It
 * reports recovery only when the client's status is NETWORK_UNAVAILABLE and a network is both
 * available and connected, passing a type code from getConnectivityStatus; in other cases it
 * reports loss once. The super call, which only logs, runs only on the two recovery paths.
 */
package com.zalmevel.teams.schedule.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.constants.ConnectionStatus;
import com.zalmevel.teams.schedule.util.WLog;

public class ConnectChangeReceiver extends WakefulWeaverReceiver {

    public static final String RECONNECT_ACTION = "action_reconnect";
    public static final String TAG = "ConnectChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager == null ? null : manager
                    .getActiveNetworkInfo();

            WLog.d(TAG,
                    "network "
                            + (networkInfo == null ? "null" : ("isAvailable: "
                                    + networkInfo.isAvailable()
                                    + ", isConnected"
                                    + networkInfo.isConnected())));
            // A network counts as usable only when it is both available and connected; a null
            // NetworkInfo counts as no network.
            boolean isNetworkConnected = networkInfo != null
                    && networkInfo.isAvailable() && networkInfo.isConnected();

            // Read once before branching, so the recovery checks and the loss check all compare
            // against the same snapshot.
            ConnectionStatus status = ScheduleClient.getInstance()
                    .getStatusListener().getConnectionStatus();
            // A connectivity broadcast with no usable network fails this test and is not
            // user-present either, so it falls into the loss branch.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && isNetworkConnected) {
                WLog.d(TAG, ConnectivityManager.CONNECTIVITY_ACTION);
                if (status == ConnectionStatus.NETWORK_UNAVAILABLE) {
                    ScheduleClient.getInstance().onAppNetworkChange(
                            getConnectivityStatus(context));
                    super.onReceive(context, intent);
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                WLog.d(TAG, Intent.ACTION_USER_PRESENT);
                if (status.equals(ConnectionStatus.NETWORK_UNAVAILABLE)
                        && isNetworkConnected) {
                    ScheduleClient.getInstance().onAppNetworkChange(
                            getConnectivityStatus(context));
                    super.onReceive(context, intent);
                }
            } else {
                // No usable network: report it once unless already marked unavailable
                if(status != ConnectionStatus.NETWORK_UNAVAILABLE){
                    // 1L is the same code getConnectivityStatus returns when there is no active
                    // network.
                    ScheduleClient.getInstance().onAppNetworkChange(1L);
                    ScheduleClient.getInstance().getStatusListener().onStatusChange(ConnectionStatus.NETWORK_UNAVAILABLE);
                }
            }
        }
    }

    /**
     * Maps the active network to a code: 3 for Wi-Fi, 2 for mobile, and 1 when there is no
     * manager, no active network, or another type such as Ethernet. For example, an active
     * TYPE_WIFI network returns 3.
     */
    public long getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        long status = 1;
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    status = 3;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    status = 2;
                }
            }
        }
        return status;
    }

}
