/*
 * Binder stub that implements the connection-status callbacks with empty bodies, so a status
 * change or kick notice sent to it is simply dropped.
 */
package com.zalmevel.teams.schedule.listener;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;

public class FakeConnectStatusListener extends IConnectionStatusListener.Stub {

    @Override
    public void onChanged(int status) throws RemoteException {

    }

    @Override
    public void onKicked(ForceLoginInfo info) throws RemoteException {

    }
}
