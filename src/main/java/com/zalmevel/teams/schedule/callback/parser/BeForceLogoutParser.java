/*
 * Builds a ForceLoginInfo from a forced-logout notice and passes it to the connection status
 * listener's onKicked. It skips the base parse, so no callback is looked up or removed and no ret
 * block is read.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.json.JSONObject;

public class BeForceLogoutParser extends CallbackParser {

    @Override
    public void parse(JSONObject json){

        // Stays null when none of the fields is present, and onKicked is then called with null.
        ForceLoginInfo forceInfo = null;
        // Starts from the object parsed from "extends", then overwrites it with the top-level ip,
        // dev, login_time and cli_version, creating the object on demand. Any failure is printed
        // and keeps what was built so far, so a half-filled object can still be sent.
        try {
            if (json.has("extends")) {
                forceInfo = GsonUtil.getObject(json.getString("extends"), ForceLoginInfo.class);
            }
            if (json.has("ip")) {
                if (forceInfo == null) {
                    forceInfo = new ForceLoginInfo();
                }
                forceInfo.setIp(json.getLong("ip"));
            }
            if (json.has("dev")) {
                if (forceInfo == null) {
                    forceInfo = new ForceLoginInfo();
                }
                forceInfo.setDev(json.getInt("dev"));
            }
            if (json.has("login_time")) {
                if (forceInfo == null) {
                    forceInfo = new ForceLoginInfo();
                }
                forceInfo.setLogin_time(json.getLong("login_time"));
            }
            if (json.has("cli_version")) {
                if (forceInfo == null) {
                    forceInfo = new ForceLoginInfo();
                }
                forceInfo.setVersion(json.getString("cli_version"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A RemoteException from the binder call is printed and dropped.
        if (null != getConnectionStatusListener()) {
            try {
                getConnectionStatusListener().onKicked(forceInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
