package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.json.BatchRetData;
interface IBatchCreateCallback {
    void onSuccess(in List<BatchRetData> result);
    void onError(in ErrorMsg error);
}
