/*
 * Robolectric tests of what the splash activity does when a permission request it makes is
 * refused. splash() creates the activity and runs its posted start-up work, which is where the
 * request is made, so it must come before refuse(). refuse() reads that request, answers every
 * name with a denial, and returns the denial dialog that results. The test then clicks the
 * dialog's buttons and checks the window dimming, the finish, and which activity was started.
 */
package com.zalmevel.teams.enter.cooperation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.custom.PermissionDenyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash when the user refuses what it asks for. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the splash and refuses its (first) request; returns the denial dialog it shows. */
    private static Dialog refuse(MainActivity splash, String... asked) {
        // Robolectric records a runtime permission request as an activity started for result, and
        // that intent carries the requested permission names.
        Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The requested names, joined in order, must equal the arguments exactly, so this checks
        // both which group the splash asks for and the order it lists them in.
        assertEquals(String.join(",", asked),
                String.join(",", ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // One PERMISSION_DENIED entry per requested name. For three names the array becomes
        // {DENIED, DENIED, DENIED}, so nothing in the group is granted.
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));
        // The dialog appears only after the posted work from the result runs, so the looper is
        // idled before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDenyDialog && dialog.isShowing());
        return dialog;
    }

    /** The splash started as the launcher starts it, its first posted work run. */
    public static MainActivity splash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void aRefusedPermissionShowsTheDenialDialog() {
        // storage refused: close ends the splash
        MainActivity splash = splash();
        Dialog dialog = refuse(splash, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
        assertEquals("(读写存储)", ((TextView) dialog.findViewById(R.id.sch_permission_info)).getText().toString());
        // While the denial dialog is showing, the splash window is dimmed to alpha 0.5. Closing
        // the dialog brings it back to 1.
        assertEquals(0.5f, splash.getWindow().getAttributes().alpha, 0f);
        dialog.findViewById(R.id.sch_deny_close).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(1f, splash.getWindow().getAttributes().alpha, 0f);

        // storage granted, the phone refused: "open settings" goes to the system settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
        // Once the three storage-group permissions are granted, a fresh splash skips that group
        // and asks only for READ_PHONE_STATE, as the next refuse() call checks.
        splash = splash();
        dialog = refuse(splash, Manifest.permission.READ_PHONE_STATE);
        assertEquals("(读取设备信息)", ((TextView) dialog.findViewById(R.id.sch_permission_info)).getText().toString());
        dialog.findViewById(R.id.sch_deny_goto_set).performClick();
        // The settings button starts the system settings screen, and the splash also finishes.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }
}
