/*
 * Contract for activities that a swipe gesture can close, exposing the layout that drives the
 * gesture.
 */
package com.zalmevel.teams.app.cooperation.swipeback;

/*** 滑动返回的基类*/
public interface SwipeBackActivityBase {
    /*** 获取滑动返回的布局*/
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /*** 滑动关闭页面*/
    void scrollToFinishActivity();

}
