/*
 * Plain holder for a flag plus start and end longs, all zero initially.
 */
package com.zalmevel.teams.schedule.json;

/**
 * TimeSlot筛选条件数据类
 */
public class TimeSlot {

    public int flag;
    public long start;
    public long end;
}
