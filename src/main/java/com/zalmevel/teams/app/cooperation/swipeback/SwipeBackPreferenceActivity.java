/*
 * PreferenceActivity that hands swipe-to-close behaviour to a SwipeBackActivityHelper. The helper
 * is created in onCreate and notified again in onPostCreate. Each SwipeBackActivityBase method
 * goes through the helper's layout, so it needs onCreate to have run first.
 */
package com.zalmevel.teams.app.cooperation.swipeback;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

/***支持滑动返回的PreferenceActivity*/
public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackActivityBase {

    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    /*** 页面上找不到控件时从滑动返回的布局中查找*/
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The mHelper null check covers calls made before onCreate assigns the helper.
        if (v == null && mHelper != null) {
            return mHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /*** 执行此函数则会将当前Activity滑出界并finish*/
    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
