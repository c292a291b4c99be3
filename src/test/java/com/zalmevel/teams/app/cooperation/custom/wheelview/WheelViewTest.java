package com.zalmevel.teams.app.cooperation.custom.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** A slow drag from y=250 to y=toY, then waits for the wheel to settle. */
    private static void drag(WheelView wheel, int toY) {
        drag(wheel, 250, toY);
    }

    /** A slow drag from fromY to toY, then waits for the wheel to settle. */
    public static void drag(WheelView wheel, int fromY, int toY) {
        int[] ys = {fromY, fromY + Integer.signum(toY - fromY) * 20, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 2000L, actions[i], 50, ys[i], 0);
            wheel.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragSelectsTheRowInTheMiddleWithinTheList() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 500); // five rows of 100px
        final List<String> selected = new ArrayList<>();
        wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                selected.add(selectedIndex + ":" + item);
            }
        });
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            items.add("v" + i);
        }
        wheel.setItems(items, 3);
        assertEquals(3, wheel.getSelectedPosition());

        drag(wheel, 40); // up by 210px: two rows on, 3 -> 5
        assertEquals(5, wheel.getSelectedPosition());
        drag(wheel, 260); // down by 10px: snaps back to 5, nothing reported
        drag(wheel, -2000); // far past the end: the last row
        assertEquals(9, wheel.getSelectedPosition());
        assertEquals("[5:v5, 9:v9]", selected.toString());

        wheel.setInitPosition(1);
        wheel.reset();
        assertEquals(1, wheel.getSelectedPosition());
        assertEquals(2, selected.size());

        // the caller's list shrinks in place under the selection
        wheel.setItems(items, 8);
        items.subList(4, 10).clear();
        assertEquals(3, wheel.getSelectedPosition());
    }
}
