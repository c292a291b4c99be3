/*
 * Drives the photo preview the way a user reaches it from the schedule detail, where a tap on a
 * picture row starts it for a result. The helpers give the window real bounds of 480 by 800, bring
 * a pager page to the front and wait for its bitmap, press or tap the centre of a photo, pick an
 * item from the latest dialog and sample one pixel. The single test attaches a voice note and two
 * photos, swipes, zooms, saves one photo twice, deletes it and then closes a second preview by a
 * tap. After each of these it checks the result code and the two position extras that the detail
 * receives.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.photoview.HackyViewPager;
import com.zalmevel.teams.app.cooperation.photoview.PhotoView;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In native graphics, where Fresco decodes the pictures it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

    /** Opened by a tap on one of the detail's picture rows, laid out. */
    static PhotoPreviewActivity open(ScheduleDetailActivity detail, View row) {
        // The click on the row's Fresco view makes the detail start the preview for a result; the
        // recorded intent must carry the photo-preview request code.
        row.findViewById(R.id.sch_fresco_imageview).performClick();
        IntentForResult toPreview = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScheduleDetailActivity.REQUEST_CODE_PHOTO_PREVIEW, toPreview.requestCode);
        // Built from the exact intent the detail sent, so the preview sees the same extras; setup
        // takes it through create, start and resume.
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, toPreview.intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Robolectric leaves views at zero size, so the decor view is measured and laid out by
        // hand; the pager needs real bounds to page, and the photo needs them to take touches at
        // its centre.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return activity;
    }

    /**
     * Jumps to the item without animation and lays the pager out again so that scrollX and the
     * children's left edges match the new item. The visible page is the child whose left equals
     * scrollX: with pages as wide as the 480-pixel pager, position 1 gives scrollX 480 and picks
     * the child laid out at 480.
     */
    static PhotoView page(HackyViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                final PhotoView photo = ((ViewGroup) child).findViewById(R.id.sch_photo_view);
                // Fresco decodes off the main thread, so this waits for a drawable before the
                // colour, zoom or touches are used.
                Results.idleUntil(() -> photo.getDrawable() != null);
                return photo;
            }
        }
        // No child sits at the scroll offset, so that page was never created or laid out.
        throw new AssertionError("no page " + position);
    }

    /** A finger held on the picture or a quick tap. */
    static void touch(PhotoView photo, long holdMillis) {
        // Down and up share one down time, so they form a single gesture at (240, 400), the centre
        // of the 480 by 800 view. Idling the main looper for holdMillis lets callbacks posted on
        // the down fire: 800 ms runs past the platform's long-press timeout, 10 ms does not. The
        // 400 ms after lifting lets delayed work posted on the up run before the test looks.
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks a row of the latest dialog's list by position, with no item view and the position
        // as id.
        dialog.getListView().performItemClick(null, item, item);
    }

    static int colour(PhotoView photo) {
        // Pages with different pictures are told apart by one pixel at (10, 10); the cast throws
        // ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10);
    }

    /** From the detail: a voice note and two photos; the photos are swiped, zoomed, saved, deleted. */
    @Test
    public void swipeSaveAndDeleteReportTheSortedPosition() throws Exception {
        Screens.login(Robolectric.setupActivity(Activity.class));
        Schedule schedule = Screens.stored("看房");
        ScheduleDetailActivity detail = ScheduleDetailActivityTest.open(schedule);
        // The one-second voice note is recorded before the photos, so it comes first in the
        // schedule's attachments and shifts each photo's attachment index up by one.
        Screens.record(detail, 1);
        Screens.shoot(detail);
        Thread.sleep(1000); // a moment later: ImagePicker names photos by the wall clock's second
        Screens.shoot(detail);
        // Waits until every attachment is synced and listed on the server row by id, so the ids
        // and rows used below no longer change.
        Results.idleUntil(() -> ScheduleDetailActivityTest.uploaded(schedule));
        List<View> rows = Screens.attachmentRows(detail); // the voice note, then the photos by id

        // Row 2 is the second photo; the pager must open on it, item 1 of its two images.
        PhotoPreviewActivity activity = open(detail, rows.get(2));
        HackyViewPager pager = activity.findViewById(R.id.sch_view_pager);
        assertEquals(2, pager.getAdapter().getCount()); // images only
        assertEquals(1, pager.getCurrentItem());
        // The second photo's pixel, kept to show that page 0 holds a different picture.
        int second = colour(page(pager, 1));

        // swipe back to the first photo, another picture; it zooms
        PhotoView photo = page(pager, 0);
        assertNotEquals(second, colour(photo));
        assertTrue(photo.canZoom());
        photo.setScale(2f);
        assertEquals(2f, photo.getScale(), 0.01f);

        // long-press, save: the file host's copy lands in the download folder under its name
        Attachment first = schedule.getAttachments().get(1);
        // Attachment index 1 is the first photo, because the voice note is at 0; its saved copy is
        // expected in the download folder under the attachment's name.
        final File saved = new File(AppUtils.getDownloadDir(activity), first.getName());
        // The expected bytes are the attachment's local file; the saved copy must match them byte
        // for byte.
        byte[] taken = Files.readAllBytes(AppUtils.getAttachmentFile(activity, first.getId()).toPath());
        // A long press opens the options dialog, where item 0 saves.
        touch(photo, 800);
        choose(0);
        // The save completes after the click returns, so the test waits for the full length before
        // it compares contents.
        Results.idleUntil(() -> saved.length() == taken.length);
        assertArrayEquals(taken, Files.readAllBytes(saved.toPath()));
        // A second save of the same name must not overwrite; it shows a toast that begins with the
        // file-exists string.
        touch(photo, 800);
        choose(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.sch_file_exits)));

        // long-press, delete, confirm: the position counts the voice note before it
        touch(photo, 800);
        // Item 1 deletes, and the confirmation's positive button commits.
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before finish and the result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Worked case: the deleted photo is attachment 1 (the voice note is 0), so the deal
        // position is 1, while the back position is pager page 0, the one showing.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_PHOTO_DEAL_POSITION", -2));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_PHOTO_BACK_POSITION", -2));

        // back (or a tap) closes with the page shown
        PhotoPreviewActivity again = open(detail, rows.get(1));
        // A 10 ms hold counts as a tap; on page 1 it finishes the preview with back position 1.
        touch(page(again.findViewById(R.id.sch_view_pager), 1), 10);
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("EXTRA_PHOTO_BACK_POSITION", -2));
        assertTrue(again.isFinishing());
    }
}
