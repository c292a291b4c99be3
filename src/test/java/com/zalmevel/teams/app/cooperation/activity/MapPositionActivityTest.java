/*
 * Drives the map position screen, which picks a schedule's address. A fake location client
 * supplies the fix. Nearby places, typed tips and a search key each fill a list, and 确定 returns
 * the chosen address in the result. The main test reaches the screen from a calendar schedule's
 * detail and hands results back by hand. It checks that the address is stored and shown, that
 * reopening shows the distance, and that 清除 removes the address. `titles` reads the row titles
 * that the laid-out lists show.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.host.ShadowAMapLocationClient;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapPositionActivityTest {

    /**
     * Location permissions are granted before every test, so the screen can ask for a fix without
     * a permission prompt.
     */
    @Before
    public void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * From the calendar: a schedule's detail, 位置. The fix lists the places near it, typed
     * text lists the places of that name, a tapped tip and 确定 make it the schedule's address;
     * opened again the screen shows the stored place and its distance, and 清除 removes it.
     */
    @Test
    public void nearbyPlacesAndTipsPickTheScheduleAddress() {
        // The fake client will report this fix, near the places listed below.
        ShadowAMapLocationClient.setFix(31.2400, 121.4985);
        NCalendarActivity calendar = NCalendarActivityTest.open();
        final String welcome = NCalendarActivityTest.FIRST_RUN.get(1);
        // FIRST_RUN entry 1 names a schedule present on the first run of the calendar; tapping its
        // row opens its detail.
        NCalendarActivityTest.row(calendar, welcome).findViewById(R.id.sch_content_layout).performClick();
        Intent toDetail = shadowOf(calendar).getNextStartedActivityForResult().intent;
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, toDetail).setup().get();
        Screens.tapSheetEntry(detail, R.string.sch_str_position);
        // The detail starts the map for a result, so the same intent is passed back with the
        // result below.
        IntentForResult toMap = shadowOf(detail).getNextStartedActivityForResult();

        MapPositionActivity map = Robolectric.buildActivity(MapPositionActivity.class, toMap.intent).setup().get();
        // Idling lets the fix and the nearby search come back before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the fix (named after the place there), then the places within 200 m, nearest first
        assertEquals(Arrays.asList("滨江咖啡馆", "滨江咖啡馆", "东方明珠广播电视塔"), titles(map, R.id.sch_rv_poi));
        // Tapping the top bar switches to the keyword search with its tips list.
        map.findViewById(R.id.sch_tv_top).performClick();
        EditText keywords = map.findViewById(R.id.sch_et_keywords);
        keywords.setText("火星");
        shadowOf(Looper.getMainLooper()).idle();
        // A keyword with no match leaves the tips list empty.
        assertEquals(Collections.emptyList(), titles(map, R.id.sch_rv_hint_address));
        keywords.setText("咖啡");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("滨江咖啡馆", "王府井咖啡馆"), titles(map, R.id.sch_rv_hint_address));
        // Row 1 of the tips is the second entry, 王府井咖啡馆.
        Screens.tapRow(map, R.id.sch_rv_hint_address, 1);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.sch_btn_confirm).performClick();
        // Robolectric does not route results between activities built separately, so the map's
        // result is given to the detail by hand.
        shadowOf(detail).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("王府井咖啡馆", ((TextView) detail.findViewById(R.id.sch_tv_location_title)).getText().toString());
        // The detail stores the address asynchronously, so the test waits for the stored schedule
        // to have one.
        Results.idleUntil(() -> NCalendarActivityTest.stored(welcome).getScheduleAddress() != null);
        ScheduleAddress stored = NCalendarActivityTest.stored(welcome).getScheduleAddress();
        assertEquals("王府井咖啡馆", stored.getAddressTitle());
        // The stored coordinates are those of the tapped tip, compared within 1e-9.
        assertEquals(39.914, stored.getLat(), 1e-9);
        assertEquals(116.4109, stored.getLon(), 1e-9);

        detail.findViewById(R.id.sch_position_view).performClick();
        IntentForResult again = shadowOf(detail).getNextStartedActivityForResult();
        MapPositionActivity shown = Robolectric.buildActivity(MapPositionActivity.class, again.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is the distance from the fix set at the start to the stored point, formatted
        // in kilometres with one decimal.
        assertEquals("1068.1km", ((TextView) shown.findViewById(R.id.sch_tv_distance)).getText().toString());
        // Clearing returns RESULT_OK with a result the detail reads as no address; the detail then
        // hides the row and the store drops the address.
        shown.findViewById(R.id.sch_btn_clear).performClick();
        shadowOf(detail).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        assertEquals(View.GONE, detail.findViewById(R.id.sch_position_view).getVisibility());
        Results.idleUntil(() -> NCalendarActivityTest.stored(welcome).getScheduleAddress() == null);
    }

    /** A tapped tip is the place returned, also where another place stands at the same point. */
    @Test
    public void theTappedTipIsThePlaceReturned() {
        // Opened with a bare intent, as with no stored address.
        MapPositionActivity map = Robolectric.buildActivity(MapPositionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapPositionActivity.class)).setup().get();
        map.findViewById(R.id.sch_tv_top).performClick();
        ((EditText) map.findViewById(R.id.sch_et_keywords)).setText("断桥");
        shadowOf(Looper.getMainLooper()).idle();
        // Both tips are in the list; row 1 is 断桥残雪, which the docs above describe as standing at
        // the same point as another place.
        assertEquals(Arrays.asList("西湖断桥", "断桥残雪"), titles(map, R.id.sch_rv_hint_address));
        Screens.tapRow(map, R.id.sch_rv_hint_address, 1);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.sch_btn_confirm).performClick();
        ScheduleAddress picked = shadowOf(map).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT");
        // The returned title is the tapped tip's own name, even where another place shares its
        // point.
        assertEquals("断桥残雪", picked.getAddressTitle());
    }

    /**
     * Without a fix nothing is taken from it; the search key looks the typed name up: 确定 returns
     * that place under the name typed.
     */
    @Test
    public void searchKeyTakesThePlaceOfTheTypedName() {
        MapPositionActivity map = Robolectric.buildActivity(MapPositionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapPositionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast is shown on opening when there is no fix.
        assertEquals(0, ShadowToast.shownToastCount());
        map.findViewById(R.id.sch_tv_top).performClick();
        EditText keywords = map.findViewById(R.id.sch_et_keywords);
        keywords.setText("故宫");
        // The IME search action looks up the typed name directly, with no tip tapped.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.sch_btn_confirm).performClick();
        ScheduleAddress picked = shadowOf(map).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT");
        assertEquals("故宫", picked.getAddressTitle());
        assertEquals("北京市东城区景山前街4号", picked.getAddressSnippet());
        // The returned place carries the looked-up snippet and latitude, under the name typed.
        assertEquals(39.916345, picked.getLat(), 1e-9);
    }

    /** Titles of a list's rows, top down. */
    private static List<String> titles(Activity activity, int listId) {
        // Only rows laid out as children are read, so this gives the visible rows in top-down
        // order.
        RecyclerView list = Screens.laidOut(activity, listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.sch_tv_address_title)).getText().toString());
        }
        return titles;
    }
}
