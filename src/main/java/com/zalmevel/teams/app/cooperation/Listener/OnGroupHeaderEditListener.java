/*
 * Callbacks for deleting, sorting or renaming a group by index.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnGroupHeaderEditListener {

    void onGroupDelete(int group);

    void onGroupSortListener(int group);

    void onGroupRenameListener(int group);
}
