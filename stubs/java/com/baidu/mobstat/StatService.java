/*
 * Stand-in for Baidu Mobile Statistics (an analytics service, not served by any registry): the app
 * reports nothing anywhere, so every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setStartType(boolean autoStart) {
    }

    public static void autoTrace(Context context) {
    }

    public static void recordException(Context context, Throwable throwable) {
    }
}
