/*
 * Handles pushed notices for new or changed schedules. A numeric "sid" triggers an asynchronous
 * GetSchedule request keyed by a new sequence id. The ResultCallback registered under that id
 * forwards the loaded Schedule to the listener's onScheduleUpdated.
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

/**
 * 日程远程通知，新增、更新
 */
public class NotifyScheduleUpdatedParser extends CallbackParser {

	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if (callbackContent.has("sid")) {
			final long sid = callbackContent.getLong("sid");
            final long seqId = ScheduleEngine.getInstance().GetSeqId();
            // The engine takes the schedule id as a string, so the long read from the JSON is
            // converted back to text. A non-numeric "sid" has already failed in getLong with
            // JSONException.
            ScheduleEngine.getInstance().GetSchedule(seqId, String.valueOf(sid));
            CallbackHandler.registerCallback(seqId, new ResultCallback<Schedule>() {

                @Override
                public void onSuccess(Schedule result) {
                    try {
                        getReceiveMessageListener().onScheduleUpdated(result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }   
                }

                @Override
                public void onError(ErrorMsg error) {
                }
            });
		}
	}

}
