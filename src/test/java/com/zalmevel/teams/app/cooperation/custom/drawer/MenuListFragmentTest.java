/*
 * Robolectric tests of the side drawer menu. The main test starts at the launcher as a visitor,
 * goes into the calendar and signs in through the drawer's login row. Fake WeChat and server hosts
 * are seeded with an account, a schedule and notes. The test then checks the drawer name, the
 * stored login flag, a memo refresh, log-out, a failed sign-in and the remaining rows. Helpers
 * click a row and return the class it started, read the shown name, and search a view tree for a
 * WebView. The second test hosts the drawer in a bare activity and records two voice notes on the
 * contact screen.
 */
package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.AboutActivity;
import com.zalmevel.teams.app.cooperation.activity.ContactActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.Screens;
import com.zalmevel.teams.app.cooperation.activity.SettingActivity;
import com.zalmevel.teams.app.cooperation.activity.WebViewActivity;
import com.zalmevel.teams.app.cooperation.fragment.MemoGroupFragment;
import com.zalmevel.teams.app.cooperation.fragment.MemoGroupFragmentTest;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.wxapi.WXEntryActivity;
import com.zalmevel.teams.enter.cooperation.EnterActivityTest;
import com.zalmevel.teams.enter.cooperation.GuideActivity;
import com.zalmevel.teams.enter.cooperation.MainActivity;
import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.host.HostWeChat;
import com.zalmevel.teams.host.ShadowScheduleEngine;
import com.zalmevel.teams.host.ShadowScheduleEngine.Kind;
import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import static com.zalmevel.teams.app.cooperation.activity.NCalendarActivityTest.FIRST_RUN;
import static com.zalmevel.teams.app.cooperation.activity.NCalendarActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds the menu to the host's content view; commitNow runs the transaction at once, so its
     * views can be found right after.
     */
    private static MenuListFragment drawer(AppCompatActivity host) {
        MenuListFragment menu = new MenuListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        return menu;
    }

    private static String name(AppCompatActivity host) {
        return ((TextView) host.findViewById(R.id.sch_ic_name)).getText().toString();
    }

    private static String opened(AppCompatActivity host, int row) {
        host.findViewById(row).performClick();
        // Returns the class name of the next started activity; throws NullPointerException if
        // nothing was started.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the drawer's login row and opens what WeChat opens: the app's entry with its answer. */
    private void signIn(NCalendarActivity calendar) {
        calendar.findViewById(R.id.sch_login_linearlayout).performClick();
        // Waits until some activity start is pending, then opens the next one, which is expected
        // to be the WeChat entry screen.
        Results.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        EnterActivityTest.next(WXEntryActivity.class);
    }

    /** The drawer and its WeChat sign-in, and the signed-in memo page, from the launcher as a visitor. */
    @Test
    public void weChatSignInFromTheDrawerBringsTheAccountUntilLogOut() throws Exception {
        // a WeChat user bound to a server account that has a schedule today and a note
        HostHttpServer.addAccount(Screens.UID, "ticket-" + Screens.UID);
        // Today at 10:00 in the default zone, in epoch seconds; the seeded schedule runs from here
        // to ten plus 3600, one hour.
        long ten = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // Seeding this JSON under the uid gives the server account a schedule today.
        ShadowScheduleEngine.seed(Screens.UID, Kind.SCHEDULE, "{\"time\":{\"flag\":0,\"start\":" + ten + ",\"end\":"
                + (ten + 3600) + "},\"name\":\"周会\",\"status\":0,\"flag\":0,\"update_tm\":" + ten + ",\"create_tm\":" + ten + "}");
        ShadowScheduleEngine.seed(Screens.UID, Kind.NOTE, "{\"name\":\"开会\",\"content\":\"\",\"status\":0}");
        HostWeChat.addUser("小明", "https://images.example/xm.png", Screens.UID);

        // 不登录进入日程 → guide → the calendar of a visitor
        EnterActivityTest.grantAll();
        // Row 1 of the launcher list is the entry without sign-in.
        EnterActivityTest.rows(EnterActivityTest.launch()).getChildAt(1).performClick();
        EnterActivityTest.next(MainActivity.class);
        EnterActivityTest.next(GuideActivity.class).findViewById(com.zalmevel.teams.enter.cooperation.R.id.sch_tv_skip).performClick();
        NCalendarActivity calendar = EnterActivityTest.next(NCalendarActivity.class);
        // The visitor's calendar lists the first-run rows before the drawer is checked for the
        // login label.
        Results.idleUntil(() -> rows(calendar).containsAll(FIRST_RUN));
        assertEquals(app.getString(R.string.sch_login_or_register), name(calendar));

        // 登录/注册: WeChat's user approves, the server signs in its account; the visitor's rows stay apart
        signIn(calendar);
        // A dialog appears after sign-in and its negative button is taken. The wait that follows
        // expects the account's schedule to appear and the visitor's first row to go.
        Results.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Results.idleUntil(() -> rows(calendar).contains("周会") && !rows(calendar).contains(FIRST_RUN.get(0)));
        assertEquals("小明", name(calendar));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.sch_iv_photo).getVisibility());
        // The stored login flag is true once signed in.
        assertTrue(SharedPreferencesUtil.getBoolean(app, "APP_IS_NEED_LOGIN"));

        // the memo page lists the account's note; a pull brings one the server gained since
        MemoGroupFragment memos = MemoGroupFragmentTest.open(calendar, "开会");
        ShadowScheduleEngine.seed(Screens.UID, Kind.NOTE, "{\"name\":\"带伞\",\"content\":\"下雨\",\"status\":0}");
        SwipeRefreshLayout refresh = memos.getView().findViewById(R.id.sch_refreshLayout);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its refresh listener, so the private field
        // is read by reflection and called the way a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(); // the pull
        RecyclerView notes = memos.getView().findViewById(R.id.sch_recyclerView_grouped);
        // Waits for the new note's row to appear and for the spinner to stop.
        Results.idleUntil(() -> MemoGroupFragmentTest.row(notes, "带伞") != null && !refresh.isRefreshing());

        // the row now logs out: back to the visitor's rows
        calendar.findViewById(R.id.sch_login_linearlayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Results.idleUntil(() -> rows(calendar).containsAll(FIRST_RUN) && !rows(calendar).contains("周会"));
        // The account's note leaves the memo list after log-out.
        Results.idleUntil(() -> MemoGroupFragmentTest.row(notes, "开会") == null);
        assertEquals(app.getString(R.string.sch_login_or_register), name(calendar));

        // a WeChat user the server does not know: the app's failure message, still a visitor
        HostWeChat.addUser("路人", "https://images.example/lr.png", null);
        signIn(calendar);
        Results.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.sch_login_faile)));
        assertFalse(SharedPreferencesUtil.getBoolean(app, "APP_IS_NEED_LOGIN"));
        assertTrue(rows(calendar).containsAll(FIRST_RUN));
        assertEquals(app.getString(R.string.sch_login_or_register), name(calendar));

        // the other rows
        assertEquals(SettingActivity.class.getName(), opened(calendar, R.id.sch_left_menu_setting_linearlayout));
        assertEquals(AboutActivity.class.getName(), opened(calendar, R.id.sch_left_menu_about_linearlayout));
        // Opened directly to check its version text.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.sch_tv_about_version)).getText().toString().contains("1.2.0"));
        calendar.findViewById(R.id.sch_left_menu_help_linearlayout).performClick();
        Intent help = shadowOf(calendar).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView page = findWebView(web.getWindow().getDecorView());
        // Only the start of the loaded URL is compared.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://e-biaoge.cn/"));
        // sharing goes to WeChat, which takes it without opening anything here
        calendar.findViewById(R.id.sch_left_menu_share_linearlayout).performClick();
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void contactSheetRecordsVoiceNotes() {
        // Here the drawer is hosted in a bare activity, outside the calendar.
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        drawer(host);
        assertEquals(ContactActivity.class.getName(), opened(host, R.id.sch_left_menu_contact_linearlayout));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
        LinearLayout notes = contact.findViewById(R.id.sch_playview_linearlayout);
        // Each pass taps record, checks the recording title, lets 2 seconds of looper time pass,
        // then taps the title to stop. Two passes give two note views.
        for (int i = 0; i < 2; i++) {
            contact.findViewById(R.id.sch_record).performClick();
            assertEquals(contact.getString(R.string.sch_recording), contact.getCustomTitle());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            contact.findViewById(R.id.sch_tv_custom_title).performClick();
        }
        assertEquals(2, notes.getChildCount());
        // The latest toast is the save message followed by the file path, so the path is cut out
        // after the length of that message prefix.
        String saved = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(saved.endsWith(".m4a"));
        File note = new File(saved.substring(contact.getString(R.string.sch_record_file_save_to).length()));
        // The saved file's name must start with A and end with .m4a, and the file must exist.
        assertTrue(note.getName().startsWith("A"));
        assertTrue(note.isFile());
    }
}
