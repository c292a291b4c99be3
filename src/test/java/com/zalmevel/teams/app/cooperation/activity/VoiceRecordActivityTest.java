/*
 * Robolectric tests of the voice recording screen, which records in segments and returns the
 * segment file paths as its result list. The open helper starts the screen the way launch does. A
 * plain host activity gets audio and storage permissions, and its laid-out decor view is passed as
 * the detail view. The intent that launch starts for result is then used to build the screen. Each
 * test drives the pause, ok and cancel buttons and reads the result code and the path list.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** No screen starts it (launch has no caller); tested as a screen opened through launch. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

    static VoiceRecordActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Measured and laid out at 120 by 200 so it has a size when passed to launch; the first
        // test then expects the screen's detail image to hold a drawable.
        View detail = caller.getWindow().getDecorView();
        detail.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        detail.layout(0, 0, 120, 200);
        // Passes 17 as the request code; the started intent is then taken from the host's shadow
        // and used to build the screen.
        VoiceRecordActivity.launch(caller, 17, detail);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VoiceRecordActivity.class, intent).setup().get();
    }

    @Test
    public void recordsInSegmentsAndReturnsTheirPaths() throws InterruptedException {
        VoiceRecordActivity screen = open();
        assertNotNull(((ImageView) screen.findViewById(R.id.sch_detail_view)).getDrawable());
        // Real time must pass for the elapsed time to read one second. The idle then runs the
        // looper tasks that refresh the title.
        Thread.sleep(1050); // the timer reads the wall clock, its ticks come from the looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.sch_tv_title)).getText().toString());

        Button pause = screen.findViewById(R.id.sch_btn_pause);
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        // A short idle between pause and resume; the second click resumes, and the test expects a
        // second, separate segment path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        pause.performClick(); // a new segment
        assertEquals("暂停", pause.getText().toString());
        screen.findViewById(R.id.sch_btn_ok).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<String> paths = shadowOf(screen).getResultIntent().getStringArrayListExtra("EXTRA_RECORD_PATH");
        // Two segments: the one recorded before the pause and the one after resuming, each with
        // its own path.
        assertEquals(2, paths.size());
        assertNotEquals(paths.get(0), paths.get(1));
        assertTrue(paths.get(0).endsWith(".amr"));
        assertTrue(new File(paths.get(0)).isFile()); // the paused segment

        VoiceRecordActivity cancelled = open();
        cancelled.findViewById(R.id.sch_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void okWhileRecordingStopsTheLastSegmentFirst() {
        VoiceRecordActivity screen = open();
        // 100ms of recording, with no pause, before ok.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.findViewById(R.id.sch_btn_ok).performClick();

        ArrayList<String> paths = shadowOf(screen).getResultIntent().getStringArrayListExtra("EXTRA_RECORD_PATH");
        // Ok while recording is expected to stop that segment and keep it, so its file exists.
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).isFile());
    }

    @Test
    public void okAfterPauseReturnsThePausedSegmentOnce() {
        VoiceRecordActivity screen = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.findViewById(R.id.sch_btn_pause).performClick();
        screen.findViewById(R.id.sch_btn_ok).performClick();

        ArrayList<String> paths = shadowOf(screen).getResultIntent().getStringArrayListExtra("EXTRA_RECORD_PATH");
        // The segment stopped by pause must appear once, not again when ok is tapped.
        assertEquals(1, paths.size());
    }
}
