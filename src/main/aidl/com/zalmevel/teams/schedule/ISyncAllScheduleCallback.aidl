package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.ipc.result.SyncAllScheduleResult;
interface ISyncAllScheduleCallback {
    void onSuccess(in SyncAllScheduleResult result);
    void onError(in ErrorMsg error);
}
