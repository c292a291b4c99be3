/*
 * Arms a one-shot alarm for a single schedule reminder. On each start it binds to RemoteService
 * and asks ScheduleClient for the front reminder. It then sets an RTC_WAKEUP alarm aheadSecond
 * seconds before that reminder's first time, carrying the title, content and id to AlarmReceiver.
 * Reminders already due are deleted and the lookup repeats until a future one is found or none is
 * left, at which point the service stops itself. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;

public class LocalOnTimeService extends Service {
    private MyService myService;
    private ServiceConnection conn;
    /**
     * Epoch-millisecond trigger of the armed reminder. This boxed value is assigned before each
     * use.
     */
    private Long time;
    private String title;
    private String content;
    private long id;
    private AlarmManager am;
    private PendingIntent pi;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("LocalService - onBind");
        return myService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("LocalService - onCreate");
        init();
    }

    private void init() {
        if (conn == null)
            conn = new MyServiceConnection();
        myService = new MyService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {// 绑定远程service并设置最近一次日程提醒闹钟
        Intent bindIntent = new Intent();
        bindIntent.setClass(LocalOnTimeService.this, RemoteService.class);
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        System.out.println("LocalService - onStartCommand");
        getAlarmTime();
        return START_STICKY;
    }

    public void getAlarmTime() {
        ScheduleRemind frontAlarm = ScheduleClient.getInstance().getFrontScheduleRemind();
        // With no reminder, or a negative first time, there is nothing to arm, so the service
        // stops and onDestroy unbinds.
        if (frontAlarm == null || frontAlarm.getFirstTime() < 0) {
            stopService(new Intent(this, LocalOnTimeService.class));
        } else {
            Intent intent = new Intent(this, AlarmReceiver.class);
            // The lead time is subtracted in milliseconds. A first time T with aheadSecond 900
            // triggers at T − 900000, fifteen minutes early.
            time = frontAlarm.getFirstTime() - frontAlarm.getAheadSecond() * 1000;
            title = frontAlarm.getTitle();
            content = frontAlarm.getContent();
            id = frontAlarm.getId();
            intent.putExtra("EXTRA_SCHEDULE_TITLE", title);
            intent.putExtra("EXTRA_SCHEDULE_CONTENT", content);
            intent.putExtra("EXTRA_SCHEDULE_ID", id);
            // Records this service's simple name, which OnTimeReceiver matches to start
            // LocalOnTimeService again.
            intent.putExtra("EXTRA_CURRENT_SERVICE", LocalOnTimeService.class.getSimpleName());
            // The request code is (int) id × 2 in int arithmetic, so id 7 gives 14. Each reminder
            // id gets its own PendingIntent, and the cast keeps only the low 32 bits of a larger
            // id.
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            //PendingIntent.FLAG_UPDATE_CURRENT：如果描述的PendingIntent已经存在，则保留它并将其extra数据替换成现在的intent。
            pi = PendingIntent.getBroadcast(this, (int) id * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A reminder whose trigger has passed is deleted instead of fired. The following
            // reminder is then picked at once.
            if (time > System.currentTimeMillis()) {
                // Setting the same PendingIntent again replaces any alarm it already had.
                am.set(AlarmManager.RTC_WAKEUP, time, pi);
            } else {
                ScheduleClient.getInstance().deleteScheduleRemind(id);
                // Each past-due reminder adds one level of recursion before a future reminder, or
                // none, is reached.
                getAlarmTime();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection bound in onStartCommand.
        unbindService(conn);
    }

    private class MyService extends ServiceChat.Stub {
        public String getName() throws RemoteException {
            System.out.println("LocalService - getName");
            return null;
        }
    }

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {// 当与远程Service连接时执行
            System.out.printf("获取连接");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {// 连接断开时重新启动并绑定远程service
            System.out.printf("LocalService - onServiceDisconnected");
            startService(new Intent(LocalOnTimeService.this, RemoteService.class));
            bindService(new Intent(LocalOnTimeService.this, RemoteService.class), conn, Context.BIND_AUTO_CREATE);
        }
    }
}
