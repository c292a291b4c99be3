/*
 * Runs the app's WeChat sign-in flow: it builds POST requests for the access-token exchange, token
 * refresh, user-profile lookup, the app's own third-party login and the skip-bind account call,
 * and hands each one to HttpRequestUtil with itself as the delegate. Every reply comes back
 * through reciveHttpRespondInfo, which turns the body into a JSONObject and routes it by request
 * type to a matching parse method. The parse methods write tokens and profile fields into
 * SharedPreferences and then notify every registered ILoginManagerCallBack, passing back the id
 * the caller supplied. The shared state is one lazily created instance, an application context and
 * the listener list, so listeners must be registered before a request's reply arrives or they miss
 * it.
 */
package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.Module.RequestWxParam;
import com.zalmevel.teams.app.cooperation.Module.UserInfoVo;
import com.zalmevel.teams.app.cooperation.Module.WXUserInfoVo;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpRequestDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.http.Request_Type;
import com.zalmevel.teams.schedule.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery is a broadcast: each outcome goes to every registered listener, not just to the object
 * that started the request, so listeners tell their own replies apart by the id they passed in.
 */
public class LoginManager implements HttpRequestDelegate {
    /**
     * Filled once by getInstance; the constructor is public, so other instances with their own
     * listener lists can still be created beside it.
     */
    private static LoginManager mLoginManager;
    /**
     * Holds the application context taken from whatever was passed in, so keeping it for the
     * manager's lifetime does not pin an Activity.
     */
    private Context  mContext;
    /**
     * Set in the constructor and never reassigned; the null checks before each loop therefore
     * always pass.
     */
    private List<ILoginManagerCallBack> mCallBackList;

    public LoginManager(Context context) {
        this.mContext = context.getApplicationContext();
        mCallBackList = new ArrayList<ILoginManagerCallBack>();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static LoginManager getInstance(Context context){
        if (mLoginManager == null) {
            // The lock is ScheduleManager's class object rather than this class, so it is shared
            // with any other code that synchronizes on that class.
            synchronized (ScheduleManager.class) {
                if (mLoginManager == null) {// double check
                    mLoginManager = new LoginManager(context);
                }
            }
        }
        return mLoginManager;
    }

    /**
     * Adding the same listener twice means it is notified twice for each reply.
     */
    public void regLoginManageCallback(ILoginManagerCallBack callBack){
        mCallBackList.add(callBack);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once after one call.
     */
    public void unRegLoginManagerCallback(ILoginManagerCallBack callBack){
        mCallBackList.remove(callBack);
    }

    /**
     * 获取微信的accesssToken
     * @param responseId
     * @param requestWx
     */
    public void getAccessToken(long responseId, RequestWxParam requestWx){
        // Exchanges an authorization code for an access token; the reply is handled by
        // parseAccessTokens.
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        // The caller's id is stored as the request id and comes back unchanged in
        // response.requestId, which every callback receives.
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_WX_GETACCESSTOKEN;
        Map<String, String> postData = new HashMap<String, String>();
        // A null requestWx throws on the first getter inside this block, so the request is never
        // sent and no listener hears anything.
        try {
            postData.put("appid",requestWx.getAppid());
            postData.put("secret",requestWx.getSecret());
            postData.put("code",requestWx.getCode());
            postData.put("grant_type",requestWx.getGrant_type());

            requestBase.POSTData = postData;
            // The endpoint comes from the parameter object, not from HTTPRequestKey, unlike the
            // app's own login calls below.
            requestBase.requestURL = requestWx.getUrl();
            HttpRequestUtil.shareInstance().request(requestBase, mContext);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 微信刷新accessToken
     * @param responseId
     * @param requestWx
     */
    public void refreshAccessToken(long responseId, RequestWxParam requestWx){
        // Sends only appid, grant_type and refresh_token; the reply goes to
        // parseRefreshAccessToken, which stores it exactly as a fresh token would be.
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_WX_REFRESHACCESSTOKEN;
        Map<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("appid",requestWx.getAppid());
            postData.put("grant_type",requestWx.getGrant_type());
            postData.put("refresh_token",requestWx.getRefresh_token());

            requestBase.POSTData = postData;
            requestBase.requestURL = requestWx.getUrl();
            HttpRequestUtil.shareInstance().request(requestBase, mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取微信用户信息
     * @param responseId
     * @param requestWx
     */
    public void getWXUserInfo(long responseId, RequestWxParam requestWx){
        // Asks for the profile tied to an access token and open id; the reply is handled by
        // parseWXUserInfo.
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_WX_GETWXUSERINFO;
        Map<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("access_token",requestWx.getAccessToken());
            postData.put("openid",requestWx.getOpenId());
            requestBase.POSTData = postData;
            requestBase.requestURL = requestWx.getUrl();
            HttpRequestUtil.shareInstance().request(requestBase, mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 第三方登录
     * @param responseId
     * @param openId
     * @param nickName
     */
    public void thirdLogin(long responseId,String openId,String nickName){
        // Logs in to the app's own server with the WeChat open id; the reply is handled by
        // parseThirdLogin.
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_WX_THIRDLOGIN;
        Map<String, String> postData = new HashMap<String, String>();
        try {
            // This login sends thirdType "perCooperation", while the skip-bind call sends
            // "appwechat".
            postData.put("thirdType", "perCooperation");
            postData.put("openId", openId);
            postData.put("nickname",nickName);
            requestBase.POSTData = postData;
            // Built from the configurable host plus a fixed path, so changing the host in
            // HTTPRequestKey moves this call too.
            requestBase.requestURL = HTTPRequestKey.getRequestHost() + "appThird/thirdLogin.json";
            HttpRequestUtil.shareInstance().request(requestBase, mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 绑定帐号管理（微信）
     * @param responseId
     * @param nickName
     * @param openId  微信open id
     * @param imei 手机标识
     */
    public void skipBindAccound(long responseId,String nickName,String openId,String imei){
        // Calls the skip-bind endpoint with the device imei; the reply is handled by
        // parseSkipBindAccound.
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_WX_SKIPBINDACCOUND;
        Map<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("nickname",nickName);
            postData.put("openId",openId);
            postData.put("thirdType","appwechat");
            postData.put("imei",imei);
            requestBase.POSTData = postData;
            requestBase.requestURL = HTTPRequestKey.getRequestHost() + "appThird/skipBindAccount.json";
            HttpRequestUtil.shareInstance().request(requestBase, mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every reply to requests built above; a null response is ignored and no
     * listener is told.
     */
    @Override
    public void reciveHttpRespondInfo(BaseResponse response) {
        if (null == response) {
            return;
        }
        String data = response.resultMessage;

        try {
            JSONObject object = null;
            // An empty or null body leaves object null, and each parser then takes its own null
            // path: token parsers do nothing, parseWXUserInfo clears stored tokens, and both login
            // parsers report failure.
            if (!TextUtils.isEmpty(data)) {
                object = new JSONObject(data);
            }
            // Request types not listed here are silently dropped after the body is parsed.
            switch (response.type) {
                case REQUEST_TYPE_WX_GETACCESSTOKEN:
                    parseAccessTokens(object,response.requestId);
                    break;

                case REQUEST_TYPE_WX_REFRESHACCESSTOKEN:
                    parseRefreshAccessToken(object,response.requestId);
                    break;

                case REQUEST_TYPE_WX_THIRDLOGIN:
                    parseThirdLogin(object,response.requestId);
                    break;

                case REQUEST_TYPE_WX_GETWXUSERINFO:
                    parseWXUserInfo(object,response.requestId);
                    break;
                case REQUEST_TYPE_WX_SKIPBINDACCOUND:
                    parseSkipBindAccound(object,response.requestId);
                    break;

            }
        } catch (JSONException e) {
            // Reached only when the body is not valid JSON; the two login calls report failure,
            // while the token and profile calls end without any callback.
            switch (response.type) {
                case REQUEST_TYPE_WX_THIRDLOGIN:
                    parseThirdLogin(null,response.requestId);

                    break;
                case REQUEST_TYPE_WX_SKIPBINDACCOUND:
                    parseSkipBindAccound(null,response.requestId);// 绑定帐号管理（微信）
                    break;
            }
            e.printStackTrace();
            // The toast is shown for every request type that lands here, including those that get
            // no callback.
            Toast.makeText(mContext, "数据格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats a reply as failed unless both access_token and openid are present; optString returns
     * "" for a missing key, so an error body without them takes the failure path.
     */
    private void parseAccessTokens(JSONObject object, long resonseId) {
        if(object!=null){
            try {
                String access_token = object.optString("access_token");
                String openid = object.optString("openid");
                String refresh_token = object.optString("refresh_token");
                long expires_in = object.optLong("expires_in");
                if(TextUtils.isEmpty(access_token)||TextUtils.isEmpty(openid)){
                    // Clears the token, open id, time and expiry; the stored refresh token under
                    // APP_WX_REFRESH_ACCESS_TOKEN_STR is left as it was.
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",0);
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",0);
                    if(mCallBackList!=null){
                        for (ILoginManagerCallBack callBack:mCallBackList){
                            callBack.getAccessTokenFaile(resonseId);
                        }
                    }

                    return;
                }
                // All five values are written before listeners run, so a listener may read them
                // back from SharedPreferences.
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR",access_token);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_REFRESH_ACCESS_TOKEN_STR",refresh_token);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR",openid);
                // Saved in whole seconds: 1,234,567 ms becomes 1,234 s, the same unit optLong
                // reads expires_in as a plain number with no conversion.
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",System.currentTimeMillis()/1000);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",expires_in);

                if(mCallBackList!=null){
                    for (ILoginManagerCallBack callBack:mCallBackList){
                        callBack.getAccessTokenSuccess(resonseId,access_token,openid);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                return;
            }

        }
    }

    /**
     * Same checks, writes and callbacks as parseAccessTokens, so listeners cannot tell a refreshed
     * token from a first one.
     */
    private void parseRefreshAccessToken(JSONObject object, long resonseId) {
        if(object!=null){
            try {
                String access_token = object.optString("access_token");
                String openid = object.optString("openid");
                String refresh_token = object.optString("refresh_token");
                long expires_in = object.optLong("expires_in");
                if(TextUtils.isEmpty(access_token)||TextUtils.isEmpty(openid)){
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",0);
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",0);
                    if(mCallBackList!=null){
                        for (ILoginManagerCallBack callBack:mCallBackList){
                            callBack.getAccessTokenFaile(resonseId);
                        }
                    }
                    return;
                }
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR",access_token);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_REFRESH_ACCESS_TOKEN_STR",refresh_token);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR",openid);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",System.currentTimeMillis()/1000);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",expires_in);

                if(mCallBackList!=null){
                    for (ILoginManagerCallBack callBack:mCallBackList){
                        callBack.getAccessTokenSuccess(resonseId,access_token,openid);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                return;
            }

        }

    }

    /**
     * Unlike the token parsers, a null object here clears stored tokens instead of doing nothing.
     */
    private void parseWXUserInfo(JSONObject object, long resonseId) {
        try {
            if (object!=null){
                // Each profile field is stored only when non-empty, so an empty value keeps
                // whatever was saved earlier.
                WXUserInfoVo userInfoVo = GsonUtil.getObject(object.toString(),WXUserInfoVo.class);
                if(userInfoVo!=null){
                    if(!TextUtils.isEmpty(userInfoVo.getUnionid())){
                        SharedPreferencesUtil.saveData(mContext,"APP_WX_UNIONID",userInfoVo.getUnionid());
                    }
                    if(!TextUtils.isEmpty(userInfoVo.getNickname())){
                        SharedPreferencesUtil.saveData(mContext,"APP_WX_NICK_NAME",userInfoVo.getNickname());

                    }
                    if(!TextUtils.isEmpty(userInfoVo.getHeadimgurl())){
                        SharedPreferencesUtil.saveData(mContext,"APP_WX_HEADURL",userInfoVo.getHeadimgurl());
                    }
                }else{
                    // When Gson yields null the tokens are cleared, yet the loop below still runs
                    // and passes null to getWXUserInfo.
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR","");
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",0);
                    SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",0);
                }
                if(mCallBackList!=null){
                    for (ILoginManagerCallBack callBack:mCallBackList){
                        callBack.getWXUserInfo(resonseId,userInfoVo);
                    }
                }
            }else{
                // No listener is notified on this path.
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_STR","");
                SharedPreferencesUtil.saveData(mContext,"APP_WX_OPEN_ID_STR","");
                SharedPreferencesUtil.saveData(mContext,"APP_WX_ACCESS_TOKEN_TIME",0);
                SharedPreferencesUtil.saveData(mContext,"APP_WX_EXPIRES_IN",0);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * A missing returnCode reads as 0 through optInt and so falls into the error branch.
     */
    private void parseThirdLogin(JSONObject object, long resonseId) {
        try {
            if(object!=null){
                int resultCode = object.optInt("returnCode");
                if(resultCode!=1){
                    JSONObject actionArr = object.optJSONObject("actionMsg");
                    if(actionArr!=null){
                        int code = actionArr.optInt("code");
                        // Only actionMsg.code 0 reaches listeners; any other code, or a missing
                        // actionMsg, ends without a callback.
                        if(code==0){
                            if(mCallBackList!=null){
                                for (ILoginManagerCallBack callBack:mCallBackList){
                                    callBack.thirdAccountReturn(resonseId,code);
                                }
                            }
                        }
                    }

                }else{
                    // A success reply without a result object ends with no callback.
                    JSONObject resultArr = object.optJSONObject("result");
                    if(resultArr!=null){
                        UserInfoVo userInfoVo = GsonUtil.getObject(resultArr.toString(),UserInfoVo.class);
                        // optString turns a JSON null into the text "null", hence that extra
                        // check; top-level imTicketStr, uid and cid override the values Gson read
                        // from result.
                        if (object.has("imTicketStr") && !TextUtils.isEmpty(object.optString("imTicketStr")) && !object.optString("imTicketStr").equals("null")) {
                            userInfoVo.setImTicketStr(object.optString("imTicketStr"));
                        }
                        if (object.has("uid") && !TextUtils.isEmpty(object.optString("uid")) && !object.optString("uid").equals("null")) {
                            userInfoVo.setUid(object.optString("uid"));
                        }
                        if (object.has("cid") && !TextUtils.isEmpty(object.optString("cid")) && !object.optString("cid").equals("null")) {
                            userInfoVo.setCid(object.optString("cid"));
                        }
                        // Uses the schedule package's SharedPreferencesUtil, not the one imported
                        // here; if Gson returned null, the getCid call throws and the catch below
                        // reports failure.
                        com.zalmevel.teams.schedule.util.SharedPreferencesUtil.saveLoginCid(userInfoVo.getCid());
                        if(mCallBackList != null){
                            for (ILoginManagerCallBack callBack:mCallBackList){
                                callBack.thirdAccountReturnUserInfo(resonseId,userInfoVo);
                            }
                        }
                    }
                }
            }else{
                // Reached for an empty body or from the JSONException path in
                // reciveHttpRespondInfo.
                if(mCallBackList!=null){
                    for (ILoginManagerCallBack callBack:mCallBackList){
                        callBack.thirdAccountReturnFaile(resonseId);
                    }
                }

            }
        }catch (Exception e){
            // Any exception while parsing or inside a listener is turned into a failure callback,
            // so listeners before the thrower may get both outcomes.
            e.printStackTrace();
            if(mCallBackList != null){
                for (ILoginManagerCallBack callBack:mCallBackList){
                    callBack.thirdAccountReturnFaile(resonseId);
                }
            }
        }
    }

    /**
     * 绑定帐号管理（微信）
     * @param object
     * @param resonseId
     */
    private void parseSkipBindAccound(JSONObject object, long resonseId) {
        // Mirrors parseThirdLogin, but any non-success reply with an actionMsg is reported as a
        // failure whatever its code, and the cid is not saved.
        try {
            if(object!=null){
                int resultCode = object.optInt("returnCode");
                // A non-success reply without an actionMsg notifies no one.
                if(resultCode!=1){
                    JSONObject actionArr = object.optJSONObject("actionMsg");
                    if(actionArr!=null){
                        if(mCallBackList!=null){
                            for (ILoginManagerCallBack callBack:mCallBackList){
                                callBack.thirdAccountReturnFaile(resonseId);
                            }
                        }
                    }

                }else{
                    // As with login, a missing result object means no listener is told.
                    JSONObject resultArr = object.optJSONObject("result");
                    if(resultArr!=null){
                        UserInfoVo userInfoVo = GsonUtil.getObject(resultArr.toString(),UserInfoVo.class);
                        if (object.has("imTicketStr") && !TextUtils.isEmpty(object.optString("imTicketStr")) && !object.optString("imTicketStr").equals("null")) {
                            userInfoVo.setImTicketStr(object.optString("imTicketStr"));
                        }
                        if (object.has("uid") && !TextUtils.isEmpty(object.optString("uid")) && !object.optString("uid").equals("null")) {
                            userInfoVo.setUid(object.optString("uid"));
                        }
                        if (object.has("cid") && !TextUtils.isEmpty(object.optString("cid")) && !object.optString("cid").equals("null")) {
                            userInfoVo.setCid(object.optString("cid"));
                        }
                        // A null object from Gson throws at the first override that applies, which
                        // the catch below reports as failure; with no override present the null
                        // reaches listeners.
                        if(mCallBackList != null){
                            for (ILoginManagerCallBack callBack:mCallBackList){
                                callBack.thirdAccountReturnUserInfo(resonseId,userInfoVo);
                            }
                        }

                    }
                }
            }else{
                if(mCallBackList!=null){
                    for (ILoginManagerCallBack callBack:mCallBackList){
                        callBack.thirdAccountReturnFaile(resonseId);
                    }
                }
            }
        }catch (Exception e){
            // Errors in skip-bind parsing are logged and reported as a failure.
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
            // Runs after logging, so listeners always hear about a parse error here.
            if(mCallBackList != null){
                for (ILoginManagerCallBack callBack:mCallBackList){
                    callBack.thirdAccountReturnFaile(resonseId);
                }
            }
        }
    }
}
