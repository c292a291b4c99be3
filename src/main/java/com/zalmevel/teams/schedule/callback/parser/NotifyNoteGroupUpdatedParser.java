/*
 * Deserialises the "ng" object of a group-update notice into NoteGroupData, maps it to a NoteGroup
 * and passes it to onNoteGroupUpdated. Apart from the base parse, no registered callback is
 * involved.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNoteGroupUpdatedParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        // Without "ng" the notice is dropped and nothing is reported.
        if (json.has("ng")) {
            NoteGroupData noteGroupData = GsonUtil.getObject(json.getJSONObject("ng").toString(),
                    NoteGroupData.class);
            NoteGroup noteGroup = DomainDataMapper.getInstance().transformNoteGroupData
                    (noteGroupData);
            getReceiveMessageListener().onNoteGroupUpdated(noteGroup);
        }
    }

}
