/*
 * Handles a new-schedule notice by requesting the full schedule under a fresh sequence id. It
 * registers a ResultCallback that forwards the fetched schedule to the receive-message listener's
 * onNewScheduleCreated. A failed fetch is ignored.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.core.ScheduleEngine;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNewScheduleParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        // "user" must be present for anything to happen, though its value is never read.
        if (json.has("sid") && json.has("user")) {
            long sid = json.getLong("sid");
            long newSeqId = ScheduleEngine.getInstance().GetSeqId();
            // The reply to this fetch is matched to the callback registered below by newSeqId.
            ScheduleEngine.getInstance().GetSchedule(newSeqId, String.valueOf(sid));
            CallbackHandler.registerCallback(newSeqId, new ResultCallback<Schedule>() {

                @Override
                public void onSuccess(Schedule schedule) {
                    try {
                        getReceiveMessageListener().onNewScheduleCreated(schedule);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ErrorMsg errMsg) {

                }
            });
        }
    }
}
