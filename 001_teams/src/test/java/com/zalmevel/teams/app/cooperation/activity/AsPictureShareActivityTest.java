package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsPictureShareActivityTest {

    private static AsPictureShareActivity shown(Activity caller) {
        AsPictureShareActivity share = Robolectric.buildActivity(AsPictureShareActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, share.findViewById(R.id.sch_add_linearlayout).getVisibility());
        return share;
    }

    /**
     * Job 18: a schedule and a memo are drawn as a card. (The share item inserts the snapshot into
     * MediaStore by its _data path, which the platform refuses from API 29: not reached here.)
     */
    @Test
    public void scheduleAndMemoAreSharedAsAnImage() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Schedule schedule = new Schedule();
        schedule.setId(77L);
        schedule.setName("年会彩排");
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        schedule.setUrgencyLevel("important");
        AsPictureShareActivity.launch(caller, schedule);
        AsPictureShareActivity share = shown(caller);
        assertEquals("年会彩排", ((TextView) share.findViewById(R.id.sch_tv_content)).getText().toString());
        assertEquals(share.getString(R.string.sch_urgency_level_important),
                ((TextView) share.findViewById(R.id.sch_tv_urgency)).getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.sch_position_view).getVisibility());

        Note note = new Note();
        note.setId(88L);
        note.setName("买年货");
        AsPictureShareActivity.launch(caller, note);
        AsPictureShareActivity memo = shown(caller);
        assertEquals("买年货", ((TextView) memo.findViewById(R.id.sch_tv_content)).getText().toString());
        assertEquals(View.GONE, memo.findViewById(R.id.sch_rl_time_and_urgency).getVisibility());
    }
}
