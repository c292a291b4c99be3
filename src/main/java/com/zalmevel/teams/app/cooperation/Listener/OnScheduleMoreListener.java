/*
 * Callback for a more-options click, passing the view and a type.
 */
package com.zalmevel.teams.app.cooperation.Listener;

import android.view.View;

/**
 * 点击更多的监听器
 */
public interface OnScheduleMoreListener {

    void onScheduleMoreClickListener(View view, int type);
}
