/*
 * Completes a get-note request: it deserialises "data" into NoteData, maps it to a Note through
 * DomainDataMapper and passes the Note to the registered ResultCallback.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoteCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (null != callback && callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            // Success depends on whether "data" is present, not on the code. A response with
            // "data" and a nonzero code still reaches onSuccess. One without "data" and with code
            // 0 reaches onError carrying code 0 and an empty message.
            if (json.has("data")) {
                NoteData noteData = GsonUtil.getObject(json.getJSONObject("data").toString(),
                        NoteData.class);
                Note note = DomainDataMapper.getInstance().transformNoteData(noteData);
                resultCallback.onSuccess(note);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }

}
