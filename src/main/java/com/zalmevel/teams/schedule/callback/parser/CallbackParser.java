/*
 * Base for parsers of native JSON responses. parse reads the sequence id from "imcbseqid", takes
 * the matching callback out of CallbackHandler and reads the "ret" block into an ErrorMsg for
 * subclasses to act on. getResultMsg also reports certain error codes to the connection status
 * listener as a disconnect. The static accessors fetch both binder listeners from NativeClient on
 * each call.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.IReceiveMessageListener;
import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.constants.ConnectionStatus;
import com.zalmevel.teams.schedule.core.NativeClient;
import com.zalmevel.teams.schedule.domain.ErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackParser {
    /**
     * These three fields are filled by parse and hold meaningful values only after it has run.
     * They keep the values from the last parse on this instance.
     */
    protected long seqId;
    protected Object callback;
    protected ErrorMsg errorMsg;

    public void parse(JSONObject json) throws JSONException, RemoteException {
        seqId = getSeqId(json);
        // The lookup comes before unregistering, so after this line the only reference obtained
        // from the registry is the one held here.
        callback = CallbackHandler.getCallback(seqId);
        CallbackHandler.unregisterCallback(seqId);
        errorMsg = getResultMsg(json);
    }

    protected static long getSeqId(JSONObject json) throws JSONException {
        if (json.has("imcbseqid")) {
            return json.getLong("imcbseqid");
        }
        // Returns 0 when the field is absent; that id is then looked up like any other.
        return 0;
    }

    /**
     * Worked cases: no "ret" gives code -1 and the default message. A ret block {"ret":0} gives 0
     * and an empty message. {"ret":5,"ret_msg":"x"} gives 5 and "x". Code 5 without ret_msg gives
     * CallbackHandler's text for 5, or an empty message if it has none.
     */
    protected static ErrorMsg getResultMsg(JSONObject json) {
        int errCode = -1;
        String reqMsg = "内部解析错误！";
        try {
            if (json.has("ret")) {
                JSONObject ret = json.getJSONObject("ret");
                errCode = ret.getInt("ret");
                // only replaces the default message once the whole "ret" block was read
                String retMsg = "";
                if (errCode != 0) {
                    if (ret.has("ret_msg")) {
                        retMsg = ret.getString("ret_msg");
                    } else {
                        String errReqMsg = CallbackHandler.getErrorMsgFromCode(errCode);
                        if (!TextUtils.isEmpty(errReqMsg)) {
                            retMsg = errReqMsg;
                        }
                    }
                    // Every nonzero code is passed on, but only the codes listed there cause a
                    // status report.
                    onConnectionStatusChanged(errCode);
                }
                reqMsg = retMsg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ErrorMsg(errCode, reqMsg);
    }

    private static void onConnectionStatusChanged(int errorCode) {
        // these error codes report the connection as lost
        switch (errorCode) {
            case 10001:
            case 10002:
            case 10003:
                try {
                    getConnectionStatusListener().onChanged(ConnectionStatus.DISCONNECTED
                            .getValue());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public static IConnectionStatusListener getConnectionStatusListener() {
        return NativeClient.getConnectionStatusListener();
    }

    public static IReceiveMessageListener getReceiveMessageListener() {
        return NativeClient.getReceiveMessageListener();
    }
}
