/*
 * Delivers the note-group list for a sync request. On error code 0 it reads the optional "datas"
 * array, parses it with Gson into NoteGroupData and maps the result through DomainDataMapper. The
 * list then goes to the stored ResultCallback, while other codes go to onError.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNoteGroupsCallbackParser extends CallbackParser {

	@SuppressWarnings("unchecked")
	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if(callback != null && callback instanceof ResultCallback) {
			ResultCallback cb = (ResultCallback) callback;
			if(errorMsg.getErrorCode() == 0) {
				List groups = new ArrayList();
				// Without "datas" the callback still succeeds, with an empty list.
				if (callbackContent.has("datas")) {
					JSONArray jsonArray = callbackContent.getJSONArray("datas");
					// The array is turned back into text because GsonUtil parses from a string.
					ArrayList<NoteGroupData> objs = GsonUtil.getObjects(jsonArray.toString(), NoteGroupData.class);
					groups.addAll(DomainDataMapper.getInstance().transformNoteGroupData(objs));
				}
				cb.onSuccess(groups);
			} else {
				cb.onError(errorMsg);
			}
		} else {
			WLog.e("------- callback 提取错误！ -------");
		}
	}

}
