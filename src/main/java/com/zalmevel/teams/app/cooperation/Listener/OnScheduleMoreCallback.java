/*
 * Callback reporting a schedule option type with checked and create flags.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnScheduleMoreCallback {

    void onScheduleMoreCallback(int type, boolean isChecked,
                                boolean isCreate);
}
