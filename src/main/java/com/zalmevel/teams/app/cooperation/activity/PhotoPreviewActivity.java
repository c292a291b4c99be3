/*
 * Shows a set of image attachments in a full-screen swipeable pager that opens out of the
 * thumbnail the user tapped and closes back into it. The caller's geometry and attachment list
 * arrive through the intent built by launchForResult and are read once in onCreate. The opening
 * and closing motion is a shared-element transition on API 22 and above, and a manual
 * scale-and-translate animation on older systems. Tap closes the viewer, long-press offers save or
 * delete, and dragging fades the black background. Every way out sets a result carrying the page
 * index, plus an index to delete when that option was confirmed.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.Listener.OnPictureClickListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.PictureViewAdapter;
import com.zalmevel.teams.app.cooperation.custom.DragFrameLayout;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadManager;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.net.APIConstans;
import com.zalmevel.teams.app.cooperation.photoview.HackyViewPager;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends SwipeBaseActivity {

    /**
     * Intent keys for the thumbnail's on-screen left/top and its size in pixels; the pre-5.1 enter
     * and exit animations start from and return to this rectangle.
     */
    public static final String EXTRA_VIEW_LEFT = "EXTRA_VIEW_LEFT";
    public static final String EXTRA_VIEW_TOP = "EXTRA_VIEW_TOP";
    public static final String EXTRA_VIEW_WIDTH ="EXTRA_VIEW_WIDTH";
    public static final String EXTRA_VIEW_HEIGHT ="EXTRA_VIEW_HEIGHT";

    HackyViewPager mViewPager;
    DragFrameLayout dragFrameLayout;

    /**
     * Parallel to mAttachments index for index, so a pager position addresses both lists.
     */
    private ArrayList<Uri> mUris;
    /**
     * The full sorted list, non-image attachments included; the delete result reports an index
     * into this list, not into mAttachments.
     */
    private ArrayList<Attachment> mAllAttachments;
    private ArrayList<Attachment> mAttachments;
    private PictureViewAdapter viewAdapter;
    private FileDownloadManager mFileDownloadManager;
    /**
     * Pager index of the attachment passed as selected; stays 0 when none matches.
     */
    private int defaultPosition;

    private ScheduleManager scheduleManager;
    private ColorDrawable colorDrawable;

    private int intentLeft;
    private int intentTop;
    private int intentWidth;
    private int intentHeight;

    /**
     * Offsets and scales that map the full-size pager onto the thumbnail; set only by the pre-draw
     * listener on older systems.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;

    /**
     * Records where the tapped item sits on screen so the viewer can grow out of it, then starts
     * with no default window animation so only the custom one is visible.
     */
    public static void launchForResult(Activity activity, int requestCode, ArrayList<Attachment> attachments, Attachment attachment, View itemView) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        intent.putExtra(EXTRA_VIEW_LEFT, location[0]).
                putExtra(EXTRA_VIEW_TOP, location[1]).
                putExtra(EXTRA_VIEW_WIDTH, itemView.getWidth()).
                putExtra(EXTRA_VIEW_HEIGHT, itemView.getHeight());

        intent.putParcelableArrayListExtra("EXTRA_ATTACHMENTS", attachments);
        intent.putExtra("EXTRA_SELECT_ATTACHMENT", attachment);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_photo_picker);

        mViewPager = (HackyViewPager) findViewById(R.id.sch_view_pager);
        dragFrameLayout = (DragFrameLayout) findViewById(R.id.sch_drag_frame_layout);
        mFileDownloadManager = FileDownloadManager.getInstance(this);
        getIntentData();
        initialize(savedInstanceState);
        bindEvents();
    }

    /**
     * Builds the image-only page list and chooses the starting page. With a null list, the pager
     * ends up empty and the full list becomes an empty list.
     */
    private void getIntentData() {
        mAllAttachments = getIntent().getParcelableArrayListExtra("EXTRA_ATTACHMENTS");
        Attachment defaultAttachment = getIntent().getParcelableExtra("EXTRA_SELECT_ATTACHMENT");

        mUris = new ArrayList<>();
        mAttachments = new ArrayList<>();
        if (mAllAttachments != null) {
            // Sorting before filtering fixes page order and the meaning of the index returned on
            // delete.
            Collections.sort(mAllAttachments, Utilty.attachmentComparator);

            for (int i = 0; i < mAllAttachments.size(); i++) {
                // Only attachments whose type starts with "image" become pages; a downloaded copy
                // is shown from disk, otherwise the "big" remote URL is used.
                if (mAllAttachments.get(i).getType().startsWith("image")) {

                    mAttachments.add(mAllAttachments.get(i));
                    File file = AppUtils.getAttachmentFile(this, mAllAttachments.get(i).getId());

                    if (file.exists()) {
                        mUris.add(Uri.fromFile(file));
                    } else {
                        mUris.add(Uri.parse(APIConstans.getAttachmentUrl(mAllAttachments.get(i).getId() + "", "big")));
                    }
                }
            }

            // The loop does not break, so if several entries share the selected id the last one
            // wins.
            for (int i = 0; i < mAttachments.size(); i++) {
                if (defaultAttachment != null &&  mAttachments.get(i).getId()== defaultAttachment.getId()) {
                    defaultPosition =i;
                }
            }

        } else {
            mAllAttachments = new ArrayList<>();
        }

        intentTop = getIntent().getIntExtra(EXTRA_VIEW_TOP, 0);
        intentLeft = getIntent().getIntExtra(EXTRA_VIEW_LEFT, 0);
        intentWidth = getIntent().getIntExtra(EXTRA_VIEW_WIDTH, 0);
        intentHeight = getIntent().getIntExtra(EXTRA_VIEW_HEIGHT, 0);
    }

    /**
     * Sets up the adapter and background and arranges the enter animation; the transparent window
     * lets the calling screen show through while colorDrawable fades in.
     */
    private void initialize(Bundle savedInstanceState) {

        getBlurView().setVisibility(View.GONE);

        hideActionBar();
        scheduleManager = ScheduleManager.getInstance(mContext);

        // init the viewadapter;
        viewAdapter = new PictureViewAdapter(mUris);
        viewAdapter.setAttachmentList(mAttachments);

        //设置动画背景色
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mViewPager.setAdapter(viewAdapter);
        // Setting a current item on an empty pager is skipped.
        if (mUris.size() > 0) {
            mViewPager.setCurrentItem(defaultPosition);
        }

        colorDrawable = new ColorDrawable(Color.BLACK);
        mViewPager.setBackground(colorDrawable);

        // The enter transition is held until the adapter reports, through onViewTreeObserver, that
        // its view is ready.
        supportPostponeEnterTransition();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //ShareElement 动画回调
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(
                        List<String> names, Map<String, View> sharedElements) {
                    // Replaces the mapping with the page now on screen, keyed by its URI string,
                    // so closing after a swipe animates the visible picture instead of the one
                    // first opened.
                    sharedElements.clear();
                    sharedElements.put(mUris.get(mViewPager
                            .getCurrentItem()).toString(), viewAdapter.getCurrentView());
                }
            });
        }
        //进入动画
        else if (savedInstanceState == null) {
            //如果系统版本小于5.1开始的大小,进行动画刻画缩放动画
            mViewPager.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed at once so the measurement and animation run a single time,
                            // after layout has given the pager its real size.
                            mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Figure out where the thumbnail and full size versions are, relative
                            // to the screen and each other
                            int[] screenLocation = new int[2];
                            mViewPager.getLocationOnScreen(screenLocation);

                            // Offsets and scale factors to make the large version match the thumbnail
                            mLeftDelta = intentLeft - screenLocation[0];
                            mTopDelta = intentTop - screenLocation[1];

                            mWidthScale = (float) intentWidth / mViewPager.getWidth();
                            mHeightScale = (float) intentHeight / mViewPager.getHeight();

                            enterAnimation();

                            return true;
                        }
                    }
            );
        }
    }

    private void bindEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Listens for long-press, tap and view-ready callbacks from the pager's pages.
        viewAdapter.setOnPictureClickListener(new OnPictureClickListener() {
            @Override
            public void onPictureLongClickListener(final int pagerPosition) {
                Utilty.showSelectDialog(mContext, R.string.sch_title_alert, R.array.sch_picture_select,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Which is the chosen row of the sch_picture_select array: 0 saves
                                // and 1 deletes.
                                switch (which) {
                                    case 0: // 保存
                                        try {
                                            // The download folder is checked by attachment name.
                                            // If a file is already there, its path is shown in a
                                            // toast instead of downloading again. Any exception is
                                            // printed and ignored, leaving the dialog closed.
                                            String path = AppUtils.getDownloadDir(PhotoPreviewActivity.this) + File.separator + mAttachments.get(pagerPosition).getName();
                                            File file = new File(path);
                                            if (file.exists()) {
                                                Toast.makeText(PhotoPreviewActivity.this,
                                                        mContext.getString(R.string.sch_file_exits) + "\n" + mContext.getString(R.string.sch_file_catalog) + path,
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                mFileDownloadManager.downloadAttachment(mAttachments.get(pagerPosition), null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1: // 删除
                                        Utilty.showConfirmDialog(mContext,
                                                R.string.sch_title_alert,
                                                R.string.sch_message_confirm_delete,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Maps the page back to its index in the sorted full
                                                        // list by id, or -1 if absent. The viewer removes
                                                        // nothing itself; it only returns this index to the
                                                        // caller.
                                                        int dealPosition = -1;
                                                        for (int j = 0; j < mAllAttachments.size(); j++) {
                                                            if (mAttachments.get(pagerPosition).getId() == mAllAttachments.get(j).getId()) {
                                                                dealPosition = j;
                                                                break;
                                                            }
                                                        }

                                                        Intent intent = new Intent();
                                                        intent.putExtra("EXTRA_PHOTO_DEAL_POSITION", dealPosition);
                                                        // On API 22 and above the result also carries the
                                                        // current page and the screen finishes plainly;
                                                        // older systems shrink back into the thumbnail
                                                        // first.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                            intent.putExtra("EXTRA_PHOTO_BACK_POSITION",  mViewPager.getCurrentItem());
                                                            setResult(Activity.RESULT_OK, intent);
                                                            finish();
                                                        }else{
                                                            setResult(Activity.RESULT_OK, intent);
                                                            exitAnimation(new Runnable() {
                                                                public void run() {
                                                                    myFinish();
                                                                    overridePendingTransition(0,0);
                                                                }
                                                            });
                                                        }

                                                    }
                                                });
                                        break;
                                }
                            }
                        }).show();
            }

            @Override
            public void onMyPhotoTap(int pagerPosition, View view, float x, float y, boolean zoomed) {
                // A tap closes the viewer with the shared-element return on API 22 and above,
                // otherwise with the manual shrink.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    supportFinishAfterTransition();
                }else {
                    exitAnimation(new Runnable() {
                        public void run() {
                            myFinish();
                            overridePendingTransition(0,0);
                        }
                    });
                }

            }

            @Override
            public void onViewTreeObserver() {
                // Trigger the postponed shared element transition
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Releases the enter transition postponed in initialize.
                    supportStartPostponedEnterTransition();
                }
            }
        });

        dragFrameLayout.setDragScrollingListener(new DragFrameLayout.OnDragScrollingListener() {
            @Override
            public void onDragScrolling(View dragView, int moveX, int moveY, float degress) {
                if (degress == 0.0f) {
                    mViewPager.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sch_black));
                } else if (0.0f < degress && degress <= 1.0f) {
                    mViewPager.setBackgroundColor(Color.parseColor("#00000000"));
                    // Example: degress 0.6 gives alpha 102, hex "66", colour "#66000000"; 0.98
                    // gives alpha 5, hex "5", padded to "#05000000" so parseColor gets the eight
                    // digits of an ARGB value.
                    int alpha = (int) ((1.0f - degress) * 255f);
                    String alphaValue = Integer.toHexString(alpha);
                    if (alphaValue.length() == 1) {
                        colorDrawable.setColor(Color.parseColor("#0" + alphaValue + "000000"));
                    } else {
                        colorDrawable.setColor(Color.parseColor("#" + alphaValue + "000000"));
                    }
                    mViewPager.setBackground(colorDrawable);

                } else if (degress > 1.0f) {
                    // degrees above 1 leave the background unchanged
                } else {
                    mViewPager.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sch_black));
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button takes the same route as back; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the current page in the result before the return transition starts, so the caller can
     * tell which item to animate back into.
     */
    @TargetApi(22)
    @Override
    public void supportFinishAfterTransition() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_PHOTO_BACK_POSITION",  mViewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    /**
     * Same result as supportFinishAfterTransition, but the superclass version is called directly
     * so the result is not built twice.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_PHOTO_BACK_POSITION",  mViewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    /**
     * Calls the superclass finish directly; used as the end action of the manual exit animation.
     */
    private void myFinish() {
        super.finish();
    }

    /**
     * A top-left pivot makes scaling line up with the top-left deltas, so the pager first covers
     * exactly the thumbnail and then grows to full size over 500 ms. The background fades from
     * clear to black in step.
     */
    public void enterAnimation() {
        mViewPager.setPivotX(0);
        mViewPager.setPivotY(0);
        mViewPager.setScaleX(mWidthScale);
        mViewPager.setScaleY(mHeightScale);
        mViewPager.setTranslationX(mLeftDelta);
        mViewPager.setTranslationY(mTopDelta);

        TimeInterpolator mDecelerator = new DecelerateInterpolator();

        mViewPager.animate().setDuration(500).
                scaleX(1).scaleY(1).
                translationX(0).translationY(0).
                setInterpolator(mDecelerator);

        ObjectAnimator alpha = ObjectAnimator.ofInt(colorDrawable, "alpha", 0, 255);
        alpha.setDuration(500);
        alpha.start();
    }

    /**
     * Reverses the enter motion, accelerating instead of decelerating. endAction runs once the
     * view animation ends. The single-value ofInt fades the background from its current alpha to 0
     * over the same 500 ms.
     */
    public void exitAnimation(final Runnable endAction) {

        TimeInterpolator mDecelerator = new AccelerateInterpolator();
        mViewPager.animate().setDuration(500).scaleX(mWidthScale).
                scaleY(mHeightScale).translationX(mLeftDelta).
                translationY(mTopDelta).setInterpolator(mDecelerator).withEndAction(endAction);
        ObjectAnimator alpha = ObjectAnimator.ofInt(colorDrawable, "alpha", 0);
        alpha.setDuration(500);
        alpha.start();
    }

}
