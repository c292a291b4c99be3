/*
 * Completes a get-note-group request: it deserialises "data" into NoteGroupData, maps it to a
 * NoteGroup through DomainDataMapper and passes the NoteGroup to the registered ResultCallback.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoteGroupCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (null != callback && callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            // The branch depends on whether "data" is present, not on the code. A nonzero code
            // with "data" still calls onSuccess, and code 0 without "data" calls onError with code
            // 0 and an empty message.
            if (json.has("data")) {
                NoteGroupData noteGroupData = GsonUtil.getObject(json.getJSONObject("data")
                                                                          .toString(),
                        NoteGroupData.class);
                NoteGroup noteGroup = DomainDataMapper.getInstance().transformNoteGroupData
                        (noteGroupData);
                resultCallback.onSuccess(noteGroup);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }

}
