package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;
interface IScheduleListCallback {
    void onSuccess(in List<Schedule> schedules);
    void onError(in ErrorMsg error);
}
