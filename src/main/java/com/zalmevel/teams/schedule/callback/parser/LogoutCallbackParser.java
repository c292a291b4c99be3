/*
 * Turns a successful logout response into a LOGOUT status on the connection status listener. It
 * skips the base parse, so no registered callback is looked up or removed.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.constants.ConnectionStatus;

import org.json.JSONObject;

public class LogoutCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) {
        // A nonzero code or a missing ret block produces no report.
        if (getResultMsg(json).getErrorCode() == 0) {
            if (null != getConnectionStatusListener()) {
                try {
                    getConnectionStatusListener().onChanged(ConnectionStatus.LOGOUT.getValue());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
