/*
 * Completes a create-schedule request. On code 0 its ResultCallback receives the new "sid" as a
 * long; otherwise it receives the ErrorMsg. Without a usable callback only a log line is written.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateScheduleCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (null != callback && callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            if (errorMsg.getErrorCode() == 0) {
                // On code 0 without "sid", neither onSuccess nor onError is called.
                if (json.has("sid")) {
                    long sid = json.getLong("sid");
                    resultCallback.onSuccess(sid);
                }
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }

}
