/*
 * Checks that a schedule or a memo is drawn as an image card and shared as a picture. A caller
 * activity starts the share screen, and `shown` builds that screen from the intent the caller
 * started. `shared` taps the share menu item and takes the image URI out of the send intent inside
 * the chooser. The schedule test checks that the picture is a media-store image row as wide as the
 * screen, and that sharing twice gives the same row. A memo of its own then gets a different row.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** In native graphics, where the card is a real picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsPictureShareActivityTest {

    /**
     * Builds the share screen from the caller's last started intent, since `launch` only starts it
     * and does not build it.
     */
    private static AsPictureShareActivity shown(Activity caller) {
        AsPictureShareActivity share = Robolectric.buildActivity(AsPictureShareActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Idles the main looper for a simulated second so work posted during setup runs before the
        // card's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The card container must be visible before sharing, or the drawn picture would be empty.
        assertEquals(View.VISIBLE, share.findViewById(R.id.sch_add_linearlayout).getVisibility());
        return share;
    }

    /** Taps 分享: the chooser's picture. */
    private static Uri shared(AsPictureShareActivity share) {
        // The chooser wraps the real send intent in EXTRA_INTENT, so both layers are checked
        // before the stream URI is returned.
        shadowOf(share).clickMenuItem(R.id.sch_menu_right);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * A schedule and a memo are drawn as a card; 分享 puts the card in the device's media
     * store by its file and offers it by its content URI (a second 分享 finds the same row).
     */
    @Test
    public void scheduleAndMemoAreSharedAsAnImage() throws Exception {
        // A plain activity only serves as the caller, so that the intent `launch` starts can be
        // read back from its shadow.
        Activity caller = Robolectric.setupActivity(Activity.class);
        Schedule schedule = new Schedule();
        schedule.setId(77L);
        schedule.setName("年会彩排");
        // The end is 3,600,000 ms after the start, so the schedule lasts one hour.
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        schedule.setUrgencyLevel("important");
        AsPictureShareActivity.launch(caller, schedule);
        AsPictureShareActivity share = shown(caller);
        assertEquals("年会彩排", ((TextView) share.findViewById(R.id.sch_tv_content)).getText().toString());
        assertEquals(share.getString(R.string.sch_urgency_level_important),
                ((TextView) share.findViewById(R.id.sch_tv_urgency)).getText().toString());
        // No address is set on this schedule, so the position row stays hidden.
        assertEquals(View.GONE, share.findViewById(R.id.sch_position_view).getVisibility());
        Uri picture = shared(share);
        // Cutting the URI at its last '/' leaves the images collection URI, for example
        // ".../images/media/42" becomes ".../images/media". This shows the picture was inserted as
        // a row of that collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                picture.toString().substring(0, picture.toString().lastIndexOf('/')));
        try (InputStream in = share.getContentResolver().openInputStream(picture)) {
            // The saved bitmap is decoded again, and its width must match the screen width the
            // card is laid out at.
            assertEquals(Utilty.getScreenWidth(share), BitmapFactory.decodeStream(in).getWidth());
        }
        // A second tap on 分享 must return the same row rather than insert a new one.
        assertEquals(picture, shared(share));

        Note note = new Note();
        note.setId(88L);
        note.setName("买年货");
        AsPictureShareActivity.launch(caller, note);
        AsPictureShareActivity memo = shown(caller);
        assertEquals("买年货", ((TextView) memo.findViewById(R.id.sch_tv_content)).getText().toString());
        // A memo has no time or urgency, so that whole row is hidden.
        assertEquals(View.GONE, memo.findViewById(R.id.sch_rl_time_and_urgency).getVisibility());
        // The memo's card is a different picture from the schedule's, so it gets a different row.
        assertNotEquals(picture, shared(memo));
    }
}
