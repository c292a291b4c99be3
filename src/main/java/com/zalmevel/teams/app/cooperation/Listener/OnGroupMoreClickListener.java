/*
 * Callbacks from a grouped list: child clicks, checkbox changes and deletions keyed by comment id,
 * swipe open and close events, and grouping requests for a group.
 */
package com.zalmevel.teams.app.cooperation.Listener;

import android.view.View;
import android.widget.CompoundButton;

import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;

public interface OnGroupMoreClickListener {

    public void onChildClickListener(View view, int position);

    public void onCheckBoxCheckListener(CompoundButton view, boolean isChecked,
                                        int comment_id);

    public void onDeleteItem(int comment_id);

    public void onSwipeToggleListener(int position, boolean isOpen);

    public void onSwipeClose(int childPosition, int groupPosition);

    public void onDoGroupingListener(int group);

    /**
     * Passes the earlier opened swipe layout together with the one now opening.
     */
    void onSwipeOpen(SwipeDeleteLayout lastSwipeView,
                     SwipeDeleteLayout currentSwipeView);

}
