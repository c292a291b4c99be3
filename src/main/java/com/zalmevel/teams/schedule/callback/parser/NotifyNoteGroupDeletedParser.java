/*
 * Forwards a group-delete notice's "gid" and "flag" to onNoteGroupDeleted.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNoteGroupDeletedParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (json.has("gid")) {
            long gid = json.getLong("gid");
            // Required once "gid" is present: a missing "flag" throws JSONException and nothing is
            // delivered.
            long flag = json.getLong("flag");
            getReceiveMessageListener().onNoteGroupDeleted(gid, flag);
        }
    }
}
