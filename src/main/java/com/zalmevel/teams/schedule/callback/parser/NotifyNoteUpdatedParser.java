/*
 * Handles a pushed note-update notice. When the payload has a "nid", it takes a fresh sequence id
 * from ScheduleEngine and asks the engine for that note. It registers a ResultCallback under the
 * same id, so the fetched Note reaches the receive-message listener's onNoteUpdated. A payload
 * without "nid" does nothing beyond the base parse.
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

public class NotifyNoteUpdatedParser extends CallbackParser {

	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);   
		if (callbackContent.has("nid")) {
			final long nid = callbackContent.getLong("nid");
            // This sequence id ties the GetNote request to the callback registered below, so both
            // calls must use the same value.
            final long seqId = ScheduleEngine.getInstance().GetSeqId();
            ScheduleEngine.getInstance().GetNote(seqId, String.valueOf(nid));
            CallbackHandler.registerCallback(seqId, new ResultCallback<Note>() {

                @Override
                public void onSuccess(Note result) {
                    try {
                        getReceiveMessageListener().onNoteUpdated(result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ErrorMsg error) {
                }
            });
		}
	}
}
