package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;
interface IScheduleCallback {
    void onSuccess(in Schedule schedule);
    void onError(in ErrorMsg error);
}
