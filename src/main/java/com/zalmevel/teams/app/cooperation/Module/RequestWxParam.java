/*
 * Carries the values for one request to the WeChat open platform as plain strings, with no checks
 * or defaults; each starts null. Underscore names and camel-case names sit side by side, and each
 * getter and setter follows its field's spelling exactly, so both getGrant_type and getAccessToken
 * exist.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 微信开放平台请求的参数; 名称与接口的字段一致
 */
public class RequestWxParam {
    private String url;
    private String appid;
    private String secret;
    /**
     * In OAuth 2.0 terms this is the one-time authorization code, and grant_type names which kind
     * of token exchange is asked for.
     */
    private String code;
    private String grant_type;
    private String refresh_token;
    private String accessToken;
    private String openId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
