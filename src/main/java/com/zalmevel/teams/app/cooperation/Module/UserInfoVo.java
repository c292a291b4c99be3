/*
 * Holds the four string fields of a sign-in result as given; each starts null and none is parsed
 * or checked here, so callers must cope with any of them missing.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 第三方登录返回的用户信息 (json 的 result 对象)
 */
public class UserInfoVo {
    private String uid;
    private String cid;
    private String imTicketStr;
    private String username;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getImTicketStr() {
        return imTicketStr;
    }

    public void setImTicketStr(String imTicketStr) {
        this.imTicketStr = imTicketStr;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
