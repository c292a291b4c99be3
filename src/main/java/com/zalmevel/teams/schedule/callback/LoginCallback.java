/*
 * Login callback that adds optional hooks, empty by default, for a failure that carries
 * ForceLoginInfo and for receiving the user's details.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;

public abstract class LoginCallback extends Callback {
    public void onFail(ErrorMsg errorMsg, ForceLoginInfo forceLoginInfo) {

    }

    public void onUserInfo(OrdinaryUser user) {

    }
}
