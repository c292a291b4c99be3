/*
 * Holds private uid and cid strings; the class declares no accessors for them.
 */
package com.zalmevel.teams.schedule.json;

public class UserData {
    /* Json:{"Uid":string, "Cid":string} */
    private String uid;
    private String cid;
}
