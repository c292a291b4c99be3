/*
 * Builds intents that open schedule screens. The two launch methods start an activity directly
 * with a parceled extra and apply the shared in/out transition. getScheduleDetailIntent only
 * returns an intent for the caller to fire.
 */
package com.zalmevel.teams.app.cooperation.eteams.utils;

import android.content.Context;
import android.content.Intent;

import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.ScheduleDetailActivity;
import com.zalmevel.teams.app.cooperation.activity.ScheduleTimeSetActivity;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.eteams.domain.EteamsParam;

public class CooperateOpenUtil {

    /**
     * Does nothing when either argument is null; the parameter travels under
     * CooperateConstants.EXTRA_ETEAMS_PARAM.
     */
    public static void launchScheduleTimeSetActivity(Context context, EteamsParam eteamsParam) {
        if (context == null || eteamsParam == null) {
            return;
        }
        Intent intent = new Intent(context, ScheduleTimeSetActivity.class);
        intent.putExtra(CooperateConstants.EXTRA_ETEAMS_PARAM, eteamsParam);
        context.startActivity(intent);
        Utilty.animateActivityInOut(context);
    }

    public static void launchScheduleDetailActivity(Context context, Schedule schedule) {
        if (context == null || schedule == null) {
            return;
        }
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        // Uses the same literal key as getScheduleDetailIntent, so both paths deliver the schedule
        // the same way.
        intent.putExtra("EXTRA_SCHEDULE_OBJECT",schedule);
        context.startActivity(intent);
        Utilty.animateActivityInOut(context);
    }


    public static Intent getScheduleDetailIntent(Context context, long scheduleId) {
        if (context == null) {
            return null;
        }
        // Looks up the stored schedule; if none exists for this id, the intent falls back to the
        // calendar screen with no extras.
        Schedule mSchedule = ScheduleClient.getInstance().loadScheduleById(scheduleId);

        Intent intent;
        if (mSchedule != null) {
            intent = new Intent(context, ScheduleDetailActivity.class);
            intent.putExtra("EXTRA_SCHEDULE_OBJECT",mSchedule);
        }else{
            intent = new Intent(context, NCalendarActivity.class);
        }
        return intent;
    }
}
