/*
 * Reads the note ids from a delete notice's "nid" array as longs and forwards them to the
 * receive-message listener in one onNoteDeleted call.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNoteDeletedParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (json.has("nid")) {
            JSONArray jsonArray = json.getJSONArray("nid");
            // An empty array gives an empty long[], which is still delivered.
            long[] nids = new long[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                nids[i] = jsonArray.getLong(i);
            }
            getReceiveMessageListener().onNoteDeleted(nids);
        }
    }

}
