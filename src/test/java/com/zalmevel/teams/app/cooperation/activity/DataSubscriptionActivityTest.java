/*
 * Checks the calendar subscription switch against the calendar read and write permissions. The
 * switch state is read from a shared preference, and announcements are counted among the app's
 * sent broadcasts. When the permissions are refused, the switch flips back, nothing is broadcast
 * and a dialog is shown. When they are granted, each toggle writes the preference, updates the
 * label and sends one more broadcast.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSubscriptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean subscribed() {
        // The subscription flag is kept in shared preferences under this key; the switch writes
        // it.
        return SharedPreferencesUtil.getBoolean(app, "EXTRA_SUBSCRIPTION_SCHEDULE");
    }

    private int announcements() {
        // Counts every broadcast sent so far with the subscription action, so each toggle can be
        // checked as adding exactly one.
        int n = 0;
        for (android.content.Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_CALENDAR_SUBSCRIPTION".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void subscriptionNeedsTheCalendarPermissions() {
        DataSubscriptionActivity a = Robolectric.buildActivity(DataSubscriptionActivity.class).setup().get();
        SkinSwitchCompat sw = a.findViewById(R.id.sch_sb_subscription);
        TextView state = a.findViewById(R.id.sch_tv_subscription);

        // Refused: switched back, nothing announced, the permission screen offered.
        sw.performClick();
        // The permission request runs through a headless fragment with this tag, so its result
        // callback can be driven by hand.
        android.app.Fragment asker = a.getFragmentManager().findFragmentByTag("RxPermissions");
        // The fragment's permission request shows up in the shadow as an activity started for
        // result, so its request code is taken from there.
        int request = shadowOf(a).getNextStartedActivityForResult().requestCode;
        // Both calendar permissions are reported as denied, which should undo the switch.
        asker.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(subscribed());
        assertFalse(sw.isChecked());
        assertEquals(0, announcements());
        // After a refusal a dialog offering the permission screen is left open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Granted: on, announced so the calendar reloads with the device's events.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        sw.performClick();
        assertTrue(subscribed());
        assertEquals("开启", state.getText().toString());
        assertEquals(1, announcements());

        // Switching off also sends a broadcast, so the count rises to 2.
        sw.performClick();
        assertFalse(subscribed());
        assertEquals("关闭", state.getText().toString());
        assertEquals(2, announcements());
    }
}
