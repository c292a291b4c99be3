/*
 * Handles a new-note notice by requesting the full note under a fresh sequence id. It registers a
 * ResultCallback that forwards the fetched note to the receive-message listener's
 * onNewNoteCreated. A failed fetch is ignored.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.core.ScheduleEngine;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNewNoteParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (json.has("nid")) {
            long nid = json.getLong("nid");
            long newSeqId = ScheduleEngine.getInstance().GetSeqId();
            // The reply to this fetch is matched to the callback registered below by newSeqId.
            ScheduleEngine.getInstance().GetNote(newSeqId, String.valueOf(nid));
            CallbackHandler.registerCallback(newSeqId, new ResultCallback<Note>() {

                @Override
                public void onSuccess(Note note) {
                    // Only a RemoteException is caught here; other exceptions from the listener
                    // call propagate.
                    try {
                        getReceiveMessageListener().onNewNoteCreated(note);
                    } catch (RemoteException e) {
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
