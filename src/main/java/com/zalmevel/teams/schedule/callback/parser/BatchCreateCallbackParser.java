/*
 * Turns a batch-create response into a call on the ResultCallback registered under the response's
 * sequence id. On code 0 it passes a list of BatchRetData; otherwise it passes the parsed
 * ErrorMsg. A missing callback, or one that is not a ResultCallback, is only logged.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.json.BatchRetData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BatchCreateCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        // Must run first: it fills callback and errorMsg and removes the registration, so a second
        // response with the same id finds no callback.
        super.parse(json);
        if (null != callback && callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            if (errorMsg.getErrorCode() == 0) {
                // With code 0 but no "datas", onSuccess receives an empty list.
                if (json.has("datas")) {
                    // Each element of the "datas" array is deserialised from its JSON text into
                    // BatchRetData.
                    resultCallback.onSuccess(GsonUtil.getObjects(json.getJSONArray
                                                                         ("datas")
                                                                         .toString(),
                            BatchRetData.class));
                } else {
                    resultCallback.onSuccess(new ArrayList<BatchRetData>());
                }
            }else{
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }

}
