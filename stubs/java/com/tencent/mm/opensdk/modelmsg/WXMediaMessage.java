/*
 * Stand-in for the WeChat OpenSDK (a sign-in and sharing service; the served 6.6.4 and 6.8.0 cannot
 * be created in an Activity field initializer and 6.6.4 fails bytecode verification here): WeChat
 * is installed and its user approves (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What a message carries; only web pages are shared here. */
    public interface IMediaObject {
    }

    public String title;
    public String description;

    /** Nothing is ever sent, so neither the object nor the picture is kept. */
    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public final void setThumbImage(Bitmap image) {
    }
}
