/*
 * Turns a reminder broadcast into a notification that opens the schedule's detail screen, then
 * deletes that reminder through ScheduleClient. It then starts again the service named in
 * EXTRA_CURRENT_SERVICE. LocalOnTimeService and RemoteService are started directly, while
 * OnTimeService goes through JobScheduler from Lollipop on. showNormal reads the title, content
 * and id fields, so it must run after they are set at the top of onReceive.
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

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateOpenUtil;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;

public class OnTimeReceiver extends BroadcastReceiver {
    private String title;
    /**
     * Default message, kept when the broadcast carries no content extra.
     */
    private String content = "提醒的时间到啦，快看看你要做的事...";
    private long id;
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        title = intent.getStringExtra("EXTRA_SCHEDULE_TITLE");
        String extraContent = intent.getStringExtra("EXTRA_SCHEDULE_CONTENT");
        if (extraContent != null) {
            content = extraContent;
        }
        // A missing id reads as 0. That value then serves as the request code, the detail intent's
        // id and the id to delete.
        id = intent.getLongExtra("EXTRA_SCHEDULE_ID", 0);
        String serviceName = intent.getStringExtra("EXTRA_CURRENT_SERVICE");
        // Runs before the restart below, so the reminder is already deleted when the restarted
        // service looks up the next one.
        showNormal(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (LocalOnTimeService.class.getSimpleName().equals(serviceName)) {
            intent.setClass(context, LocalOnTimeService.class);
            context.startService(intent);
        } else if (RemoteService.class.getSimpleName().equals(serviceName)) {
            intent.setClass(context, RemoteService.class);
            context.startService(intent);
        } else if (OnTimeService.class.getSimpleName().equals(serviceName)) {
            /**
             * 版本判断。5.0及以上使用JobScheduler开启服务
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Job id 1 is also used by AllDayScheduleReceiver for AllDayScheduleService. A
                // pending job with the same id is replaced.
                JobScheduler scheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Nougat on, the job is one-shot, waits at least 300 ms and requires some
                    // connected network.
                    JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), OnTimeService.class.getName()))
                            .setMinimumLatency(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                    scheduler.schedule(jobInfo);
                } else {
                    // From Lollipop up to Nougat, the job is periodic with a 300 ms interval and
                    // has the same network requirement.
                    JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), OnTimeService.class.getName()))
                            .setPeriodic(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                    scheduler.schedule(jobInfo);
                }
            } else {
                // Below Lollipop, the intent, extras included, is retargeted at AlarmService and
                // started directly.
                intent.setClass(context, AlarmService.class);
                context.startService(intent);
            }
        } else {
            // A missing or unmatched name starts the intent with its component unchanged.
            context.startService(intent);
        }
    }

    private void showNormal(Context context) {
        // Request code (int) id, so each schedule's notification keeps its own detail intent.
        PendingIntent pi = PendingIntent.getActivity(context, (int) id,
                CooperateOpenUtil.getScheduleDetailIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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
        // Removes the reminder just shown, using the same id as the detail intent.
        ScheduleClient.getInstance().deleteScheduleRemind(id);
    }
}
