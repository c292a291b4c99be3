/*
 * Runs each time the daily all-day alarm broadcast arrives. Once the stored time of day has been
 * reached, it fetches every schedule through ScheduleClient and counts the all-day ones that cover
 * a target day chosen by the stored index. It posts one notification when that count is above
 * zero. Days are compared as integer keys built by the two dateKey overloads. The title and
 * content fields are set in onReceive and in the fetch callback and read later by showNormal.
 * Every branch at the end starts or schedules a service, either directly or through JobScheduler,
 * depending on the extra and the platform level.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives the daily all-day reminder alarm. It posts a count of matching all-day schedules only
 * when the stored reminder time of day has come, and then restarts the service named in the intent.
 */
public class AllDayScheduleReceiver extends BroadcastReceiver {
    /**
     * Loaded from a string resource on each onReceive and used as the notification title.
     */
    private String title;
    /**
     * Holds the default message only until onReceive, which replaces it with the intent extra
     * (possibly null) and then with the formatted count once schedules arrive.
     */
    private String content = "提醒的时间到啦，快看看你要做的事...";
    private NotificationManager manager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("AllDayScheduleService", "onReceive");
        title = context.getResources().getString(R.string.sch_message_has_remind);
        content = intent.getStringExtra("EXTRA_SCHEDULE_CONTENT");
        // The index picks the target day: 1 is today, 2 is tomorrow and 3 is two days ahead. 2 is
        // used when nothing is stored. Any other value leaves day at 0 and content at the extra.
        final int index = SharedPreferencesUtil.getInt(context, "DEFAULT_ALL_DAY_INDEX", 2);
        String setTimeStr = SharedPreferencesUtil.getString(context, "DEFAULT_ALL_DAY_AHEAD_TIME", "08:00");
        if (!TextUtils.isEmpty(setTimeStr)) {
            // Expects "HH:mm". A value without a colon throws ArrayIndexOutOfBoundsException and a
            // non-numeric part throws NumberFormatException, and neither is caught here.
            int setHour = Integer.parseInt(setTimeStr.split(":")[0]);
            int setMinute = Integer.parseInt(setTimeStr.split(":")[1]);
            // Both times are compared below as minutes since midnight. With "08:00" the threshold
            // is 480, so a delivery at 07:59 (479) posts nothing, while any later minute that day
            // passes.
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            Log.i("AllDayScheduleService", "currentHour:" + currentHour);
            Log.i("AllDayScheduleService", "currentMinute:" + currentMinute);
            Log.i("AllDayScheduleService", "setHour:" + setHour);
            Log.i("AllDayScheduleService", "setMinute:" + setMinute);
            // The repeating alarm is inexact, so an 08:00 alarm delivered at 08:01 still posts. The
            // service restart below runs whether or not this matches.
            if (currentHour * 60 + currentMinute >= setHour * 60 + setMinute) {
                // The target day is computed inside the callback, from the clock at the moment the
                // result arrives.
                ScheduleClient.getInstance().getAllSchedule(new ResultCallback<List<Schedule>>() {
                    @Override
                    public void onSuccess(List<Schedule> schedules) {
                        Calendar calendar = Calendar.getInstance();
                        // For an index outside 1–3, day stays 0. Any real date's key is above 0,
                        // so no schedule can match.
                        int day = 0;
                        if (index == 1) {
                            day = dateKey(calendar);
                        } else if (index == 2) {
                            // The calendar rolls over month and year ends.
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            day = dateKey(calendar);
                        } else if (index == 3) {
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            day = dateKey(calendar);
                        }
                        Log.i("AllDayScheduleService", "day:" + day);
                        List<Schedule> scheduleList = new ArrayList<Schedule>();
                        // A null or empty list leaves scheduleList empty, so no notification
                        // follows.
                        if (schedules != null && schedules.size() > 0) {
                            for (int i = 0; i < schedules.size(); i++) {
                                Schedule schedule = schedules.get(i);
                                if (schedule != null && schedule.isAllDay()) {
                                    String start = Utilty.getDateDisplay(schedule.getStartTime());
                                    String end = Utilty.getDateDisplay(schedule.getEndTime());
                                    // Year, month and day of each display date are compared.
                                    int dayStart = dateKey(start);
                                    int dayEnd = dateKey(end);
                                    // Both ends are inclusive. A schedule keyed from ...0305 to
                                    // ...0307 is counted when the target key is ...0305, ...0306
                                    // or ...0307, so a multi-day schedule counts on each of its
                                    // days.
                                    if (day <= dayEnd && day >= dayStart) {
                                        scheduleList.add(schedule);
                                    }
                                }
                            }
                        }
                        // The resource format receives the number of matches. The text depends on
                        // which day was targeted.
                        if (index == 1) {
                            content = String.format(context.getResources().getString(R.string.sch_all_day_schedule_today), scheduleList.size());
                        } else if (index == 2) {
                            content = String.format(context.getResources().getString(R.string.sch_all_day_schedule_tomorrow), scheduleList.size());
                        } else if (index == 3) {
                            content = String.format(context.getResources().getString(R.string.sch_all_day_schedule_next), scheduleList.size());
                        }
                        if (scheduleList.size() > 0) {
                            showNormal(context);
                        }
                    }

                    // A failed fetch posts nothing and leaves content as it was.
                    @Override
                    public void onError(ErrorMsg error) {

                    }
                });
            }
        }

        // Only the AlarmService name takes the JobScheduler path below. Every other value falls
        // through to a plain startService.
        String serviceName = intent.getStringExtra("EXTRA_CURRENT_SERVICE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        /**
         * 版本判断。5.0及以上使用JobScheduler开启服务
         */
        if (AlarmService.class.getSimpleName().equals(serviceName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Job id 1 is also used by OnTimeReceiver for OnTimeService. Scheduling an id that
                // is already pending replaces that job.
                JobScheduler scheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Nougat on, the job runs once, no sooner than 300 ms from now, and only
                    // while some network is connected.
                    JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), AllDayScheduleService.class.getName()))
                            .setMinimumLatency(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                    scheduler.schedule(jobInfo);
                } else {
                    // From Lollipop up to Nougat, the job is periodic with a 300 ms interval and
                    // has the same network requirement.
                    JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), AllDayScheduleService.class.getName()))
                            .setPeriodic(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                    scheduler.schedule(jobInfo);
                }
            } else {
                // Below Lollipop, the received intent, extras included, is retargeted at
                // AllDayScheduleService and started directly.
                intent.setClass(context, AllDayScheduleService.class);
                context.startService(intent);
            }
        } else {
            // Starts the received intent with whatever component it already names.
            context.startService(intent);
        }
    }

    /**
     * Packs a date into one int as yyyymmdd. MONTH is zero-based, hence the +1. Month 3 and day 5
     * add 305 to year×10000, so numeric order matches date order.
     */
    private static int dateKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds the same key from a "year-month-day" string. The trim only strips surrounding
     * whitespace from the day part, so any other text after the day makes parseInt throw.
     */
    private static int dateKey(String date) {
        String[] parts = date.split("-");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100
                + Integer.parseInt(parts[2].trim());
    }

    private void showNormal(Context context) {
        // Tapping the notification opens NCalendarActivity. With request code 0 and the same
        // intent, every notification from here shares one PendingIntent, which FLAG_UPDATE_CURRENT
        // refreshes.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, NCalendarActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and content come from the fields, so the notification shows the latest formatted
        // count. Auto-cancel removes it on tap, and DEFAULT_ALL adds sound, vibration and lights.
        Notification notification = new NotificationCompat.Builder(context)
                .setLargeIcon(CooperateUtility.getLargeIcon(context))
                .setSmallIcon(CooperateUtility.getSmallIcon())
                .setTicker(content)
                .setContentInfo(context.getString(R.string.sch_push_type_schedule_remind))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi)
                .build();
        // The notification id is computed from the current time in milliseconds, rendered as a
        // string.
        manager.notify(Utilty.getNofiticationID(String.valueOf(System.currentTimeMillis())), notification);
    }
}
