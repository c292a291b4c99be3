package com.zalmevel.teams.app.cooperation.Listener;

import com.zalmevel.teams.app.cooperation.utils.time.DateTime;

/**
 * 日历日期变化监听器
 */
public interface CalendarCallback {

    /**
     * 当日期发生改变时调用
     *
     * @param dateTime
     */
    void onDateChange(DateTime dateTime);

}
