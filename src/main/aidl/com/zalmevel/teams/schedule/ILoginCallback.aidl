package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;

interface ILoginCallback {
    void onSuccess();
    void onUserInfo(in OrdinaryUser user);
    void onFail(in ErrorMsg error, in ForceLoginInfo info);
    void onError(in ErrorMsg error);
}
