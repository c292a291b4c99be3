/*
 * Callback carrying a group's new name together with its index.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnRenameGroupListener {

    void onRenameGroupListener(String groupName,int group);

}
