/*
 * Plain holder for a start and an end long, both zero initially.
 */
package com.zalmevel.teams.schedule.json;

/**
 * IDSlot筛选条件数据类
 */
public class IDSlot {

    public long start;
    public long end;
}
