/*
 * Stand-in for the WeChat OpenSDK (a sign-in and sharing service; the served 6.6.4 and 6.8.0 cannot
 * be created in an Activity field initializer and 6.6.4 fails bytecode verification here): WeChat
 * is installed and its user approves (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
