package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;

interface IIdCallback {
    void onSuccess(long id);
    void onError(in ErrorMsg error);
}
