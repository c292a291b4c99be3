/*
 * Arms or clears an exact wake-up alarm for the earliest pending schedule reminder, and runs as a
 * scheduled job. onStartJob hands the job parameters to a main-thread handler. The handler marks
 * the job finished with a reschedule request and then calls getAlarmTime. getAlarmTime reads the
 * front reminder from ScheduleClient and builds a broadcast to OnTimeReceiver that carries the
 * reminder's title, content and id. It then looks up the schedule asynchronously to decide whether
 * to set, cancel or delete. The reminder fields are instance state that the lookup callback reads
 * after getAlarmTime has returned.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OnTimeService extends JobService {
    private AlarmManager onTimeAm;
    private PendingIntent onTimePi;
    private Long time;
    private String title;
    private String content;
    private long id;
    private ScheduleClient mScheduleClient;

    /**
     * The handler is built with the service, so it uses the main thread's looper and handleMessage
     * runs on the main thread.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            JobParameters jobParameters=(JobParameters)message.obj;
            // Passing true asks JobScheduler to run the job again later, so the alarm is
            // re-evaluated on each run.
            jobFinished(jobParameters,true);
            Log.i("Service--OnTimeService", "handleMessage");
            getAlarmTime();
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        System.out.println("Service--OnTimeService - onStartJob");
        Log.i("Service--OnTimeService", "onStartJob");
        Message message=Message.obtain();
        message.obj=jobParameters;
        handler.sendMessage(message);
        // Returning true tells the system the work goes on after this method returns; the queued
        // message carries the parameters needed to finish it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        System.out.println("Service--OnTimeService - onStopJob");
        Log.i("Service--OnTimeService", "onStopJob");
        // Dropping the queued messages keeps getAlarmTime from running after the system has
        // stopped the job; returning false asks for no reschedule from this stop.
        handler.removeCallbacksAndMessages(null);
        return false;
    }
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Service--OnTimeService - onStartCommand");
        Log.i("Service--OnTimeService", "onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed while started
        // through startService.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    public void getAlarmTime(){
        mScheduleClient = ScheduleClient.getInstance();
        ScheduleRemind scheduleRemind = ScheduleClient.getInstance().getFrontScheduleRemind();
        // A null reminder or a negative first time leaves nothing to arm, so the else branch stops
        // this service instead.
        if(null!=scheduleRemind&&scheduleRemind.getFirstTime()>=0) {
            Intent onTimeIntent = new Intent(this, OnTimeReceiver.class);
            time = scheduleRemind.getFirstTime();
            Log.i("Service--OnTimeService", "getFrontScheduleRemind:" + "---" + "triggerTime:" + Utilty.getDateTimeAllDisplay(time));
            title = scheduleRemind.getTitle();
            content = scheduleRemind.getContent();
            id = scheduleRemind.getId();
            onTimeIntent.putExtra("EXTRA_SCHEDULE_TITLE", title); //设置要提醒的Title
            onTimeIntent.putExtra("EXTRA_SCHEDULE_CONTENT", content);//设置要提醒的Content
            onTimeIntent.putExtra("EXTRA_SCHEDULE_ID", id);//设置要提醒的ID
            onTimeIntent.putExtra("EXTRA_CURRENT_SERVICE", AlarmService.class.getSimpleName());//设置当前Service
            onTimeAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 为（点击执行的）Intent增加广播
            onTimePi = PendingIntent.getBroadcast(this, (int)id*2+1, onTimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            System.out.println("---" + Utilty.getDateTimeDisplay(time));
            mScheduleClient.getScheduleById(id, new ResultCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule schedule) {
                    if (null != schedule) {
                        ScheduleRepeatParam scheduleRepeatParam = schedule.getRepeatParam();
                        // Schedules whose repeat param reports isEveryTime are left untouched; a
                        // missing repeat param counts as not repeating.
                        if (null == scheduleRepeatParam || !scheduleRepeatParam.isEveryTime()) {
                            // The callback reads the field time as it stands when the lookup
                            // completes, not a copy taken here.
                            if(time>System.currentTimeMillis()) {
                                // An exact alarm is set only for a non-all-day schedule whose
                                // on-time remind value equals "0". Any other value, an empty value
                                // or a missing remind object cancels the alarm with the same
                                // request code instead.
                                if(!schedule.isAllDay()&&null!=schedule.getRemindObj()&&!TextUtils.isEmpty(schedule.getRemindObj().getOnTimeRemind())
                                        &&schedule.getRemindObj().getOnTimeRemind().equals("0")){
                                    Log.i("Service--AlarmService", "getOnTimeRemind:" + schedule.getRemindObj().getOnTimeRemind());
                                    Log.i("Service--AlarmService", "准时提醒:" + "---" + "闹钟时间:" + Utilty.getDateTimeAllDisplay(scheduleRemind.getFirstTime()));
                                    // RTC_WAKEUP takes wall-clock milliseconds and wakes the
                                    // device when the time arrives.
                                    onTimeAm.setExact(AlarmManager.RTC_WAKEUP, scheduleRemind.getFirstTime(), onTimePi); // 触发服务的起始时间
                                }else {
                                    Log.i("Service--AlarmService","取消闹钟:"+(null!=schedule.getRemindObj()?schedule.getRemindObj().getOnTimeRemind():null));
                                    Log.i("Service--AlarmService", "取消闹钟时间:" + Utilty.getDateTimeAllDisplay(scheduleRemind.getFirstTime()));
                                    onTimeAm.cancel(onTimePi);
                                }
                            }else {
                                // A reminder time that has already passed is deleted from the
                                // client rather than scheduled.
                                ScheduleClient.getInstance().deleteScheduleRemind(id);
                            }

                        }
                    }
                }

                @Override
                public void onError (ErrorMsg errorMsg){

                }
            });

        }else {
            Intent intent0 = new Intent(this, OnTimeService.class);
            stopService(intent0);
        }
    }
}
