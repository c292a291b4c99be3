package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.Uploads;
import com.zalmevel.teams.app.cooperation.photoview.HackyViewPager;
import com.zalmevel.teams.app.cooperation.photoview.PhotoView;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    /** As MemoDetailActivity / ScheduleDetailActivity open it on 5.1 and later. */
    static PhotoPreviewActivity open(ArrayList<Attachment> all, Attachment tapped) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("EXTRA_PHOTO_BACK_POSITION", all.indexOf(tapped))
                .putParcelableArrayListExtra("EXTRA_ATTACHMENTS", all)
                .putExtra("EXTRA_SELECT_ATTACHMENT", tapped);
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return activity;
    }

    static PhotoView page(HackyViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (PhotoView) ((ViewGroup) child).findViewById(R.id.sch_photo_view);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** A finger held on the picture (the loaded picture takes the touch) or a quick tap. */
    static void touch(PhotoView photo, long holdMillis) {
        if (photo.getDrawable() == null) {
            // Fresco's pipeline never completes a fetch under Robolectric: the picture as loaded
            photo.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        }
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void swipeSaveAndDeleteReportTheSortedPosition() throws Exception {
        byte[] sea = {1, 2, 3, 4};
        Attachment first = Uploads.upload("sea.png", "image/png", sea);
        Attachment second = Uploads.upload("hill.jpg", "image/jpeg", new byte[]{9});
        Attachment voice = new Attachment();
        voice.setId(3);
        voice.setName("v.amr");
        voice.setType("audio/amr");
        ArrayList<Attachment> all = new ArrayList<>();
        all.add(second);
        all.add(voice);
        all.add(first);

        PhotoPreviewActivity activity = open(all, second);
        HackyViewPager pager = activity.findViewById(R.id.sch_view_pager);
        assertEquals(2, pager.getAdapter().getCount()); // images only
        assertEquals(1, pager.getCurrentItem()); // audio first, then images by id: sea, hill

        // swipe back to the first picture; it zooms
        PhotoView photo = page(pager, 0);
        assertTrue(photo.canZoom());
        photo.setScale(2f);
        assertEquals(2f, photo.getScale(), 0.01f);

        // long-press, save: the stand-in's file lands in the download folder under its name
        touch(photo, 800);
        choose(0);
        File saved = new File(AppUtils.getDownloadDir(activity), "sea.png");
        Results.idleUntil(saved::exists);
        Results.idleUntil(() -> saved.length() == sea.length);
        assertArrayEquals(sea, Files.readAllBytes(saved.toPath()));
        touch(photo, 800);
        choose(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.sch_file_exits)));

        // long-press, delete, confirm: the position counts the audio before it
        touch(photo, 800);
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_PHOTO_DEAL_POSITION", -2));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_PHOTO_BACK_POSITION", -2));

        // back (or a tap) closes with the page shown
        PhotoPreviewActivity again = open(all, first);
        touch(page(again.findViewById(R.id.sch_view_pager), 1), 10);
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("EXTRA_PHOTO_BACK_POSITION", -2));
        assertTrue(again.isFinishing());
    }
}
