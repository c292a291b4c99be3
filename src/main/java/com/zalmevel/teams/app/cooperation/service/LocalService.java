/*
 * Binds to RemoteService on each start, reads the front schedule reminder from ScheduleClient, and
 * arms a one-shot RTC_WAKEUP alarm. The alarm broadcasts the reminder's title, content and id to
 * AlarmReceiver aheadSecond seconds before its first time. Past-due reminders are deleted and the
 * lookup repeats. With none left, the service stops itself. The steps match LocalOnTimeService
 * except for the service name written into the intent.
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

public class LocalService extends Service {
	private MyService myService;
	private ServiceConnection conn;

	/**
	 * Epoch-millisecond trigger of the reminder being armed.
	 */
	private Long time;

    private String title;

    private String content;

    /**
     * Id of the reminder last read. It also feeds the PendingIntent request code and the deletion
     * of a past-due reminder.
     */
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
		bindIntent.setClass(LocalService.this, RemoteService.class);
		// Binds on every start with the same connection object.
		bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
		System.out.println("LocalService - onStartCommand");
        getAlarmTime();
		return START_STICKY;
	}

    public void getAlarmTime() {
        ScheduleRemind frontAlarm = ScheduleClient.getInstance().getFrontScheduleRemind();
        // A null reminder or a negative first time leaves nothing to arm, so the service stops
        // itself.
        if (frontAlarm == null || frontAlarm.getFirstTime() < 0) {
            stopService(new Intent(this, LocalService.class));
        } else {
            Intent intent = new Intent(this, AlarmReceiver.class);
            // For example, aheadSecond 600 sets the alarm ten minutes before the first time.
            time = frontAlarm.getFirstTime() - frontAlarm.getAheadSecond() * 1000;
            title = frontAlarm.getTitle();
            content = frontAlarm.getContent();
            id = frontAlarm.getId();

            intent.putExtra("EXTRA_SCHEDULE_TITLE", title);
            intent.putExtra("EXTRA_SCHEDULE_CONTENT", content);
            intent.putExtra("EXTRA_SCHEDULE_ID", id);
            // Carries this class's simple name for the receiver that handles the broadcast.
            intent.putExtra("EXTRA_CURRENT_SERVICE", LocalService.class.getSimpleName());

            // The request code is (int) id × 2, as in LocalOnTimeService, with the same
            // AlarmReceiver component. For one id, both services share a PendingIntent, so the
            // later call replaces the extras and the alarm time.
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            //PendingIntent.FLAG_UPDATE_CURRENT：如果描述的PendingIntent已经存在，则保留它并将其extra数据替换成现在的intent。
            pi = PendingIntent.getBroadcast(this, (int)id*2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A past-due reminder is deleted without an alarm, and the following one is then
            // considered in its place.
            if (time > System.currentTimeMillis()) {
                am.set(AlarmManager.RTC_WAKEUP, time, pi);
            } else {
                ScheduleClient.getInstance().deleteScheduleRemind(id);
                // Recurses once per past-due reminder until a future one is found or the lookup
                // returns none.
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
			startService(new Intent(LocalService.this, RemoteService.class));
			bindService(new Intent(LocalService.this, RemoteService.class),
                    conn, Context.BIND_AUTO_CREATE);
		}
	}
}
