/*
 * Exercises the comment list screen through `launch`, reading back what it hands to its caller.
 * `result` reads the activity's current result and returns the schedule's feedback list, which the
 * screen updates after each add or delete. `longPressRow` lays the list out, long-presses a row
 * and picks an option from the dialog that opens. The test checks that the title tracks the count,
 * that the send button follows the input, and that copy and delete work. It also checks that a
 * screen opened without a schedule still returns the first comment.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.FeedBack;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** No screen starts it (launch has no caller); tested as a screen opened through launch. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    /**
     * The result must already be RESULT_OK after each change, not only when the screen closes. Its
     * schedule extra carries the full current comment list.
     */
    static List<FeedBack> result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Schedule schedule = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        return schedule.getFeedBacks();
    }

    /**
     * Without measuring and laying out at a fixed 480x800 size the RecyclerView has no view
     * holders, and `findViewHolderForAdapterPosition` would return null.
     */
    static void longPressRow(RecyclerView list, int row, int option) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // Runs the work posted after the dialog choice, so the title and result are updated before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addCopyAndDeleteCommentsAndHandTheScheduleBack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Schedule schedule = new Schedule();
        schedule.setId(8L);
        FeedBack old = new FeedBack();
        old.setName("同事");
        old.setDetail("收到");
        ArrayList<FeedBack> feedBacks = new ArrayList<>();
        feedBacks.add(old);
        schedule.setFeedBacks(feedBacks);
        // Request code 9 makes `launch` use a started-for-result intent, which is read back below.
        CommentListActivity.launch(caller, 9, schedule);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        // The title holds the comment count in brackets followed by a trailing space; one old
        // comment gives "评论 (1) ".
        assertEquals("评论 (1) ", screen.getCustomTitle());

        View send = screen.findViewById(R.id.sch_btn_finish_feed);
        EditText input = screen.findViewById(R.id.sch_et_feed_content);
        // The send button is hidden while the input is empty and shown once text is typed.
        assertEquals(View.GONE, send.getVisibility());
        input.setText("明天九点开会");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Sending clears the input, which hides the button again, and appends the comment, which
        // raises the count to 2.
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals("评论 (2) ", screen.getCustomTitle());
        List<FeedBack> back = result(screen);
        assertEquals(2, back.size());
        // The new comment goes to the end of the list under the name "评论者".
        assertEquals("评论者", back.get(1).getName());
        assertEquals("明天九点开会", back.get(1).getDetail());
        assertEquals(8L, ((Schedule) shadowOf(screen).getResultIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT")).getId());

        RecyclerView list = screen.findViewById(R.id.sch_recyclerView);
        // Row 1 is the newly added comment; option 0 copies its text to the clipboard.
        longPressRow(list, 1, 0); // copy
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天九点开会", clipboard.getText().toString());
        // Row 0 is the old "收到" comment; deleting it leaves only the new one and sets the count
        // back to 1.
        longPressRow(list, 0, 1); // delete the first
        assertEquals("评论 (1) ", screen.getCustomTitle());
        assertEquals("明天九点开会", result(screen).get(0).getDetail());
        assertEquals(1, result(screen).size());

        // opened without a schedule: the first comment comes back in a new one
        CommentListActivity empty = Robolectric.buildActivity(CommentListActivity.class).setup().get();
        assertEquals("评论 (0) ", empty.getCustomTitle());
        ((EditText) empty.findViewById(R.id.sch_et_feed_content)).setText("好");
        empty.findViewById(R.id.sch_btn_finish_feed).performClick();
        assertEquals("好", result(empty).get(0).getDetail());
    }
}
