/*
 * Completes a login request for the LoginCallback registered under the response's sequence id.
 * Code 0 with both "cid" and "uid" reports success, then the user built from them. Code 1103
 * re-registers the same callback and asks ScheduleEngine for a forced login under the same id.
 * Code 1110 reports the other session's details from "infos" when they parse. Any other case goes
 * to onErrorMainThread.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.callback.LoginCallback;
import com.zalmevel.teams.schedule.core.ScheduleEngine;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;
import com.zalmevel.teams.schedule.domain.User;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (null != callback && callback instanceof LoginCallback) {
            LoginCallback loginCallback = (LoginCallback) callback;
            // Reads the ret block a second time instead of using errorMsg. For codes 10001 to
            // 10003 this sends the disconnect report again, after the one super.parse already
            // sent.
            ErrorMsg errMsg = getResultMsg(json);
            // Code 0 with either id missing falls through to the last else and is reported as an
            // error carrying code 0 and an empty message.
            if (errMsg.getErrorCode() == 0 && json.has("cid") && json.has("uid")) {
                String cid = json.getString("cid");
                String uid = json.getString("uid");
                OrdinaryUser accountInfo = new OrdinaryUser();
                accountInfo.setUser(new User(cid, uid));
                // onSuccess is called before onUserInfo.
                loginCallback.onSuccess();
                loginCallback.onUserInfo(accountInfo);
            } else if (errMsg.getErrorCode() == 1103) {
                // retry the same request as a forced login
                CallbackHandler.registerCallback(seqId, loginCallback);
                ScheduleEngine.getInstance().ForceLoginIm(seqId);
            } else if (errMsg.getErrorCode() == 1110){
                // Stays null unless "infos" is present and every field read from it succeeds; when
                // null, the error goes to onErrorMainThread instead of onFail.
                ForceLoginInfo forceInfo = null;
                if(json.has("infos")){
                    // This read is outside the try, so an "infos" that is not an object throws
                    // JSONException out of parse.
                    JSONObject infosJson = json.getJSONObject("infos");
                    try {
                        // only used if every field was read without error
                        ForceLoginInfo parsedInfo = null;
                        // The object from "extends" is the base. client_ip, dev, logintime and
                        // cli_version then overwrite it, each creating the object if none exists
                        // yet.
                        if (infosJson.has("extends")) {
                            parsedInfo = GsonUtil.getObject(infosJson.getString("extends"), ForceLoginInfo.class);
                        }
                        if (infosJson.has("client_ip")) {
                            if (parsedInfo == null) {
                                parsedInfo = new ForceLoginInfo();
                            }
                            parsedInfo.setIp(infosJson.getLong("client_ip"));
                        }
                        if (infosJson.has("dev")) {
                            if (parsedInfo == null) {
                                parsedInfo = new ForceLoginInfo();
                            }
                            parsedInfo.setDev(infosJson.getInt("dev"));
                        }
                        if (infosJson.has("logintime")) {
                            if (parsedInfo == null) {
                                parsedInfo = new ForceLoginInfo();
                            }
                            parsedInfo.setLogin_time(infosJson.getLong("logintime"));
                        }
                        if (infosJson.has("cli_version")) {
                            if (parsedInfo == null) {
                                parsedInfo = new ForceLoginInfo();
                            }
                            parsedInfo.setVersion(infosJson.getString("cli_version"));
                        }
                        forceInfo = parsedInfo;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // An "infos" with none of these fields also leaves this null.
                if(forceInfo != null) {
                    loginCallback.onFail(errMsg, forceInfo);
                }else{
                    loginCallback.onErrorMainThread(errMsg);
                }
            } else {
                loginCallback.onErrorMainThread(errMsg);
            }
        } else {
            WLog.e("------- callback 提取错误！ -------");
        }
    }
}
