/*
 * Robolectric test of the schedule list adapter's swipe row. A RecyclerView holding one schedule
 * is laid out at 320 by 480, and synthetic touch sequences go straight to the row's
 * SwipeDeleteLayout. A listener records every callback as a string, so the test checks which
 * callbacks fire, in what order and with which arguments.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevel.teams.app.cooperation.Listener.OnRecyclerItemListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A schedule row swiped right is finished, swiped left offers its delete button. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRvListAdapterTest {

    public static void swipe(View row, int dx) {
        // Starts at x=150, makes a first move 20px in the swipe's direction, then moves to the
        // full offset dx and holds it for the up. For dx=-90 the x values are 150, 130, 60, 60.
        int[] xs = {150, 150 + Integer.signum(dx) * 20, 150 + dx, 150 + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Events are 1000ms apart at y=20 with no meta state, which makes the drag slow, so
            // the row settles by distance rather than by fling speed.
            MotionEvent e = MotionEvent.obtain(0, i * 1000L, actions[i], xs[i], 20, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the settle animation posted on the main looper finish before the row's state is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row settles
    }

    @Test
    public void swipeRightFinishesAndTheMenuDeletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Schedule schedule = new Schedule();
        schedule.setName("周会");
        schedule.setStartTime(System.currentTimeMillis());
        schedule.setEndTime(System.currentTimeMillis() + 3600000L);
        ArrayList<Schedule> schedules = new ArrayList<>();
        schedules.add(schedule);
        ScheduleRvListAdapter adapter = new ScheduleRvListAdapter(activity, schedules);
        final List<String> calls = new ArrayList<>();
        adapter.setOnRecyclerItemListener(new OnRecyclerItemListener() {
            public void onRemoveItemListener(int position) { calls.add("remove " + position); }
            public void onSwipeListener(int position, boolean isSwipeOpen) { calls.add("finish " + position + " " + isSwipeOpen); }
            public void onItemClickListener(View itemView, int position) { calls.add("click"); }
            public void onModifyScheduleDateListener(int position) { calls.add("modify"); }
            public void onSwipeOpen(SwipeDeleteLayout v, SwipeDeleteLayout frontView) { calls.add("open"); }
            public void onSwipeClose(int positon, int lastOpenPosition) { calls.add("close " + positon + " " + lastOpenPosition); }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Layout makes the RecyclerView bind and attach the single row, so child 0 exists.
        list.layout(0, 0, 320, 480);

        SwipeDeleteLayout row = (SwipeDeleteLayout) list.getChildAt(0).findViewById(R.id.sch_swipe_delete_layout);
        swipe(row, 160);
        // A 160px right swipe reports position 0 as finished, and nothing else.
        assertEquals("[finish 0 true]", calls.toString());

        swipe(row, -90); // past half of the 96px menu
        assertTrue(row.isOpen());
        row.findViewById(R.id.sch_iv_delete).performClick();
        assertFalse(row.isOpen());
        // The delete click reports remove, then close with position 0 and last open position 0.
        assertEquals("[finish 0 true, open, remove 0, close 0 0]", calls.toString());
    }
}
