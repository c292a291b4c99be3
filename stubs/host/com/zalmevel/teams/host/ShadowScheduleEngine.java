/*
 * Host stand-in (Robolectric shadow) for the native sync engine behind
 * com.zalmevel.teams.schedule.core.ScheduleEngine, whose prebuilt library cannot be had here.
 */
package com.zalmevel.teams.host;

import com.zalmevel.teams.schedule.core.ScheduleEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScheduleEngine.class)
public class ShadowScheduleEngine {

    @Implementation
    protected static void __staticInitializer__() {
    }

    static void reset() {
    }
}
