package com.zalmevel.teams.app.cooperation.customView.swipe_delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeDeleteLayoutTest {

    private SwipeDeleteLayout layout;
    private SwipeDeleteCheckBox checkBox;
    private SwipeDeleteTextView title;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        layout = new SwipeDeleteLayout(RuntimeEnvironment.getApplication());
        new FrameLayout(layout.getContext()).addView(layout); // a row sits in a list
        layout.addView(new View(layout.getContext()), new FrameLayout.LayoutParams(90, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(layout.getContext());
        checkBox = new SwipeDeleteCheckBox(layout.getContext());
        content.addView(checkBox);
        title = new SwipeDeleteTextView(layout.getContext());
        title.setText("写周报");
        content.addView(title);
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 100);
        layout.setSwipeListener(new SwipeDeleteLayout.SwipeListener() {
            @Override
            public void onSwipeToggled(boolean isOpen) {
                events.add("toggled " + isOpen);
            }

            @Override
            public void onSwipeOpen(SwipeDeleteLayout l) {
                events.add("open");
            }

            @Override
            public void onSwipeClose(SwipeDeleteLayout l) {
                events.add("close");
            }
        });
    }

    /** A slow horizontal swipe from x=150 by dx (no fling). */
    private void swipe(int dx) {
        long t = 0;
        int[] xs = {150, 150 + Integer.signum(dx) * 20, 150 + dx / 2, 150 + dx, 150 + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, t, actions[i], xs[i], 50, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
            t += 1000;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row settles
    }

    @Test
    public void menuOpensPastHalfItsWidthAndCloses() {
        swipe(-40); // under half of the 90px menu once the touch slop is taken off
        assertFalse(layout.isOpen());
        swipe(-80);
        assertTrue(layout.isOpen());
        layout.close(false);
        assertFalse(layout.isOpen());
        layout.close(false); // closing a closed row reports nothing
        assertEquals("[open, close]", events.toString());
    }

    @Test
    public void rightSwipeTogglesPastAThirdOnlyWhenEnabled() {
        layout.setDeleted(false);
        swipe(80); // under 100px, a third of the row
        assertFalse(checkBox.isChecked());
        assertTrue(events.isEmpty());

        swipe(130);
        assertEquals("[toggled true]", events.toString());
        assertTrue(checkBox.isChecked());
        assertTrue(title.getPaint().isStrikeThruText());
        swipe(130);
        assertEquals("[toggled true, toggled false]", events.toString());
        assertFalse(checkBox.isChecked());
        assertFalse(title.getPaint().isStrikeThruText());

        layout.setDeleteEnable(false);
        swipe(200);
        assertEquals(2, events.size());
        assertFalse(checkBox.isChecked());
        assertFalse(layout.isOpen());
    }
}
