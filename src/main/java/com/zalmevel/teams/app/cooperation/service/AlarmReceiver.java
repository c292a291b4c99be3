/*
 * Handles a reminder broadcast by reading the title, content and schedule id from the intent
 * extras and posting a notification that opens the schedule detail screen. It then hands the same
 * intent on according to EXTRA_CURRENT_SERVICE. LocalService and RemoteService are started
 * directly. For AlarmService, API 21 and later schedule job 1 through JobScheduler, while older
 * versions start it as a service. Any other or missing service name leads to startService with the
 * intent as received, changed only in its flags.
 */
package com.zalmevel.teams.app.cooperation.service;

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

public class AlarmReceiver extends BroadcastReceiver {
    private long id;
    private String title;
    /**
     * Text used when the intent carries no content extra.
     */
    private String content = "提醒的时间到啦，快看看你要做的事...";

    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent data) {
        title = data.getStringExtra("EXTRA_SCHEDULE_TITLE");
        // This overwrites the default text, which is kept when the extra is absent.
        String extraContent = data.getStringExtra("EXTRA_SCHEDULE_CONTENT");
        if (extraContent != null) {
            content = extraContent;
        }
        // Defaults to 0 when the extra is missing; showNormal uses it both for the detail intent
        // and as the pending intent's request code.
        id = data.getLongExtra("EXTRA_SCHEDULE_ID", 0L);
        String serviceName = data.getStringExtra("EXTRA_CURRENT_SERVICE");

        showNormal(context);

        // setFlags replaces any flags already on the intent with just FLAG_ACTIVITY_NEW_TASK
        // before it is forwarded.
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (LocalService.class.getSimpleName().equals(serviceName)) {
            data.setClass(context, LocalService.class);
            context.startService(data);

        } else if (RemoteService.class.getSimpleName().equals(serviceName)) {
            data.setClass(context, RemoteService.class);
            context.startService(data);

        } else if (AlarmService.class.getSimpleName().equals(serviceName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo job;
                // On N and later the job runs once after at least 300 ms; below N it is periodic
                // with a 300 ms interval. Both need some network connection, and scheduling id 1
                // again replaces any pending job with that id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ComponentName componentName = new ComponentName(context.getPackageName(),
                            AlarmService.class.getName());
                    job = new JobInfo.Builder(1, componentName)
                            .setMinimumLatency(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();

                } else {
                    ComponentName componentName = new ComponentName(context.getPackageName(),
                            AlarmService.class.getName());
                    job = new JobInfo.Builder(1, componentName)
                            .setPeriodic(300L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                }

                scheduler.schedule(job);

            } else {
                data.setClass(context, AlarmService.class);
                context.startService(data);
            }

        } else {
            context.startService(data);
        }
    }

    /**
     * Must run after onReceive has set title, content and id. Using (int) id as the request code,
     * which keeps its low 32 bits, gives one pending intent per schedule id, and
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private void showNormal(Context context) {
        // 实例化意图
        Intent intent = CooperateOpenUtil.getScheduleDetailIntent(context, id);
        // 通知通过延迟意图传递，你可以暂停这个意图直到用户选择通知(这里指的就是点击)
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, "NOTIFICATION_CHANNEL_DEFAULT");

        // setDefaults(-1) equals Notification.DEFAULT_ALL, turning on the default sound, vibration
        // and lights; setAutoCancel removes the notification once it is tapped.
        builder.setLargeIcon(CooperateUtility.getLargeIcon(context))
                .setSmallIcon(CooperateUtility.getSmallIcon())
                .setTicker(content)
                .setContentInfo(context.getString(R.string.sch_push_type_schedule_remind))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true).setDefaults(-1)
                .setContentIntent(pendingIntent);
        // The notification id is derived from the current time in milliseconds as a string, not
        // from the schedule id.
        manager.notify(Utilty.getNofiticationID(String.valueOf(System.currentTimeMillis())),
                builder.build());
    }

}
