package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapPositionActivityTest {

    /**
     * Job 17 from the detail screen. The AMap services cannot be reached here, so the reverse
     * geocode of the stored place ends in the library's failure code (the screen's "search failed"
     * message) and input tips stay empty; confirm keeps the stored place, clear removes it.
     */
    @Test
    public void mapReportsTheUnreachableServicesAndClearRemovesTheAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Schedule schedule = Screens.stored("拜访客户");
        ScheduleAddress office = new ScheduleAddress();
        office.setAddressTitle("公司");
        office.setAddressSnippet("中山路1号");
        office.setLat(31.2);
        office.setLon(121.4);
        schedule.setScheduleAddress(office);
        Results<Void> saved = new Results<>();
        ScheduleClient.getInstance().updateSchedule(8192L, schedule, saved.done);
        saved.get();
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                        .putExtra("EXTRA_SCHEDULE_OBJECT", schedule)).setup().get();
        detail.findViewById(R.id.sch_position_view).performClick();
        IntentForResult toMap = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScheduleDetailActivity.REQUEST_CODE_MAP_POSITION, toMap.requestCode);

        MapPositionActivity map = Robolectric.buildActivity(MapPositionActivity.class, toMap.intent).setup().get();
        assertEquals("公司", ((TextView) map.findViewById(R.id.sch_tv_address_title)).getText().toString());
        String failed = map.getString(R.string.sch_message_search_connect_fail);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        map.findViewById(R.id.sch_tv_top).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.sch_rl_search_input).getVisibility());
        ((EditText) map.findViewById(R.id.sch_et_keywords)).setText("咖啡");
        assertEquals(0, ((RecyclerView) map.findViewById(R.id.sch_rv_hint_address)).getAdapter().getItemCount());
        map.findViewById(R.id.sch_btn_search_cancel).performClick();

        map.findViewById(R.id.sch_btn_confirm).performClick();
        ScheduleAddress kept = shadowOf(map).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT");
        assertEquals("公司", kept.getAddressTitle());

        MapPositionActivity again = Robolectric.buildActivity(MapPositionActivity.class, toMap.intent).setup().get();
        again.findViewById(R.id.sch_btn_clear).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        shadowOf(detail).receiveResult(toMap.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals(View.GONE, detail.findViewById(R.id.sch_position_view).getVisibility());
        Results.idleUntil(() -> ScheduleClient.getInstance().loadScheduleById(schedule.getId()).getScheduleAddress() == null);
    }
}
