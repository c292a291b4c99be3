/*
 * Tests reminders from storage to notification on Robolectric shadows. Schedules and their remind
 * rows are stored through ScheduleClient, and AlarmService's job arms AlarmManager alarms.
 * AlarmReceiver turns a fired alarm intent into a notification whose tap opens
 * ScheduleDetailActivity for that schedule. AllDayScheduleService and AllDayScheduleReceiver arm a
 * daily digest at a saved time and post a count of all-day schedules for the day a saved index
 * selects. Two tests swap in a SimpleTimeZone whose offset makes the local clock read a chosen
 * time, and restore the zone in finally.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.ScheduleDetailActivity;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every stored schedule lasts one hour. onTime is the second value of its RemindObj: "0" in
     * the timed tests and "-3" for the all-day ones. get() follows the create call before the
     * schedule is returned.
     */
    private static Schedule schedule(long id, String name, long start, boolean allDay, String onTime) {
        Schedule s = new Schedule();
        s.setId(id);
        s.setName(name);
        s.setStartTime(start);
        s.setEndTime(start + HOUR);
        s.setAllDay(allDay);
        s.setRemindObj(new RemindObj("0", onTime));
        Results<Void> created = new Results<>();
        ScheduleClient.getInstance().createSchedule(s, created.done);
        created.get();
        return s;
    }

    /**
     * The remind row shares the schedule's id and start time; aheadSecond is the lead in seconds,
     * so 1800 rings 30 minutes before the start.
     */
    private static void remind(Schedule s, int aheadSecond) {
        ScheduleRemind r = new ScheduleRemind();
        r.setId(s.getId());
        r.setTitle("您有一条安排提醒");
        r.setContent(s.getName());
        r.setTime(s.getStartTime());
        r.setAheadSecond(aheadSecond);
        ScheduleClient.getInstance().insertScheduleRemindList(Collections.singletonList(r));
    }

    /** Runs the alarm job as the job scheduler would and waits for both lookups to arm. */
    private List<ShadowAlarmManager.ScheduledAlarm> runAlarmJob(int expected) {
        // onStartJob is called directly with a null parameter. Alarms may appear after the call
        // returns, so the test polls the alarm shadow until at least expected alarms are there.
        Robolectric.setupService(AlarmService.class).onStartJob(null);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Results.idleUntil(() -> alarms.getScheduledAlarms().size() >= expected);
        return alarms.getScheduledAlarms();
    }

    @Test
    public void reminderFiresAndTheNotificationOpensTheSchedule() {
        long start = System.currentTimeMillis() + 2 * HOUR;
        Schedule s = schedule(42L, "写周报", start, false, "0");
        remind(s, 1800);

        // Lead reminder half an hour before, on-time reminder at the start.
        List<ShadowAlarmManager.ScheduledAlarm> armed = runAlarmJob(2);
        assertEquals(2, armed.size());
        // The two alarms may come back in either order, so the one with the earlier trigger is
        // taken as the lead.
        ShadowAlarmManager.ScheduledAlarm lead = armed.get(0).getTriggerAtMs() < armed.get(1).getTriggerAtMs()
                ? armed.get(0) : armed.get(1);
        // start minus 1800 s, which is 1.5 hours from now.
        assertEquals(start - 1800_000L, lead.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, lead.getType());

        Intent fired = shadowOf(lead.operation).getSavedIntent();
        // The receiver gets the intent saved in the lead alarm's PendingIntent, the same intent
        // the alarm would deliver.
        new AlarmReceiver().onReceive(app, fired);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("您有一条安排提醒", shadowOf(n).getContentTitle().toString());
        assertEquals("写周报", shadowOf(n).getContentText().toString());

        // The tap opens the detail screen of that schedule, which shows it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ScheduleDetailActivity.class.getName(), tap.getComponent().getClassName());
        Schedule shown = tap.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        assertEquals(42L, shown.getId());
        // Building the detail activity from the tap intent checks that it starts with that extra.
        Robolectric.buildActivity(ScheduleDetailActivity.class, tap).setup();

        // The next alarm is armed again by the same job.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 must be pending for AlarmService after the run.
        assertEquals(AlarmService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void eachReminderOpensItsOwnScheduleAndKeepsATextWithoutContent() {
        long start = System.currentTimeMillis() + 2 * HOUR;
        schedule(42L, "写周报", start, false, "0");
        schedule(43L, "开会", start, false, "0");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The receiver is driven directly with hand-built intents carrying title, content and id
        // extras.
        Intent first = new Intent(app, AlarmReceiver.class);
        first.putExtra("EXTRA_SCHEDULE_TITLE", "您有一条安排提醒");
        first.putExtra("EXTRA_SCHEDULE_CONTENT", "写周报");
        first.putExtra("EXTRA_SCHEDULE_ID", 42L);
        new AlarmReceiver().onReceive(app, first);
        Notification a = shadowOf(nm).getAllNotifications().get(0);
        // The second alarm carries no content extra.
        Intent second = new Intent(app, AlarmReceiver.class);
        second.putExtra("EXTRA_SCHEDULE_TITLE", "您有一条安排提醒");
        second.putExtra("EXTRA_SCHEDULE_ID", 43L);
        new AlarmReceiver().onReceive(app, second);
        // The second notification is found by identity, as the one that is not a, so list order
        // does not matter.
        Notification b = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n != a) {
                b = n;
            }
        }

        assertEquals(42L, ((Schedule) shadowOf(a.contentIntent).getSavedIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getId());
        assertEquals(43L, ((Schedule) shadowOf(b.contentIntent).getSavedIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getId());
        // Without a content extra, the notification uses the fixed fallback text.
        assertEquals("提醒的时间到啦，快看看你要做的事...", shadowOf(b).getContentText().toString());
    }

    @Test
    public void earliestLeadWinsAndAllDaySchedulesGetNoOnTimeAlarm() {
        long now = System.currentTimeMillis();
        // Starts in 3 h with a 2 h lead: fires in 1 h, before the all-day one.
        Schedule timed = schedule(50L, "开会", now + 3 * HOUR, false, "0");
        // 7200 s is two hours, so the lead fires at now + 3 h − 2 h = now + 1 h.
        remind(timed, 7200);
        // Starts first, so it is the on-time candidate, but all-day schedules get none.
        Schedule allDay = schedule(60L, "出差", now + 2 * HOUR, true, "0");
        remind(allDay, 0);
        // Already past: never stored.
        Schedule past = schedule(70L, "过去", now - HOUR, false, "0");
        remind(past, 0);

        List<ShadowAlarmManager.ScheduledAlarm> armed = runAlarmJob(1);
        // Gives the on-time lookup time to (wrongly) arm a second alarm.
        final long until = System.currentTimeMillis() + 300;
        Results.idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, armed.size());
        assertEquals(now + HOUR, armed.get(0).getTriggerAtMs());
        // Loading the past schedule's remind row by id returns null.
        assertNull(ScheduleClient.getInstance().loadScheduleRemindById(70L));
    }

    /** One schedule's lead reminder and the on-time reminder of another, whose id is half its id, both ring. */
    @Test
    public void aLeadAlarmAndAnotherScheduleOnTimeAlarmAreBothArmed() {
        long now = System.currentTimeMillis();
        Schedule meeting = schedule(21L, "开会", now + HOUR, false, "0");
        remind(meeting, 0);
        Schedule report = schedule(42L, "写周报", now + 3 * HOUR, false, "0");
        // 9000 s is 2.5 hours, so this lead fires at now + 3 h − 2.5 h = now + 0.5 h, before the
        // meeting's on-time alarm at now + 1 h.
        remind(report, 9000);

        List<ShadowAlarmManager.ScheduledAlarm> armed = runAlarmJob(2);
        assertEquals(2, armed.size());
        // the lead of the one 3 h off in half an hour, the other on time in an hour
        assertEquals(now + HOUR / 2, Math.min(armed.get(0).getTriggerAtMs(), armed.get(1).getTriggerAtMs()));
        assertEquals(now + HOUR, Math.max(armed.get(0).getTriggerAtMs(), armed.get(1).getTriggerAtMs()));
    }

    @Test
    public void allDayDigestArmsDailyAndCountsTheChosenDay() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Off (index 0): nothing armed.
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_INDEX", 0);
        // Index 0 turns the digest off; startCommand runs the service once.
        Robolectric.buildService(AllDayScheduleService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        // Tomorrow's all-day schedules, at 07:30 every day.
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_INDEX", 2);
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_AHEAD_TIME", "07:30");
        Robolectric.buildService(AllDayScheduleService.class).create().startCommand(0, 2);
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(am).getNextScheduledAlarm();
        // The alarm repeats daily, and its trigger read in the local zone is 07:30:00.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals("07:30:00", new SimpleDateFormat("HH:mm:ss").format(new Date(daily.getTriggerAtMs())));

        long now = System.currentTimeMillis();
        // Index 2 counts tomorrow's all-day schedules: 80 and 81 count, 82 is today and 83 is not
        // all-day, so the text carries 2.
        schedule(80L, "年假", now + 24 * HOUR, true, "-3");
        schedule(81L, "团建", now + 24 * HOUR, true, "-3");
        schedule(82L, "今天的", now, true, "-3");
        schedule(83L, "明天开会", now + 24 * HOUR, false, "0");

        // Delivered in the configured minute.
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_AHEAD_TIME", new SimpleDateFormat("HH:mm").format(new Date()));
        // The receiver runs on the daily alarm's saved intent; the test polls until the shadow
        // holds one notification.
        Intent fired = shadowOf(daily.operation).getSavedIntent();
        new AllDayScheduleReceiver().onReceive(app, fired);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Results.idleUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.sch_all_day_schedule_tomorrow, 2), shadowOf(n).getContentText().toString());
    }

    @Test
    public void theDigestCountsTheChosenDateNotTheSameDayOfAnotherYear() {
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_INDEX", 2);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // day starts as tomorrow at the current time; adding a year gives the same date next year,
        // which must not count, so the text carries 1.
        schedule(90L, "年假", day.getTimeInMillis(), true, "-3");
        day.add(Calendar.YEAR, 1);
        schedule(91L, "明年的年假", day.getTimeInMillis(), true, "-3");

        // The saved time is the current minute, as in the test above, so the receiver's time
        // matches.
        SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_AHEAD_TIME", new SimpleDateFormat("HH:mm").format(new Date()));
        new AllDayScheduleReceiver().onReceive(app, new Intent(app, AllDayScheduleReceiver.class));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Results.idleUntil(() -> shadowOf(nm).size() == 1);
        assertEquals(app.getString(R.string.sch_all_day_schedule_tomorrow, 1),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    /** Saved for a time already past today, the digest waits for tomorrow, and posts when its alarm comes late. */
    @Test
    public void theDigestArmedAfterItsTimeWaitsForTomorrowAndPostsWhenLate() {
        TimeZone zone = TimeZone.getDefault();
        long now = new Date().getTime();
        // a clock that reads 08:01 now
        TimeZone.setDefault(new SimpleTimeZone((int) (8 * HOUR + 60_000L - now % (24 * HOUR)), "08:01"));
        try {
            SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_INDEX", 1);
            SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_AHEAD_TIME", "08:00");
            schedule(85L, "年假", now, true, "-3");
            Robolectric.buildService(AllDayScheduleService.class).create().startCommand(0, 1);
            ShadowAlarmManager.ScheduledAlarm daily = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            // 08:00 passed a minute ago, so the next trigger is tomorrow at 08:00: 24 h − 1 min
            // from now, within one second.
            assertEquals(now + 24 * HOUR - 60_000L, daily.getTriggerAtMs(), 1000);

            // The alarm's intent is delivered after its time and must still post.
            new AllDayScheduleReceiver().onReceive(app, shadowOf(daily.operation).getSavedIntent());
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Results.idleUntil(() -> shadowOf(nm).size() == 1);
        } finally {
            // Restores the real zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    /** With no time saved, the digest is armed at its default time and posts when it comes. */
    @Test
    public void theDigestWithNoSavedTimePostsAtItsDefaultTime() {
        TimeZone zone = TimeZone.getDefault();
        long now = new Date().getTime();
        // a clock that reads 08:00 now
        TimeZone.setDefault(new SimpleTimeZone((int) (8 * HOUR - now % (24 * HOUR)), "08:00"));
        try {
            // today's all-day schedules (tomorrow's would miss on a month's last day)
            SharedPreferencesUtil.saveData(app, "DEFAULT_ALL_DAY_INDEX", 1);
            schedule(84L, "年假", now, true, "-3");
            Robolectric.buildService(AllDayScheduleService.class).create().startCommand(0, 1);
            ShadowAlarmManager.ScheduledAlarm daily = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            // With no time saved, the alarm is set for 08:00:00, the local clock's current time.
            assertEquals("08:00:00", new SimpleDateFormat("HH:mm:ss").format(new Date(daily.getTriggerAtMs())));

            new AllDayScheduleReceiver().onReceive(app, shadowOf(daily.operation).getSavedIntent());
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Results.idleUntil(() -> shadowOf(nm).size() == 1);
            // Index 1 counts today's all-day schedule 84, so the text carries 1.
            assertEquals(app.getString(R.string.sch_all_day_schedule_today, 1),
                    shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        } finally {
            // Restores the real zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }
}
