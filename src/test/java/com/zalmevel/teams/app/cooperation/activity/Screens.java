package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.host.HostCamera;
import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.LoginAndSyncDataCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: a signed-in user, a stored schedule, taps on list rows and sheet
 * entries, the detail's camera and voice recording.
 */
public final class Screens {

    public static final String UID = "30001";

    private Screens() {
    }

    /** Signs in from visitor mode, declines the merge question, waits for the first sync. */
    public static void login(Activity activity) {
        HostHttpServer.addAccount(UID, "ticket-" + UID);
        final CountDownLatch done = new CountDownLatch(1);
        ScheduleClient.getInstance().loginImAndSyncData("1.2.0", "ticket-" + UID, UID, new LoginAndSyncDataCallback(activity) {
            @Override
            public void syncDataSuccess() {
                done.countDown();
            }

            @Override
            public void loginImSuccess() {
            }

            @Override
            public void loginImFailed(ErrorMsg error) {
                throw new AssertionError(error.getErrorMsg());
            }

            @Override
            public void syncDataFailed(ErrorMsg error) {
                throw new AssertionError(error.getErrorMsg());
            }
        });
        Results.idleUntil(() -> done.getCount() == 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Results.idleUntil(done);
    }

    /** A one-hour schedule stored through the SDK (on the server too when signed in). */
    static Schedule stored(String name) {
        Schedule schedule = new Schedule();
        schedule.setId(System.currentTimeMillis());
        schedule.setName(name);
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        Results<Void> created = new Results<>();
        ScheduleClient.getInstance().createSchedule(schedule, created.done);
        created.get();
        return schedule;
    }

    /** Lays the list out and taps row i. */
    static void tapRow(Activity activity, int listId, int i) {
        laidOut(activity, listId).findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The list, laid out so that its rows are on screen. */
    static RecyclerView laidOut(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /** Opens the detail screen's more sheet and taps the entry with the given title. */
    static void tapSheetEntry(Activity activity, int title) {
        shadowOf(activity).clickMenuItem(R.id.sch_menu_schedule_more);
        ((View) withText(activity.getWindow().getDecorView(), activity.getString(title)).getParent()).performClick();
    }

    /** Takes a picture from the detail's more sheet with the device's camera. */
    static void shoot(Activity detail) throws IOException {
        tapSheetEntry(detail, R.string.sch_str_camera);
        HostCamera.shoot(detail);
    }

    /** Records a voice note of that many seconds from the detail's more sheet; the path the app reports. */
    static File record(Activity detail, int seconds) {
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapSheetEntry(detail, R.string.sch_str_recording);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        detail.findViewById(R.id.sch_tv_custom_title).performClick();
        String saved = ShadowToast.getTextOfLatestToast().toString();
        return new File(saved.substring(detail.getString(R.string.sch_record_file_save_to).length()));
    }

    /** The attachment list's rows once laid out and idle, top down. */
    static List<View> attachmentRows(Activity detail) {
        RecyclerView list = laidOut(detail, R.id.sch_attachment_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the pictures fade in
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
