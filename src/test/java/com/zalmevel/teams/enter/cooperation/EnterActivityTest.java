/*
 * Drives the launcher screen as a user would: its function rows, the phone-state permission
 * request, the server menu, login against HostHttpServer, and the route through splash and guide
 * to the calendar. The public static helpers launch activities, start whichever activity was
 * queued next and grant every requested permission. Each test idles the main looper or waits with
 * Results.idleUntil before asserting on work that the screens finish after a click returns.
 */
package com.zalmevel.teams.enter.cooperation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateConstants;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.host.ShadowScheduleEngine;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.constants.ScheduleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalmevel.teams.schedule.util.SharedPreferencesUtil.getFileHost;
import static com.zalmevel.teams.schedule.util.SharedPreferencesUtil.getHost;
import static com.zalmevel.teams.schedule.util.SharedPreferencesUtil.getImHost;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, server choice, splash and guide, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    public static EnterActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent, so the activity is started as it would be from a launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        EnterActivity activity = (EnterActivity) Robolectric.buildActivity(EnterActivity.class, intent).setup().get();
        // Idling runs the tasks posted during setup before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_function);
    }

    /** Opens the screen the app asked for last. */
    public static <T extends Activity> T next(Class<T> type) {
        // Takes the next queued start from the application shadow and fails unless it names the
        // expected class. The activity is built from that same intent, so its extras reach it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions in the package's requested list.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void theLauncherShowsItsFunctionsAndAsksForThePhoneFirst() {
        EnterActivity activity = launch();
        // The CPU line lists every supported ABI, joined by commas.
        assertEquals(TextUtils.join(",", Build.SUPPORTED_ABIS),
                ((TextView) activity.findViewById(R.id.tvCpuInfo)).getText().toString());
        List<String> names = new ArrayList<>();
        // Row titles are read from the RecyclerView's children in display order.
        for (int i = 0; i < rows(activity).getChildCount(); i++) {
            names.add(((TextView) rows(activity).getChildAt(i).findViewById(R.id.tv_function_name)).getText().toString());
        }
        assertEquals(Arrays.asList("登录并进入日程", "不登录进入日程", "登录", "聊天文字转日程", "聊天文字溯源定位",
                "聊天文件溯源定位"), names);

        // the phone is asked for at once; refused, a function asks again instead of opening
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first result request is the system permission request, asking only for
        // READ_PHONE_STATE.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A denial fed back through the activity-result path makes the activity show its toast.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("请授权电话访问权限", ShadowToast.getTextOfLatestToast());
        rows(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int asked = 0;
        // Drains the started-activity queue while counting; every entry must be a permission
        // request.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; asked++) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
        assertEquals(2, asked);
    }

    @Test
    public void theServerMenuSwitchesTheSdkHosts() {
        // Granted in advance, so the launch queues no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnterActivity activity = launch();
        // Launching sets the SDK host to the formal server; the test waits for that before it
        // opens the menu.
        Results.idleUntil(() -> ScheduleServer.formal.host.equals(ShadowScheduleEngine.httpHost()));

        activity.findViewById(R.id.btn_change_server).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1); // 测试服
        Results.idleUntil(() -> ScheduleServer.test.host.equals(ShadowScheduleEngine.httpHost()));
        // Choosing a server updates all three stored hosts (HTTP, IM and file) and records the
        // choice as the server enum.
        assertEquals(Arrays.asList(ScheduleServer.test.host, ScheduleServer.test.imHost, ScheduleServer.test.fileHost),
                Arrays.asList(getHost(), getImHost(), getFileHost()));
        assertEquals(ScheduleServer.test, com.zalmevel.teams.schedule.util.SharedPreferencesUtil.getServerEnum());
    }

    @Test
    public void theLoginRowsLogInWithTheServersAccount() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnterActivity activity = launch();
        rows(activity).getChildAt(2).performClick(); // 登录: the server knows no such account yet
        // The failed login shows only as a toast, so the test waits for it instead of reading it
        // at once.
        Results.idleUntil(() -> "im 登录失败".equals(ShadowToast.getTextOfLatestToast()));

        // Registering the formal account on HostHttpServer lets the next login succeed.
        HostHttpServer.addAccount(CooperateConstants.USER_ID_FORMAL, CooperateConstants.TICKET_FORMAL);
        rows(activity).getChildAt(0).performClick(); // 登录并进入日程
        // showedToast matches any toast already shown, so both messages are accepted in either
        // order.
        Results.idleUntil(() -> ShadowToast.showedToast("登录成功") && ShadowToast.showedToast("数据同步成功"));
        assertEquals(CooperateConstants.USER_ID_FORMAL, com.zalmevel.teams.schedule.util.SharedPreferencesUtil.getLoginUid());
        // The launcher finishes itself, and the next started screen must be MainActivity.
        assertTrue(activity.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void withoutLoginTheSplashLeadsThroughTheGuideToTodaysSchedules() throws Exception {
        // Every requested permission is granted, so no permission request sits in the queue ahead
        // of the screens that next checks.
        grantAll();
        EnterActivity activity = launch();
        rows(activity).getChildAt(1).performClick(); // 不登录进入日程
        // Queue order is MainActivity first, then the guide it opens.
        next(MainActivity.class);
        GuideActivity guide = next(GuideActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.sch_view_pager)).getAdapter().getCount());

        guide.findViewById(R.id.sch_tv_skip).performClick();
        // Skipping the guide leaves SP_IS_FIRST_LOGIN stored as true.
        assertTrue(SharedPreferencesUtil.getBoolean(app, "SP_IS_FIRST_LOGIN"));
        final NCalendarActivity calendar = next(NCalendarActivity.class);
        // the schedules the first run seeds for today
        Results.idleUntil(() -> titles(calendar).size() == 3);
        // One of the three seeded titles is the welcome entry.
        assertTrue(titles(calendar).contains("欢迎使用日程，点击查看安排详情"));

        // the guide has been seen: the splash goes straight to the calendar
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the new splash queue its start before next reads the queue.
        shadowOf(Looper.getMainLooper()).idle();
        next(NCalendarActivity.class);
    }

    private static List<String> titles(NCalendarActivity calendar) {
        // Measured and laid out by hand at 480 by 800 so that its rows exist as children.
        RecyclerView list = (RecyclerView) calendar.findViewById(
                com.zalmevel.teams.app.cooperation.R.id.sch_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(
                    com.zalmevel.teams.app.cooperation.R.id.sch_tv_schedule_title);
            // Rows without the title view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
