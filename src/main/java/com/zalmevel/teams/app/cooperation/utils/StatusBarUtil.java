/*
 * Makes the activity draw under the status bar and then shifts top views down by the status bar
 * height. immersive sets the window flags, and darkMode turns the bar's icons dark from Android
 * 6.0. setPaddingSmart or setMargin then give the topmost view room, using the height from
 * getStatusBarHeight.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: 内容画到状态栏下面, 顶部的视图再让出状态栏的高度
 */
public class StatusBarUtil {

    /**
     * 状态栏透明, 内容从屏幕顶端开始
     */
    public static void immersive(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would lay its own tint over the colour set below.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // Existing flags are kept. LAYOUT_FULLSCREEN lays content under the bar, and
            // LAYOUT_STABLE keeps the insets fixed when bars show or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Before Lollipop there is no status bar colour, only the translucent flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏文字与图标改为深色 (浅色背景时用), 6.0 起才有
     */
    public static void darkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system does not define the dimension.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 顶部内边距加上状态栏高度; 固定高度的视图同时加高, 内容不被挤压
     */
    public static void setPaddingSmart(Context context, View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows: MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
        // skipped. Example: 168 px plus a 72 px bar gives 240. Each call adds the height again, so
        // call it once per view.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 顶部外边距加上状态栏高度
     */
    public static void setMargin(Context context, View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose layout params have no margins are left unchanged.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += getStatusBarHeight(context);
            view.setLayoutParams(lp);
        }
    }
}
