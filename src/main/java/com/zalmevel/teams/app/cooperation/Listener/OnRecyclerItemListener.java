package com.zalmevel.teams.app.cooperation.Listener;

import android.view.View;

import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;

/**
 * Every callback except onSwipeOpen identifies the item by int position.
 */
public interface OnRecyclerItemListener {
    /**
     * 滑动删除监听器
     *
     * @param position
     */
    void onRemoveItemListener(int position);

    /**
     * 显示左滑或关闭左滑后的监听器
     *
     * @param position
     * @param isSwipeOpen
     */
    void onSwipeListener(int position, boolean isSwipeOpen);

    /**
     * 点击整个项的监听器
     *
     * @param itemView
     * @param position
     */
    void onItemClickListener(View itemView, int position);

    /**
     * 修改时间
     */
    void onModifyScheduleDateListener(int position);

    /**
     * 显示左滑事件
     * @param v
     * @param frontView
     */
    void onSwipeOpen(SwipeDeleteLayout v, SwipeDeleteLayout frontView);

    /**
     * Unlike onSwipeOpen, closing reports two int positions rather than layouts.
     */
    void onSwipeClose(int positon,int lastOpenPosition);
}
