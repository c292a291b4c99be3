/*
 * Callbacks for deleting or opening settings of a note group by position.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnSettingNoteGroupClickListener {

    void onDeleteNoteGroupListener(int position);

    void onSettingNoteGroupClickListener(int position);
}
