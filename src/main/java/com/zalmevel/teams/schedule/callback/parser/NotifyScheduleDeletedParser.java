/*
 * Copies a deletion notice's "sid" array into a long[] and passes it to the listener's
 * onScheduleDeleted. A payload without "sid" is ignored after the base parse.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyScheduleDeletedParser extends CallbackParser {

	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if (callbackContent.has("sid")) {
			JSONArray sids = callbackContent.getJSONArray("sid");
			long[] ids = new long[sids.length()];
			for (int i = 0; i < sids.length(); i++) {
				// getLong throws JSONException on an element it cannot read as a number, so one
				// bad entry aborts the whole notice.
				ids[i] = sids.getLong(i);
			}
			getReceiveMessageListener().onScheduleDeleted(ids);
		}
	}

}
