/*
 * Tracks the current connection state that arrives through the IConnectionStatusListener binder
 * stub and forwards each real change, plus kick-off notices, to one ConnectionStatusListener by
 * posting tasks to MainHandler. onChanged maps a raw code to a ConnectionStatus. onKicked forces
 * KICKED_OFFLINE_BY_OTHER_CLIENT before relaying the login info. Both go through onStatusChange,
 * which drops repeats. The listener field is static, so setting it on any instance replaces it for
 * all instances.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.constants.ConnectionStatus;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;

public class StatusListener extends IConnectionStatusListener.Stub {

    /**
     * Volatile so getConnectionStatus sees the latest value without taking the lock that
     * onStatusChange holds. It starts at DISCONNECTED, so a first DISCONNECTED report counts as
     * unchanged and is not posted.
     */
    private volatile ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;

    private static ConnectionStatusListener sConnectionListener;

    public void setConnectionListener(ConnectionStatusListener connectionListener) {
        sConnectionListener = connectionListener;
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    @Override
    public void onChanged(int status) {
        ConnectionStatus connectionStatus = ConnectionStatus.getConnectionStatusByCode
                (status
                );
        onStatusChange(connectionStatus);
    }

    @Override
    public void onKicked(final ForceLoginInfo forceLoginInfo) {
        onStatusChange(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the task executes, so whichever listener is set at that
                // moment is the one called.
                if (sConnectionListener != null) {
                    sConnectionListener.onKicked(forceLoginInfo);
                }
            }
        });
    }

    /**
     * Synchronized so the compare and the write are one step: two threads reporting the same new
     * status cause only one post.
     */
    public synchronized void onStatusChange(final ConnectionStatus connectionStatus) {
        if (!mConnectionStatus.equals(connectionStatus)) {
            mConnectionStatus = connectionStatus;
            // The posted task reports the status captured here, so each change is delivered
            // in order.
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sConnectionListener != null) {
                        sConnectionListener.onChanged(connectionStatus);
                    }
                }
            });
        }
    }

}
