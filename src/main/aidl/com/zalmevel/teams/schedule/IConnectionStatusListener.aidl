package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ForceLoginInfo;

interface IConnectionStatusListener {
    void onChanged(int status);
    void onKicked(in ForceLoginInfo info);
}
