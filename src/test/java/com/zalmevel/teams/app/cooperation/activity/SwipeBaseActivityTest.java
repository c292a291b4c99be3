/*
 * Uses the about screen to test the swipe-back base activity: the toolbar and title setup, the
 * nesting of the screen's layout in the base frame and of the frame in the SwipeBackLayout, and
 * the swap of the title while recording. The drag helper feeds made-up touch events to the decor
 * view, then steps the main looper and computeScroll so that the release animation can play out.
 * The finishing checks then show a drag of 0.2 of the width stays under the finish threshold and
 * one of 0.5 is past it.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeBaseActivityTest {

    @Test
    public void aboutScreenShowsTitleNameAndVersionUnderItsToolbar() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("关于", about.getCustomTitle());
        assertEquals("协作日程", ((TextView) about.findViewById(R.id.sch_tv_about_app_name)).getText().toString());
        assertEquals("版本 1.2.0", ((TextView) about.findViewById(R.id.sch_tv_about_version)).getText().toString());
        assertSame(about.getToolbar(), about.findViewById(R.id.sch_action_bar));
        assertNotNull(about.getSupportActionBar());
        // The screen's layout sits in the base frame, and the frame inside the swipe-back layout.
        View version = about.findViewById(R.id.sch_tv_about_version);
        // The chained lookup holds only if the version text sits inside sch_root, which sits
        // inside rl_root_base.
        assertSame(version, about.rl_root_base.findViewById(R.id.sch_root).findViewById(R.id.sch_tv_about_version));
        View parent = about.rl_root_base;
        // The walk climbs parents until it reaches a SwipeBackLayout, and if it hits null first,
        // the assertSame below fails.
        while (parent != null && !(parent instanceof SwipeBackLayout)) {
            parent = (View) parent.getParent();
        }
        assertSame(about.getSwipeBackLayout(), parent);

        // Recording: the title reads "recording" and comes back afterwards.
        about.showRecordView();
        assertEquals(about.getString(R.string.sch_recording), about.getCustomTitle());
        about.hideRecordView();
        assertEquals("关于", about.getCustomTitle());
    }

    @Test
    public void edgeDragFinishesOnlyPastThreshold() {
        AboutActivity shortDrag = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View content = drag(shortDrag, 0.2f);
        assertFalse(shortDrag.isFinishing());
        // After a short drag, the content settles back to a left edge of 0.
        assertEquals(0, content.getLeft());

        AboutActivity longDrag = Robolectric.buildActivity(AboutActivity.class).setup().get();
        drag(longDrag, 0.5f);
        assertTrue(longDrag.isFinishing());

        // No drag at all while the gesture is off.
        AboutActivity disabled = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Turning the gesture off must make the same 0.5 drag that finished the screen above do
        // nothing.
        disabled.setSwipeBackEnable(false);
        drag(disabled, 0.5f);
        assertFalse(disabled.isFinishing());
    }

    /** A slow drag from the left edge to the given part of the width, then release and settle. */
    private static View drag(AboutActivity activity, float part) {
        SwipeBackLayout layout = activity.getSwipeBackLayout();
        View content = layout.getChildAt(0);
        View decor = activity.getWindow().getDecorView();
        int width = layout.getWidth();
        // The width comes from the layout pass in setup, and a width of 0 would make every drag
        // zero pixels long.
        assertTrue(width > 0);
        float y = layout.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The touch goes down at x = 2, inside the left edge where the gesture starts.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        float x = 2;
        long t = down;
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // One second a step keeps the speed far below a fling.
            t += 1000;
            // x moves linearly from 2 to width × part over 20 steps, so for a width of 480 and
            // part 0.5, step 10 gives 2 + 238 × 10 / 20 = 121.
            x = 2 + (width * part - 2) * i / steps;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last x one second after the last move, so no release speed adds
        // to the distance.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Settling takes at most 600 ms.
        for (int i = 0; i < 40; i++) {
            // 40 steps of 20 ms give 800 ms, more than the 600 ms settle, and computeScroll is
            // called by hand because nothing draws the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        return content;
    }
}
