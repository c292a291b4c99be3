/*
 * Receives connection status changes and a notice, carrying ForceLoginInfo, when the session is
 * forced out.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.constants.ConnectionStatus;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;

public interface ConnectionStatusListener {
    void onChanged(ConnectionStatus connectionStatus);

    void onKicked(ForceLoginInfo forceLoginInfo);
}
