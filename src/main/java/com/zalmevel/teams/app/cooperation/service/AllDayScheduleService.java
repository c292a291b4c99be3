/*
 * Keeps the daily all-day reminder alarm in step with the stored settings. Each start binds to
 * RemoteService and then either cancels the alarm and stops the service, or arms a daily repeating
 * RTC_WAKEUP alarm that broadcasts to AllDayScheduleReceiver. The cancel and the set use the same
 * request code 27 and the same receiver component, so one undoes the other. Returning START_STICKY
 * asks the system to recreate the service after it is killed.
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
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import java.util.Calendar;

public class AllDayScheduleService extends Service {
    /**
     * The binder handed to clients in onBind. It is created in init.
     */
    private MyService myService;
    /**
     * A single connection object is reused for every bind, unbind and rebind. init creates it only
     * if none exists yet.
     */
    private ServiceConnection conn;

    /**
     * Boxed epoch-millisecond trigger time of the alarm last armed. It stays null until the first
     * alarm is set.
     */
    private Long time;

    private AlarmManager am;

    private PendingIntent pi;


    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("Service--AllServuce - onBind");
        return myService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("Service--AllServuce - onCreate");
        init();
    }

    private void init() {
        if (conn == null)
            conn = new MyServiceConnection();
        myService = new MyService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {// 绑定远程service并设置全天日程提醒闹钟
        Intent bindIntent = new Intent();
        bindIntent.setClass(AllDayScheduleService.this, RemoteService.class);
        // Runs on every start, so each start binds the same connection again.
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        System.out.println("Service--AllServuce - onStartCommand");
        getAlarmTime();
        return START_STICKY;
    }

    public void getAlarmTime() {
        try {
            // The default comes from a string resource here, the receiver's own fallback is
            // "08:00": the two must agree. Both expect "HH:mm".
            String setTimeStr = SharedPreferencesUtil.getString(this, "DEFAULT_ALL_DAY_AHEAD_TIME", getResources().getString(R.string.sch_all_day_default_time_str));
            int index = SharedPreferencesUtil.getInt(this, "DEFAULT_ALL_DAY_INDEX", 2);
            // An empty time string or index 0 turns the reminder off.
            if (TextUtils.isEmpty(setTimeStr) || index == 0) {
                Log.i("Service--AllServuce", "取消闹钟:");
                Intent i = new Intent(this, AllDayScheduleReceiver.class);
                // Extras are not part of PendingIntent matching. This bare intent with code 27
                // therefore finds the alarm armed below, and cancel removes it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 27, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // Stops this service. onDestroy then unbinds the connection.
                stopService(new Intent(this, AllDayScheduleService.class));
            } else {
                Log.i("Service--AllServuce", "setTimeStr:" + setTimeStr);
                Intent intent = new Intent(this, AllDayScheduleReceiver.class);
                intent.putExtra("EXTRA_SCHEDULE_TITLE", getResources().getString(R.string.sch_message_has_remind));
                intent.putExtra("EXTRA_CURRENT_SERVICE", AllDayScheduleService.class.getSimpleName());
                // This local array hides the time field, so the field is written as this.time
                // below.
                String[] time = setTimeStr.split(":");
                Calendar calendar = Calendar.getInstance();
                // Uses today's date at the chosen time. Started at 09:00 with "08:00", the first
                // trigger is already past, so it is moved to tomorrow instead of firing at once.
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                // Seconds are zeroed so the alarm lands at the minute the receiver checks.
                // Milliseconds keep the current value.
                calendar.set(Calendar.SECOND, 0);
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                this.time = calendar.getTimeInMillis();
                am = (AlarmManager) getSystemService(ALARM_SERVICE);
                //PendingIntent.FLAG_UPDATE_CURRENT：如果描述的PendingIntent已经存在，则保留它并将其extra数据替换成现在的intent。
                pi = PendingIntent.getBroadcast(this, 27, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Repeats every INTERVAL_DAY (24 hours) from the first trigger. Calling again with
                // the same PendingIntent replaces the earlier alarm rather than adding a second
                // one.
                am.setRepeating(AlarmManager.RTC_WAKEUP, this.time, AlarmManager.INTERVAL_DAY, pi);

                if (this.time != 0) {
                    Log.i("Service--AllServuce", "闹钟时间:" + Utilty.getDateTimeAllDisplay(this.time));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection bound in onStartCommand.
        unbindService(conn);
    }

    /**
     * The AIDL stub returned by onBind. Its getName answers null.
     */
    private class MyService extends ServiceChat.Stub {
        public String getName() throws RemoteException {
            System.out.println("Service--AllServuce - getName");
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
            System.out.printf("Service--AllServuce - onServiceDisconnected");
            startService(new Intent(AllDayScheduleService.this, RemoteService.class));
            bindService(new Intent(AllDayScheduleService.this, RemoteService.class),
                    conn, Context.BIND_AUTO_CREATE);
        }
    }
}
