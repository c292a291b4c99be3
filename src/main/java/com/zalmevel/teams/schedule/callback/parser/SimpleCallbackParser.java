/*
 * Completes requests that return no payload. After the base parse, an error code of 0 calls the
 * stored Callback's onSuccess and any other code passes errorMsg to onError. A missing or
 * differently typed callback is logged instead.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if(callback != null && callback instanceof Callback) {
			Callback cb = (Callback) callback;
			if(errorMsg.getErrorCode() == 0) {
				cb.onSuccess();
			} else {
				cb.onError(errorMsg);
			}
		} else {
			WLog.e("------- callback 提取错误！ -------");
		}
	}

}
