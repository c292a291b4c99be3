/*
 * Stand-in for the WeChat OpenSDK (a sign-in and sharing service; the served 6.6.4 and 6.8.0 cannot
 * be created in an Activity field initializer and 6.6.4 fails bytecode verification here): WeChat
 * is installed and its user approves. For a SendAuth.Req the WeChat app asks WeChat's server for a
 * code for the app id and its signed-in user (POST appid, scope, state to
 * open.weixin.qq.com/connect/oauth2/authorize; reply {code} or {errcode}), then opens the app's
 * <package>.wxapi.WXEntryActivity with the answer, whose handleIntent hands a SendAuth.Resp (the
 * code and the request's state; ERR_AUTH_DENIED when the server gave no code) to onResp. Share
 * requests are accepted and nothing is sent.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class WXAPIFactory {

    private static final String AUTHORIZE = "https://open.weixin.qq.com/connect/oauth2/authorize";
    private static final String COMMAND = "command";
    private static final int COMMAND_SENDAUTH = 1;
    private static final String ERR_CODE = "errCode";
    private static final String CODE = "code";
    private static final String STATE = "state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The context is read only when a request is sent (an Activity field initializer calls this). */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            /** Only an intent WeChat opened the entry activity with carries an answer. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(COMMAND, 0) != COMMAND_SENDAUTH) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
                resp.code = intent.getStringExtra(CODE);
                resp.state = intent.getStringExtra(STATE);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    authorize(context.getApplicationContext(), appId, (SendAuth.Req) req);
                }
                return true;
            }
        };
    }

    /** WeChat's part: the user approves, the server issues a code, WeChat opens the app's entry. */
    private static void authorize(final Context app, final String appId, final SendAuth.Req req) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(AUTHORIZE).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "appid=" + URLEncoder.encode(appId, "UTF-8")
                            + "&scope=" + URLEncoder.encode(req.scope, "UTF-8")
                            + "&state=" + URLEncoder.encode(req.state, "UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    code = new JSONObject(body.toString("UTF-8")).optString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Intent answer = new Intent()
                        .setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(COMMAND, COMMAND_SENDAUTH)
                        .putExtra(ERR_CODE, code.isEmpty() ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK)
                        .putExtra(CODE, code)
                        .putExtra(STATE, req.state);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        app.startActivity(answer);
                    }
                });
            }
        }, "wechat").start();
    }
}
