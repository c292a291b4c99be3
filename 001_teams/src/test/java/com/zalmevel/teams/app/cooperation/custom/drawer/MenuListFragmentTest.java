package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.AboutActivity;
import com.zalmevel.teams.app.cooperation.activity.ContactActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.SettingActivity;
import com.zalmevel.teams.app.cooperation.activity.WebViewActivity;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerShowsTheUserAndOpensItsEntries() {
        SharedPreferencesUtil.saveData(app, "APP_IS_NEED_LOGIN", true);
        SharedPreferencesUtil.saveData(app, "APP_WX_NICK_NAME", "小明");
        SharedPreferencesUtil.saveData(app, "APP_WX_HEADURL", "http://images.example/xm.png");
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        MenuListFragment menu = drawer(host);
        assertEquals("小明", name(host));
        assertEquals(View.VISIBLE, host.findViewById(R.id.sch_iv_photo).getVisibility());

        // The user read after a login replaces the saved one.
        OrdinaryUser user = new OrdinaryUser();
        user.setName("张三");
        app.sendBroadcast(new Intent("ACTION_LOGIN_USER_INFO").putExtra("EXTRA_USER_INFO", user));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张三", name(host));

        // Logged in, the row logs out; logged out, it signs in with WeChat, which is not installed.
        final String[] asked = {null};
        NCalendarActivity calendar = Robolectric.buildActivity(NCalendarActivity.class).create().get();
        menu.setOnClickCallBack(new MenuListFragment.OnClickCallBack() {
            @Override
            public void onClickLogin() {
                asked[0] = "login";
                calendar.onClickLogin();
            }

            @Override
            public void onClickLogOut() {
                asked[0] = "logout";
            }
        });
        host.findViewById(R.id.sch_login_linearlayout).performClick();
        assertEquals("logout", asked[0]);
        menu.logOut();
        assertEquals(app.getString(R.string.sch_login_or_register), name(host));
        host.findViewById(R.id.sch_login_linearlayout).performClick();
        assertEquals("login", asked[0]);
        assertEquals(app.getString(R.string.sch_message_no_install_weixin_app), ShadowToast.getTextOfLatestToast());

        assertEquals(SettingActivity.class.getName(), opened(host, R.id.sch_left_menu_setting_linearlayout));
        assertEquals(AboutActivity.class.getName(), opened(host, R.id.sch_left_menu_about_linearlayout));
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.sch_tv_about_version)).getText().toString().contains("1.2.0"));

        host.findViewById(R.id.sch_left_menu_help_linearlayout).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView page = findWebView(web.getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://e-biaoge.cn/"));

        // Sharing goes to WeChat, which is absent: nothing opens.
        host.findViewById(R.id.sch_left_menu_share_linearlayout).performClick();
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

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
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        drawer(host);
        assertEquals(ContactActivity.class.getName(), opened(host, R.id.sch_left_menu_contact_linearlayout));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
        LinearLayout notes = contact.findViewById(R.id.sch_playview_linearlayout);
        for (int i = 0; i < 2; i++) {
            contact.findViewById(R.id.sch_record).performClick();
            assertEquals(contact.getString(R.string.sch_recording), contact.getCustomTitle());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            contact.findViewById(R.id.sch_tv_custom_title).performClick();
        }
        assertEquals(2, notes.getChildCount());
        String saved = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(saved.endsWith(".m4a"));
        File note = new File(saved.substring(contact.getString(R.string.sch_record_file_save_to).length()));
        assertTrue(note.getName().startsWith("A"));
        assertTrue(note.isFile());
    }
}
