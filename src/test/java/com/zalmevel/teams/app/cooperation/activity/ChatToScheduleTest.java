/*
 * Drives a chat-to-schedule round trip through the shared bridge singleton. A fake chat app
 * registers a listener that records each callback object in order into `toChat`. The launcher
 * opens the time screen, and saving there reports the new schedule through the bridge. The
 * schedule's detail screen then shows its chat source, and tapping that source sends a source
 * domain back through the bridge. A second test checks that a schedule from a non-chat module
 * opens with no source row.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.eteams.manager.CooperateBridgeManage;
import com.zalmevel.teams.app.cooperation.eteams.manager.ICooperateBridgeListener;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateOpenUtil;
import com.zalmevel.teams.enter.cooperation.EnterActivity;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat app's functions on the launcher open the time screen with the chat text. */
@RunWith(RobolectricTestRunner.class)
public class ChatToScheduleTest {

    /**
     * Bridge callbacks land here in call order: index 0 is the saved schedule and index 1 is the
     * domain sent when the source row is tapped.
     */
    private final List<Object> toChat = new ArrayList<>();

    /**
     * The bridge is a process-wide singleton, so the listener is cleared after each test to keep
     * it from seeing a later test's callbacks.
     */
    @After
    public void chatAppGone() {
        CooperateBridgeManage.getInstance().setCooperateBridgeListener(null);
    }

    @Test
    public void chatTextBecomesAScheduleThatLeadsBackToTheChat() {
        // The chat app listens on the bridge.
        CooperateBridgeManage.getInstance().setCooperateBridgeListener(new ICooperateBridgeListener() {
            @Override
            public void onSourceAndLocate(OfficeSourceDomain domain) {
                toChat.add(domain);
            }

            @Override
            public void onCheckSource(OfficeSourceDomain domain) {
                toChat.add(domain);
            }

            @Override
            public void onConvertScheduleSuccess(Schedule schedule) {
                toChat.add(schedule);
            }
        });
        // The launcher is started only after this permission is granted, so it runs with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnterActivity launcher = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // Runs the work the launcher posted during setup before logging in.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.login(launcher);

        // "聊天文字溯源定位": the single chat's text, with where it came from.
        Screens.tapRow(launcher, com.zalmevel.teams.enter.cooperation.R.id.rv_function, 4);
        // The function row starts the time screen; that intent is built into an activity here,
        // since Robolectric does not start it on its own.
        Intent toTime = shadowOf(launcher).getNextStartedActivity();
        ScheduleTimeSetActivity time = Robolectric.buildActivity(ScheduleTimeSetActivity.class, toTime).setup().get();
        assertEquals(time.getString(R.string.sch_new_create_schedule), time.getCustomTitle());
        shadowOf(time).clickMenuItem(R.id.sch_menu_schedule_save);
        // Saving finishes the screen only after asynchronous work, so the test idles until
        // `isFinishing` becomes true.
        Results.idleUntil(time::isFinishing);

        // Only `onConvertScheduleSuccess` adds a Schedule, and nothing was recorded before the
        // save, so index 0 holds it.
        Schedule made = (Schedule) toChat.get(0);
        assertEquals("张三的单聊内容", made.getName());
        assertEquals("singleChat", made.getOfficeSourceDomain().getModule());
        assertEquals("扩展内容", made.getExtend());

        // Its detail names the chat and leads back to the message.
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opens the detail screen the way other modules do, through the open utility, which starts
        // it from `host`.
        CooperateOpenUtil.launchScheduleDetailActivity(host, made);
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View source = detail.findViewById(R.id.ll_schedule_source);
        assertEquals(View.VISIBLE, source.getVisibility());
        // The source label is the single-chat format string filled in with the other person's
        // name.
        assertEquals(detail.getString(R.string.sch_source_single_chat, "张三"),
                ((TextView) detail.findViewById(R.id.tv_source_name)).getText().toString());
        // The tap is expected to call back into the bridge with the source domain, which the
        // listener appends as index 1.
        source.performClick();
        assertEquals("singleChat", ((OfficeSourceDomain) toChat.get(1)).getModule());
        // The conversation string must carry the chat's identifier, so the chat app can locate the
        // message.
        assertTrue(((OfficeSourceDomain) toChat.get(1)).getConversation().contains("1597819019254501"));
    }

    /** A schedule from another module than the chats opens as a plain schedule. */
    @Test
    public void aScheduleFromAnotherModuleOpensAsAPlainOne() {
        // Builds a schedule whose source module is "workflow", outside the chat modules, to check
        // the other branch.
        Schedule other = new Schedule();
        other.setId(72L);
        other.setName("审批报销单");
        OfficeSourceDomain source = new OfficeSourceDomain();
        source.setModule("workflow");
        other.setOfficeSourceDomain(source);
        Activity host = Robolectric.setupActivity(Activity.class);
        CooperateOpenUtil.launchScheduleDetailActivity(host, other);
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.sch_et_schedule_detail);
        assertEquals("审批报销单", text.getText().toString());
        // With a non-chat module the source row stays hidden, and only the schedule text is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_schedule_source).getVisibility());
    }
}
