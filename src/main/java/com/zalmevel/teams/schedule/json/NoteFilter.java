/*
 * Groups a TimeSlot, an IDSlot and a gid into one filter object.
 */
package com.zalmevel.teams.schedule.json;

/**
 * NoteFilter筛选条件数据类
 */
public class NoteFilter {

    public TimeSlot time;
    public IDSlot ids;
    public long gid;
}
