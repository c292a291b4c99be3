package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the device calendar: any change to its events posts a message to the handler, which
 * reads the events again.
 */
public class CalendarObserver extends ContentObserver {

    public static final int MSG_CALENDAR_CHANGED = 1;

    private final Handler mHandler;

    public CalendarObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // a burst of changes (a sync) is read once
        mHandler.removeMessages(MSG_CALENDAR_CHANGED);
        mHandler.sendEmptyMessage(MSG_CALENDAR_CHANGED);
    }
}
