/*
 * Handles a new-note-group notice by requesting the full group under a fresh sequence id. It
 * registers a ResultCallback that forwards the fetched group to the receive-message listener's
 * onNewNoteGroupCreated. A failed fetch is ignored.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.core.ScheduleEngine;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNewNoteGroupParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (json.has("gid")) {
            long gid = json.getLong("gid");
            long newSeqId = ScheduleEngine.getInstance().GetSeqId();
            // The reply to this fetch is matched to the callback registered below by newSeqId.
            ScheduleEngine.getInstance().GetNoteGroup(newSeqId, String.valueOf(gid));
            CallbackHandler.registerCallback(newSeqId, new ResultCallback<NoteGroup>() {

                @Override
                public void onSuccess(NoteGroup noteGroup) {
                    // Catches every Exception, so a failing listener call is printed and not
                    // thrown back into the code that delivers the reply.
                    try {
                        getReceiveMessageListener().onNewNoteGroupCreated(noteGroup);
                    } catch (Exception e) {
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
