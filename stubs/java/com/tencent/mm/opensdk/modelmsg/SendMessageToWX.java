/*
 * Stand-in for the WeChat OpenSDK (a sign-in and sharing service; the served 6.6.4 and 6.8.0 cannot
 * be created in an Activity field initializer and 6.6.4 fails bytecode verification here): WeChat
 * is installed and its user approves (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
