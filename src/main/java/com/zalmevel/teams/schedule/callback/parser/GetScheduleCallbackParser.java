/*
 * Completes a get-schedule request: it deserialises "data" into ScheduleData, maps it to a
 * Schedule through DomainDataMapper and passes the Schedule to the registered ResultCallback.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduleCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (null != callback && callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            // The branch depends on whether "data" is present, not on the code. A nonzero code
            // with "data" still calls onSuccess, and code 0 without "data" calls onError with code
            // 0 and an empty message.
            if (json.has("data")) {
                ScheduleData scheduleData = GsonUtil.getObject(json.getJSONObject("data")
                                                                       .toString(),
                        ScheduleData.class);
                Schedule schedule = DomainDataMapper.getInstance().transformScheduleData(scheduleData);
                resultCallback.onSuccess(schedule);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }

}
