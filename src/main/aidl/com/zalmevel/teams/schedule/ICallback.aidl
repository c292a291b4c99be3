package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;

interface ICallback {
    void onSuccess();
    void onError(in ErrorMsg error);
}
