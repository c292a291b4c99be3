/*
 * Callbacks for choosing an existing group by index or adding one.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnGroupingFinishListener {

    void onClickGroupListener(int group);

    void onAddGroupListener();
}
