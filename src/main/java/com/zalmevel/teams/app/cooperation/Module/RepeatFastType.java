/*
 * Enumerates repeat presets from daily to yearly, plus a custom choice.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 重复的时间操作
 */
public enum RepeatFastType {
    everyday, everyweek, everytwoweek, everymonth, everyyear, custom
}
