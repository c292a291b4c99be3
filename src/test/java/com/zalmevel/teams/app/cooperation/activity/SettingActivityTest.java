/*
 * Checks the settings screen against the stored preferences and the app's broadcasts. Each switch
 * writes a SharedPreferencesUtil key, the lunar and week-start changes also send a broadcast, a
 * new instance shows what was stored, and each row starts its screen. The update-check tests
 * publish a version code on HostHttpServer and compare it with the installed one. When the
 * published code is newer, they follow the download the dialog queues on the shadow
 * DownloadManager until it has finished.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.NewVersionDialog;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.host.HostDownloadManager;
import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * This is the Application all the activities in a test share, so preferences written by one
     * screen are visible to the next, and broadcasts are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Broadcasts come back oldest first, so the last entry is the one the latest click sent.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void switchesAreStoredAndAnnounced() {
        // Nothing is stored at the start of a test, so the labels and switches show their
        // defaults.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Unsaved: lunar shown, on-time and spoken answers on, finish sound off.
        assertEquals("显示", text(a, R.id.sch_tv_lunar_value));
        assertEquals("关闭", text(a, R.id.sch_tv_finish_voice_value));
        assertTrue(((SkinSwitchCompat) a.findViewById(R.id.sch_tv_ontime_setting_switch)).isChecked());

        ((SkinSwitchCompat) a.findViewById(R.id.sch_sb_lunar)).performClick();
        assertEquals("隐藏", text(a, R.id.sch_tv_lunar_value));
        // The default of true is passed so that a key the click failed to write would read true
        // and fail.
        assertFalse(SharedPreferencesUtil.getBoolean(app, "EXTRA_CALENDAR_LUNAR_SHOW", true));
        assertEquals("ACTION_CALENDAR_LUNAR", broadcasts().get(broadcasts().size() - 1).getAction());

        ((SkinSwitchCompat) a.findViewById(R.id.sch_sb_finish_voice)).performClick();
        ((SkinSwitchCompat) a.findViewById(R.id.sch_tv_ontime_setting_switch)).performClick();
        ((SkinSwitchCompat) a.findViewById(R.id.sch_create_voice_remind_switch)).performClick();
        ((SkinSwitchCompat) a.findViewById(R.id.sch_switch_input_setting)).performClick();
        assertTrue(SharedPreferencesUtil.getBoolean(app, "EXTRA_FINISH_NOTE_VOICE"));
        assertFalse(SharedPreferencesUtil.getBoolean(app, "EXTRA_NOT_ALLDAY_ONTIME_SETTING", true));
        assertFalse(SharedPreferencesUtil.getBoolean(app, "EXTRA_CREATE_VOICE_REMIND", true));
        // The last switch turns off date-time auto recognition, which is read back through its own
        // helper and not through a raw key.
        assertFalse(SharedPreferencesUtil.isDateTimeAutoRecognizeEnabled(app));

        // Week start: monday is the second choice.
        a.findViewById(R.id.sch_rl_week_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sch_ll_sat).performClick();
        // This dialog row stores "monday" and updates the week-start label.
        assertEquals("monday", SharedPreferencesUtil.getString(app, "EXTRA_WEEK_START"));
        assertEquals(a.getString(R.string.sch_str_monday), text(a, R.id.sch_tv_week_start_value));
        assertEquals("ACTION_CALENDAR_WEEK_START", broadcasts().get(broadcasts().size() - 1).getAction());

        // A second visit shows what was stored.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("隐藏", text(again, R.id.sch_tv_lunar_value));
        assertEquals("开启", text(again, R.id.sch_tv_finish_voice_value));
        assertFalse(((SkinSwitchCompat) again.findViewById(R.id.sch_tv_ontime_setting_switch)).isChecked());
        assertEquals(a.getString(R.string.sch_str_monday), text(again, R.id.sch_tv_week_start_value));

        // The rows open their screens.
        int[] rows = {R.id.sch_rl_theme, R.id.sch_rl_safe, R.id.sch_rl_data_register, R.id.sch_rl_group_set,
                R.id.sch_remind_time_set_relativelayout};
        Class<?>[] screens = {ThemeSettingActivity.class, SafeSettingActivity.class, DataSubscriptionActivity.class,
                NoteGroupSettingActivity.class, RemindTimeSetActivity.class};
        // rows and screens pair up by index, so both arrays must keep the same length and order.
        for (int i = 0; i < rows.length; i++) {
            again.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes each start off the queue, so every turn of the loop
            // sees only the start its own click made.
            assertEquals(screens[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** With no version published, 检查新版本 says the app is up to date. */
    @Test
    public void nothingPublishedSaysUpToDate() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.sch_rl_check_update).performClick();
        Results.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // With no version published, the check ends in the up-to-date toast and shows no dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionOffersTheDownloadElseSaysUpToDate() throws Exception {
        // The installed versionCode is the reference, and a published code equal to it counts as
        // not newer.
        int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

        HostHttpServer.setLatestVersion(current, "same");
        a.findViewById(R.id.sch_rl_check_update).performClick();
        Results.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // current + 1 is newer, so this time the check opens a NewVersionDialog instead of showing
        // a toast.
        HostHttpServer.setLatestVersion(current + 1, "9.9.9");
        a.findViewById(R.id.sch_rl_check_update).performClick();
        Results.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.sch_title_find_new_version_app),
                ((TextView) dialog.findViewById(R.id.sch_new_version_title)).getText().toString());
        // Tapping this button closes the dialog and queues exactly one download request.
        dialog.findViewById(R.id.sch_new_version_negative).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        assertEquals(1, sdm.getRequestCount());
        // The package is saved to a file named e_cooperation.apk.
        assertTrue(shadowOf(sdm.getRequest(0)).getDestination().getPath().endsWith("/e_cooperation.apk"));
        // the system fetches the package the version reply advertises
        HostDownloadManager.finishAll(a);
        // After finishAll, the request has succeeded and the destination file holds data.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, shadowOf(sdm.getRequest(0)).getStatus());
        assertTrue(new File(shadowOf(sdm.getRequest(0)).getDestination().getPath()).length() > 0);
    }
}
