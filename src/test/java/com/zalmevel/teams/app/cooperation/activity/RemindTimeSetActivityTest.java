/*
 * Checks the default-reminder settings screen. Each of its rows opens a single-choice dialog or a
 * time picker, shows the choice and writes it to shared preferences once confirmed. Finishing the
 * screen starts AllDayScheduleService, and the test runs that service by hand to see it arm an
 * alarm at the chosen time. A second instance then reads the stored values back.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.service.AllDayScheduleService;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTimeSetActivityTest {

    /**
     * The application whose shared preferences, started services and alarm manager the assertions
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens a row's list dialog, clicks an item using a real item view from the dialog's adapter,
     * and confirms with OK. Only after OK and an idle main looper are the label and preferences
     * checked.
     */
    private static void choose(RemindTimeSetActivity a, int row, int position) {
        a.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RemindTimeSetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultsAreStoredAndTheDigestMovesToTheNewTime() {
        // Nothing is stored yet, so every row shows its default.
        RemindTimeSetActivity a = Robolectric.buildActivity(RemindTimeSetActivity.class).setup().get();
        String[] allDay = a.getResources().getStringArray(R.array.sch_default_remind_time_all_day);
        String[] timed = a.getResources().getStringArray(R.array.sch_default_remind_time_not_all_day);
        // Unsaved: one day ahead, 30 minutes ahead, at 08:00.
        assertEquals(allDay[2], text(a, R.id.sch_all_day_textview));
        assertEquals(timed[4], text(a, R.id.sch_not_all_day_textview));
        assertEquals("08:00", text(a, R.id.sch_remind_time_set_value));

        choose(a, R.id.sch_all_day_relativelayout, 1);
        assertEquals(allDay[1], text(a, R.id.sch_all_day_textview));
        // The stored index is the chosen row, 1, and that row's all-day lead is 0 seconds; the -9
        // defaults make a missing key fail the check.
        assertEquals(1, SharedPreferencesUtil.getInt(app, "DEFAULT_ALL_DAY_INDEX", -9));
        assertEquals(0L, SharedPreferencesUtil.getLong(app, "DEFAULT_ALL_DAY_AHEAD", -9L));

        // Timed row 5 stores a lead of 3600 seconds, and row 0 stores -1.
        choose(a, R.id.sch_not_all_day_relativelayout, 5);
        assertEquals(timed[5], text(a, R.id.sch_not_all_day_textview));
        assertEquals(3600L, SharedPreferencesUtil.getLong(app, "DEFAULT_NOT_ALL_DAY_AHEAD", -9L));
        choose(a, R.id.sch_not_all_day_relativelayout, 0);
        assertEquals(-1L, SharedPreferencesUtil.getLong(app, "DEFAULT_NOT_ALL_DAY_AHEAD", -9L));

        // The picker is set by hour and minute and confirmed; both the label and the stored string
        // are two-digit "HH:mm", so 7 and 5 give "07:05".
        a.findViewById(R.id.sch_set_time_relativelayout).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.sch_timepicker);
        time.setHour(7);
        time.setMinute(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", text(a, R.id.sch_remind_time_set_value));
        assertEquals("07:05", SharedPreferencesUtil.getString(app, "DEFAULT_ALL_DAY_AHEAD_TIME"));

        // Leaving restarts the digest service, which arms today's 07:05 daily.
        shadowOf(app).clearStartedServices();
        // The service list was just cleared, so the next started service is the one that finishing
        // the screen starts.
        a.finish();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AllDayScheduleService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test creates it and delivers a start
        // command with id 1 itself.
        Robolectric.buildService(AllDayScheduleService.class, started).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The earliest scheduled alarm, formatted in local time, must fall at 07:05.
        long at = shadowOf(am).getNextScheduledAlarm().getTriggerAtMs();
        assertEquals("07:05", new SimpleDateFormat("HH:mm").format(new Date(at)));

        // Shown again on the next visit.
        RemindTimeSetActivity again = Robolectric.buildActivity(RemindTimeSetActivity.class).setup().get();
        // The reopened screen shows all-day row 1 and timed row 0, the last choices stored, and
        // the stored time.
        assertEquals(allDay[1], text(again, R.id.sch_all_day_textview));
        assertEquals(timed[0], text(again, R.id.sch_not_all_day_textview));
        assertEquals("07:05", text(again, R.id.sch_remind_time_set_value));
    }
}
