/*
 * Robolectric tests that pick themes on the theme-setting screen and check the result through the
 * skin library and other screens. Helpers lay out a theme grid at a fixed size so its cells exist,
 * and tap a cell's select control. Another helper reads the label colour a newly opened repeat
 * screen uses. The chosen skin is global state held by SkinCompatManager, so later steps in a test
 * see the skin an earlier tap set, and a reopened screen marks it.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.enter.cooperation.MainActivity;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

    /**
     * The Robolectric application; the first test reads its broadcast list and its unskinned
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static View item(RecyclerView grid, int position) {
        // Measures exactly 1080 wide and at most 1920 high, then lays out at the measured height.
        // A RecyclerView creates no child views until it is laid out, so without this
        // findViewByPosition returns null. A position past the rows that fit in 1920px also comes
        // back null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a theme; returns its cell as shown afterwards. */
    private static View tap(ThemeSettingActivity a, int list, int position) {
        RecyclerView grid = a.findViewById(list);
        // Clicks the select control inside the cell, not the cell itself.
        item(grid, position).findViewById(R.id.sch_rtv_theme_select).performClick();
        // Lays the grid out again and looks the cell up afresh, because the click may rebind or
        // replace the view the first lookup returned.
        return item(grid, position);
    }

    /** The repeat screen colours its open wheel's label with the theme colour. */
    private static int openedLabelColour() {
        Schedule schedule = new Schedule();
        schedule.setStartTime(System.currentTimeMillis());
        // The repeat screen is opened with a schedule extra whose start time is now.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepeatCustomSetActivity.class)
                .putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        RepeatCustomSetActivity repeat = Robolectric.buildActivity(RepeatCustomSetActivity.class, intent).setup().get();
        TextView label = repeat.findViewById(R.id.sch_tv_frequency);
        // If the frequency wheel already shows, this first click closes it so the click below
        // opens it; either way the label ends with its wheel open.
        if (repeat.findViewById(R.id.sch_wheel_view_frequency).getVisibility() != View.GONE) {
            label.performClick();
        }
        label.performClick();
        return label.getCurrentTextColor();
    }

    @Test
    public void aSkinRecoloursTheOpenScreensAndIsKept() {
        // Colour from the app's own resources, unaffected by any skin; it is compared against
        // after the test returns to the built-in theme.
        int plain = app.getResources().getColor(R.color.sch_colorPrimary);
        ThemeSettingActivity a = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();

        // Red is the eleventh colour.
        View red = tap(a, R.id.sch_recyclerView, 10);
        // Position 10 is the eleventh cell of the main grid, and the checks expect its skin name
        // and red.
        assertEquals("RedFantacy.skin", SkinCompatManager.getInstance().getCurSkinName());
        assertEquals(0xFFE53935, SkinCompatResources.getColor(a, R.color.sch_colorPrimary));
        assertEquals(View.VISIBLE, red.findViewById(R.id.sch_iv_theme_select).getVisibility());
        // The last broadcast the app sent must carry the recreate action.
        assertEquals("APP_RECREATE_RECEIVER", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(0xFFE53935, openedLabelColour());

        // A season skin is marked when the screen opens again; then spring, then the built-in theme.
        tap(a, R.id.sch_recyclerView_season, 3);
        assertEquals("WinterPicFantacy.skin", SkinCompatManager.getInstance().getCurSkinName());
        // A new instance reads the current skin to decide which cell shows the select mark.
        ThemeSettingActivity reopened = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, item(reopened.findViewById(R.id.sch_recyclerView_season), 3)
                .findViewById(R.id.sch_iv_theme_select).getVisibility());
        tap(reopened, R.id.sch_recyclerView_season, 0);
        assertEquals(app.getResources().getColor(R.color.sch_theme_spring), openedLabelColour());
        tap(reopened, R.id.sch_recyclerView, 0);
        // The built-in theme leaves the skin name null or empty, and both are accepted.
        assertTrue(SkinCompatManager.getInstance().getCurSkinName() == null
                || SkinCompatManager.getInstance().getCurSkinName().isEmpty());
        assertEquals(plain, openedLabelColour());
    }

    private static int background(View view) {
        // Throws ClassCastException if the view's background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A skin colours the toolbars and the calendar header, on the open screens and after a restart. */
    @Test
    public void aSkinColoursTheToolbarsAndTheCalendarHeader() {
        // The calendar opens before the skin changes, so the check on its toolbar covers a screen
        // that was already open and got recoloured.
        NCalendarActivity calendar = NCalendarActivityTest.open();
        ThemeSettingActivity a = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();
        tap(a, R.id.sch_recyclerView, 10); // 红色
        assertEquals(0xFFE53935, background(a.findViewById(R.id.sch_action_bar)));
        assertEquals(0xFFE53935, background(calendar.findViewById(R.id.sch_my_toolbar)));

        tap(a, R.id.sch_recyclerView_season, 0); // 春
        int spring = app.getResources().getColor(R.color.sch_theme_spring);
        // Built after the spring skin is set, like the calendar opened below, so it covers screens
        // created under a skin.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(spring, background(splash.findViewById(R.id.sch_rl_logo_bg)));
        assertEquals(spring, background(NCalendarActivityTest.open().findViewById(R.id.sch_my_toolbar)));
    }
}
