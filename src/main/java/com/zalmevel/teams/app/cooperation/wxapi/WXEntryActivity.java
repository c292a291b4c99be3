/*
 * Handles the result the WeChat app sends back after a login or share request. onCreate registers
 * the app with the SDK, hooks a callback into the shared LoginManager and hands the launching
 * intent to handleIntent, which dispatches to onResp. On a successful login, the auth code is
 * exchanged for an access token, and the token and openId then fetch the user info; each request
 * returns asynchronously through the callback. The user info is stored in Constants and announced
 * by two in-package broadcasts before the activity finishes. Each failure shows a toast and
 * finishes.
 */
package com.zalmevel.teams.app.cooperation.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevel.teams.app.cooperation.Constants;
import com.zalmevel.teams.app.cooperation.Module.RequestWxParam;
import com.zalmevel.teams.app.cooperation.Module.WXUserInfoVo;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.SwipeBaseActivity;
import com.zalmevel.teams.app.cooperation.manager.BaseLoginManagerCallBack;
import com.zalmevel.teams.app.cooperation.manager.LoginManager;

public class WXEntryActivity extends SwipeBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    private LoginManager mLoginManager;

    private RequestWxParam mParam;

    /**
     * LoginManager results arrive through this callback, and each handler ignores any result whose
     * callbackId is not this callback's own id, so results for other requesters do nothing here.
     */
    private BaseLoginManagerCallBack callBack = new BaseLoginManagerCallBack() {

        public void getAccessTokenSuccess(long callbackId, String accessToken, String openId) {
            super.getAccessTokenSuccess(callbackId, accessToken, openId);
            if (callbackId != getCallbackId()) {
                return;
            }
            // This is the second step of the chain: the token and openId from the code exchange
            // become the query for the user info endpoint.
            mParam = new RequestWxParam();
            mParam.setUrl("https://api.weixin.qq.com/sns/userinfo");
            mParam.setAccessToken(accessToken);
            mParam.setOpenId(openId);
            // Passing the same callback id routes the user info result back to getWXUserInfo
            // below.
            mLoginManager.getWXUserInfo(callBack.getCallbackId(), mParam);
        };

        public void getWXUserInfo(long callbackId, WXUserInfoVo mWXUserInfo) {
            super.getWXUserInfo(callbackId, mWXUserInfo);
            if (callbackId != getCallbackId()) {
                return;
            }
            if (mWXUserInfo != null) {
                // setPackage limits both broadcasts to receivers inside this app;
                // Constants.mWXUserInfo is assigned before the second one is sent.
                Intent intent = new Intent();
                intent.setAction("APP_LOGIN_BORADCASTRECEIVER");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                Constants.mWXUserInfo = mWXUserInfo;
                Intent intent2 = new Intent();
                intent2.setAction("APP_WX_BROATCASTRECEIVER");
                intent2.setPackage(getPackageName());
                sendBroadcast(intent2);
                finish();
            } else {
                // On missing user info the toast is shown and the activity is finished.
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_wx_get_userinfo_faile),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        public void getAccessTokenFaile(long callbackId) {
            super.getAccessTokenFaile(callbackId);
            if (callbackId != getCallbackId()) {
                return;
            }
            // A failed code exchange ends the flow here, so no user info request is made.
            Toast.makeText(WXEntryActivity.this,
                    getResources().getString(R.string.sch_login_wx_get_token_faile),
                    Toast.LENGTH_SHORT).show();
            finish();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        try {
            mLoginManager = LoginManager.getInstance(WXEntryActivity.this);
            // The callback is registered before handleIntent because handleIntent calls onResp
            // right away, and onResp may start a LoginManager request.
            mLoginManager.regLoginManageCallback(callBack);
            mParam = new RequestWxParam();
            // A false result means the intent was not a valid SDK message, so onResp will never
            // run; without this finish the activity would stay open.
            if (!api.handleIntent(getIntent(), this)) {
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_login_wx_illegal_parameter),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_BAN:
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_login_wx_error), Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_login_wx_denied), Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_login_wx_cancel), Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only a SendAuth response whose state is "eteams_cooperation_login" starts the
                // token exchange, and the activity then stays open until the callback finishes it.
                // With any other state no request is made and nothing finishes here.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp res = (SendAuth.Resp) resp;
                    String code = res.code;
                    Toast.makeText(WXEntryActivity.this, R.string.sch_give_power_success_loagining,
                            Toast.LENGTH_LONG).show();
                    if (res.state.equals("eteams_cooperation_login")) {
                        // exchange the auth code for an access token
                        mParam = new RequestWxParam();
                        mParam.setUrl("https://api.weixin.qq.com/sns/oauth2/access_token");
                        mParam.setAppid("YOUR_WX_APP_ID");
                        mParam.setSecret("YOUR_WX_APP_SECRET");
                        mParam.setCode(code);
                        mParam.setGrant_type("authorization_code");
                        mLoginManager.getAccessToken(callBack.getCallbackId(), mParam);
                    }
                }
                // A share response needs no further work, so it finishes at once.
                if (resp instanceof SendMessageToWX.Resp) {
                    finish();
                }
                break;
            // Send failures, unsupported requests and any unknown code all share one generic
            // toast.
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                Toast.makeText(WXEntryActivity.this,
                        getResources().getString(R.string.sch_login_wx_return), Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later LoginManager results from reaching this destroyed activity's
        // callback. The null check covers the case where getInstance threw in onCreate.
        super.onDestroy();
        if (mLoginManager != null) {
            mLoginManager.unRegLoginManagerCallback(callBack);
        }
    }

}
