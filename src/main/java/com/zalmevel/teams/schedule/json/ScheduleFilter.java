/*
 * Plain holder that combines a user, a time range, an id range and a name.
 */
package com.zalmevel.teams.schedule.json;

public class ScheduleFilter {
    public UserData user; // 用户
    public TimeSlot time; // 筛选时间段
    public IDSlot ids;
    public String name; // 筛选日程名称
}
