/*
 * Runs as a JobService that re-arms two reminder alarms: a common alarm at a reminder's first time
 * minus its lead, and an on-time alarm at a reminder's start time. onStartJob passes the job
 * parameters to a handler, which runs getOnTimeAlarm and then getAlarmTime. Each of those takes
 * its reminder from ScheduleClient and builds a broadcast PendingIntent to AlarmReceiver. It then
 * sets or cancels the alarm inside an asynchronous schedule lookup. mPendingLookups counts
 * outstanding lookups so that jobFinished, asking for a reschedule, is called once after both
 * callbacks report. Each kind records the id and time it last accepted, and the other kind
 * compares against that pair so the same schedule at the same moment is not armed twice.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

@RequiresApi(api = 21)
public class AlarmService extends JobService {

    /**
     * time, id, title and content are scratch values that both lookup methods overwrite.
     */
    private Long time;
    private long id;
    private AlarmManager am;
    private AlarmManager onTimeAm;
    private PendingIntent pi;
    private PendingIntent onTimePi;
    private ScheduleClient mScheduleClient;
    private String title;
    private String content;

    /**
     * Last common pair that passed the future-time check, recorded whether or not the alarm was
     * then set; both start at 0 and persist across jobs on this instance.
     */
    private long mCommonScheduleId;
    private long mCommonRemindTime;

    /**
     * Last on-time pair that passed the future-time and on-time-flag checks, recorded before the
     * duplicate test.
     */
    private long mOnTimeScheduleId;
    private long mOnTimeRemindTime;

    private JobParameters mJobParameters;
    /**
     * Outstanding work count; handleMessage holds one extra count while it starts both lookups.
     */
    private int mPendingLookups;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JobParameters jobParameters = (JobParameters) msg.obj;
            // Asks for the job to be rescheduled once the alarm lookups complete. The on-time alarm is
            // requested first so its id and time are recorded for the duplicate check, provided
            // its callback runs first.
            mJobParameters = jobParameters;
            // The extra count taken here keeps a callback that completes before the second lookup
            // starts from reaching zero early. The count goes to 1 here, then 2 and 3 as each
            // lookup starts, and it reaches 0 only once both callbacks and the closing
            // onLookupDone have run.
            mPendingLookups++;
            Log.i("Service--AlarmService", "handleMessage");

            getOnTimeAlarm();
            getAlarmTime();
            onLookupDone();

            return true;
        }
    });


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        System.out.println("Service--AlarmService - onStartJob");
        Log.i("Service--AlarmService", "onStartJob");
        // The work is posted to the handler rather than done here; the message carries the
        // parameters that jobFinished later needs.
        Message message = Message.obtain();
        message.obj = jobParameters;
        handler.sendMessage(message);
        // Returning true means the work continues in the handler and its lookups, which call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        System.out.println("Service--AlarmService - onStopJob");
        Log.i("Service--AlarmService", "onStopJob");
        // Drops a message not yet handled, and returning false asks for no reschedule; lookups
        // already started may still call onLookupDone afterwards.
        handler.removeCallbacksAndMessages(null);
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Service--AlarmService - onStartCommand");
        Log.i("Service--AlarmService", "onStartCommand");

        // Applies only when started with startService: it does no work and asks the system to
        // recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * handleMessage and each lookup callback call this once. Clearing mJobParameters before
     * jobFinished keeps a later zero from finishing the same job again.
     */
    private void onLookupDone() {
        if (--mPendingLookups == 0 && mJobParameters != null) {
            JobParameters params = mJobParameters;
            mJobParameters = null;
            jobFinished(params, true);
        }
    }

    /**
     * Arms the common alarm for ScheduleClient's front reminder. Nothing happens, and no lookup is
     * counted, when there is no reminder or its first time is negative; a first time of 0 passes
     * here, unlike in getOnTimeAlarm.
     */
    public  void getAlarmTime(){
        mScheduleClient = ScheduleClient.getInstance();

        // 获取一般提醒时间
        final ScheduleRemind remind = ScheduleClient.getInstance().getFrontScheduleRemind();
        if(remind!=null){
            if (remind.getFirstTime() >= 0) {
                Intent intent = new Intent(this, AlarmReceiver.class);

                // The lead is in seconds: a first time of 1,000,000 ms with 300 s ahead gives
                // 1,000,000 - 300,000 = 700,000 ms.
                time = remind.getFirstTime() - remind
                        .getAheadSecond() * 1000;
                title = remind.getTitle();
                content = remind.getContent();
                id = remind.getId();

                intent.putExtra("EXTRA_SCHEDULE_TITLE", title);
                intent.putExtra("EXTRA_SCHEDULE_CONTENT", content);
                intent.putExtra("EXTRA_SCHEDULE_ID", id);
                intent.putExtra("EXTRA_CURRENT_SERVICE", AlarmService.class.getSimpleName());

                am  = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The common alarm uses the even request code (int) id * 2 and the on-time alarm
                // the odd (int) id * 2 + 1. Both target the same receiver, where equal codes
                // would give the same PendingIntent, so the two kinds never share one.
                pi = PendingIntent .getBroadcast(
                        this, (int) id * 2,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Counted before the call, so the count is already raised if the callback runs at
                // once.
                mPendingLookups++;
                mScheduleClient.getScheduleById(id , new ResultCallback<Schedule>() {

                    @Override
                    public void onSuccess(Schedule schedule) {
                        // The callback reads the shared time and id fields as they are when it
                        // runs, not copies taken at request time. A null schedule, or one whose
                        // repeat parameter reports isEveryTime, leaves the alarm neither set nor
                        // cancelled.
                        if(schedule!=null){
                            ScheduleRepeatParam scheduleRepeatParam = schedule.getRepeatParam();
                            if (scheduleRepeatParam == null || !scheduleRepeatParam.isEveryTime()) {
                                if (time > System.currentTimeMillis()) {
                                    Log.i("Service--AlarmService", "一般提醒---triggerTime:" + Utilty
                                            .getDateTimeAllDisplay(time));
                                            mCommonScheduleId = id;
                                            mCommonRemindTime = time;
                                            // Skipped when the on-time path already recorded the
                                            // same id and time, for example id 7 at time T from
                                            // both paths with a lead of 0; this works only if the
                                            // on-time callback ran first.
                                            if (mCommonScheduleId != mOnTimeScheduleId ||
                                            mCommonRemindTime !=mOnTimeRemindTime) {
                                            // set is inexact from API 19 on, so delivery may come
                                            // later than time, unlike the setExact used for the
                                            // on-time alarm.
                                            am.set(
                                                    AlarmManager.RTC_WAKEUP,
                                                    time,
                                                    pi);
                                            }
                                } else {
                                    // A time already past cancels any pending common alarm for
                                    // this id; cancel matches by request code and
                                    // Intent.filterEquals, which ignores extras.
                                    am.cancel(pi);
                                }
                            }

                        }

                        onLookupDone();
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onLookupDone();
                    }
                });

            }
        }
    }

    /**
     * Arms the on-time alarm for the front reminder by start time, at its first time with no lead,
     * and needs a first time above 0. onTimeId and onTimeTime are captured as finals, so the
     * callback keeps this request's values after getAlarmTime overwrites the shared fields.
     */
    public  void getOnTimeAlarm(){

        mScheduleClient = ScheduleClient.getInstance();

        //获取准时提醒时间
        final ScheduleRemind remindByStartTime = ScheduleClient.getInstance().getFrontScheduleRemindByStartTime();
        if (remindByStartTime != null) {
            if (remindByStartTime.getFirstTime() > 0) {
                time = remindByStartTime.getFirstTime();
                title = remindByStartTime.getTitle();
                content = remindByStartTime.getContent();
                id = remindByStartTime.getId();
                final long onTimeId = id;
                final long onTimeTime = time;
                Intent intent = new Intent(this, AlarmReceiver.class);

                intent.putExtra("EXTRA_SCHEDULE_TITLE", title);
                intent.putExtra("EXTRA_SCHEDULE_CONTENT", content);
                intent.putExtra("EXTRA_SCHEDULE_ID", id);
                intent.putExtra("EXTRA_CURRENT_SERVICE", AlarmService.class.getSimpleName());

                onTimeAm = (AlarmManager) getSystemService(ALARM_SERVICE);
                onTimePi = PendingIntent.getBroadcast(
                        this, (int) id * 2 + 1,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Logs the request code, which is (int) id doubled plus one.
                Log.i("Service--AlarmService", "onTimeAlarmID:" + ((int)id*2+1));

                mPendingLookups++;
                mScheduleClient.getScheduleById(id , new ResultCallback<Schedule>() {

                    @Override
                    public void onSuccess(Schedule schedule) {

                        if(schedule!=null){
                            //通过schedule判断该提醒是否为准时提醒
                            RemindObj remindObj = schedule.getRemindObj();
                            if (remindObj != null) {
                                Log.i("Service--RemindObj", "onTimeRemind:" + remindObj
                                        .getOnTimeRemind());
                            }

                            ScheduleRepeatParam scheduleRepeatParam = schedule.getRepeatParam();
                            if (scheduleRepeatParam == null || !scheduleRepeatParam.isEveryTime()) {
                                if (onTimeTime > System.currentTimeMillis()) {
                                    // The alarm is set only for a schedule that is not all-day and
                                    // whose remind object has onTimeRemind equal to "0"; any other
                                    // case, including a missing remind object, cancels it.
                                    if (!schedule.isAllDay() && schedule.getRemindObj() != null
                                            && !TextUtils.isEmpty(schedule.getRemindObj()
                                            .getOnTimeRemind()) && schedule.getRemindObj()
                                            .getOnTimeRemind().equals("0")) {
                                        Log.i("Service--AlarmService", "准时提醒:" +
                                                "---闹钟时间:" + Utilty.getDateTimeAllDisplay
                                                (remindByStartTime.getFirstTime()));
                                                mOnTimeScheduleId = onTimeId;
                                                mOnTimeRemindTime = remindByStartTime.getFirstTime();
                                                // Skipped when the common path already recorded this
                                                // id and time, matching the check in getAlarmTime.
                                                if (mCommonScheduleId != mOnTimeScheduleId ||
                                                        mCommonRemindTime != mOnTimeRemindTime) {

                                                // setExact asks for delivery at exactly the start
                                                // time.
                                                onTimeAm.setExact(
                                                        AlarmManager.RTC_WAKEUP,
                                                        remindByStartTime.getFirstTime(),
                                                        onTimePi);
                                                }
                                    } else {    //取消闹钟
                                        RemindObj remindObj1 = schedule.getRemindObj();
                                        Log.i("Service--AlarmService", "取消闹钟:"+(remindObj1 == null?"null" : remindObj1
                                                .getOnTimeRemind()));
                                        Log.i("Service--AlarmService", "取消闹钟时间:"+Utilty
                                                .getDateTimeAllDisplay(remindByStartTime.getFirstTime
                                                        ()));
                                        onTimeAm.cancel(onTimePi);

                                    }
                                } else {
                                    // A start time already past cancels the pending on-time alarm
                                    // for this id.
                                    onTimeAm.cancel(onTimePi);
                                }

                            }

                        }

                        onLookupDone();
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onLookupDone();
                    }
                });

            }
        }

    }

}
