/*
 * Shows a swipeable three-page intro where each page plays an animated GIF, and the last page
 * plays two more GIFs and offers an enter or close button. onCreate decodes every GIF up front
 * into two lists that the pager adapter and the page listener both index by page position. The
 * showEnter extra picks the exit path: true returns to the caller with a reverse slide, false
 * marks first-run preferences and opens the calendar. The enter button and the done label both
 * forward their clicks to the skip label, so the exit logic lives in one handler.
 */
package com.zalmevel.teams.enter.cooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.activity.BaseActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.custom.BezierRoundView;
import com.zalmevel.teams.app.cooperation.custom.SkinRoundTextView;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GuideActivity extends BaseActivity {

    /**
     * Intent key read in onCreate; when it is absent it defaults to true, the same as the
     * one-argument launch.
     */
    public static final String EXTRA_SHOW_ENTER = "EXTRA_SHOW_ENTER";

    /**
     * Page GIFs indexed by pager position: entry i plays on page i, so one entry is needed per
     * inflated page layout (three).
     */
    public static final int[] GUIDE_DRAWABLE_ARRAY = new int[]{R.drawable.sch_guide_page0,
            R.drawable.sch_guide_page1, R.drawable.sch_guide_page3};

    /**
     * Extra GIFs shown only on the last page; indexes 0 and 1 go to its two extra image views.
     */
    public static final int[] GUIDE_DRAWABLE_ARRAY2 = new int[]{R.drawable.sch_guide_page3_1,
            R.drawable.sch_guide_page3_2};

    TextView mTvSkip;
    TextView mTvDone;
    BezierRoundView mBezRound;
    ViewPager viewPager;
    SkinRoundTextView btnEnter;

    /**
     * Page views are inflated once in onCreate and reused by the adapter; their size is the page
     * count, and size minus one marks the last page everywhere below.
     */
    private List<View> views = new ArrayList<>();

    private boolean mShowEnter;

    /**
     * Decoded GIFs are kept for the life of the activity so the page listener can restart the same
     * drawable the adapter attached.
     */
    public ArrayList<GifDrawable> GUIDE_DRAWABLES = new ArrayList<>();
    public ArrayList<GifDrawable> GUIDE_DRAWABLES2 = new ArrayList<>();


    public static void launch(Activity activity) {
        launch(activity, true);
    }

    /**
     * showEnter true means the guide was opened from inside the app and exits by going back.
     */
    public static void launch(Activity activity, boolean showEnter) {
        final Intent intent = new Intent(activity, GuideActivity.class);
        intent.putExtra(EXTRA_SHOW_ENTER, showEnter);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sch_activity_guide);

        mTvSkip = (TextView) findViewById(R.id.sch_tv_skip);
        mTvDone = (TextView) findViewById(R.id.sch_tv_done);
        mBezRound = (BezierRoundView) findViewById(R.id.sch_bezRound);
        viewPager = (ViewPager) findViewById(R.id.sch_view_pager);
        btnEnter = (SkinRoundTextView) findViewById(R.id.sch_btn_enter);

        mShowEnter = getIntent().getBooleanExtra(EXTRA_SHOW_ENTER, true);

        mTvDone.setText("");
        // Non-last pages show an empty label with a right-arrow icon; this sets that state for the
        // first page, since the page listener only updates the label when the page changes.
        mTvDone.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.sch_ic_keyboard_arrow_right), null);

        StatusBarUtil.immersive(this);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, viewPager);

        // With showEnter true the button reads as close, otherwise as enter; the done label makes
        // the same choice on the last page.
        btnEnter.setText(mShowEnter ? R.string.sch_str_close : R.string.sch_str_enter);

        for (int i = 0; i < GUIDE_DRAWABLE_ARRAY.length; i++) {
            try {
                GUIDE_DRAWABLES.add(new GifDrawable(getResources(), GUIDE_DRAWABLE_ARRAY[i]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < GUIDE_DRAWABLE_ARRAY2.length; i++) {
            try {
                GUIDE_DRAWABLES2.add(new GifDrawable(getResources(), GUIDE_DRAWABLE_ARRAY2[i]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        views.add(inflater.inflate(R.layout.sch_item_guide00, null));
        views.add(inflater.inflate(R.layout.sch_item_guide01, null));
        views.add(inflater.inflate(R.layout.sch_item_guide02, null));

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views == null ? 0 : views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page once it leaves the pager's offscreen range; the view stays in
                // views and instantiateItem adds it again.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GifImageView gifImageView = (GifImageView) views.get(position).findViewById(R.id.sch_img_guide);
                // Attaches page i's GIF; for example, page 2 gets the drawable decoded from
                // sch_guide_page3.
                gifImageView.setImageDrawable(GUIDE_DRAWABLES.get(position));

                if (position == views.size() - 1) {
                    GifImageView gifImageView1 = (GifImageView) views.get(position).findViewById(R.id.sch_img_guide1);
                    GifImageView gifImageView2 = (GifImageView) views.get(position).findViewById(R.id.sch_img_guide2);

                    gifImageView1.setImageDrawable(GUIDE_DRAWABLES2.get(0));
                    gifImageView2.setImageDrawable(GUIDE_DRAWABLES2.get(1));
                }

                // The returned view is the key that isViewFromObject compares against.
                container.addView(views.get(position), 0);
                return views.get(position);
            }
        });
        mBezRound.attach2ViewPage(viewPager, views.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restarts the selected page's animation from its first frame so each visit
                // replays it; the last page restarts its two extra GIFs instead, the first at 0.8
                // speed.
                if (position != views.size() - 1) {
                    GifDrawable gifDrawable = GUIDE_DRAWABLES.get(position);
                    if (gifDrawable != null) {
                        gifDrawable.reset();
                    }
                } else {
                    GifDrawable gifDrawable1 = GUIDE_DRAWABLES2.get(0);
                    GifDrawable gifDrawable2 = GUIDE_DRAWABLES2.get(1);
                    if (gifDrawable1 != null) {
                        gifDrawable1.reset();
                        gifDrawable1.setSpeed(0.8F);
                    }
                    if (gifDrawable2 != null) {
                        gifDrawable2.reset();
                    }
                }

                // The enter button only appears on the last page.
                btnEnter.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTvSkip.performClick();
                    }
                });

                // On the last page the done label turns into close or enter text and forwards
                // clicks to skip; on other pages it goes back to the arrow icon.
                if (position == views.size() - 1) {
                    mTvDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTvSkip.performClick();
                        }
                    });
                    mTvDone.setText(getResources().getString(mShowEnter ? R.string.sch_str_close : R.string.sch_str_enter));
                    mTvDone.setCompoundDrawables(null, null, null, null);
                } else {
                    mTvDone.setText("");
                    mTvDone.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(GuideActivity.this, R.drawable.sch_ic_keyboard_arrow_right), null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First-run launches (showEnter false) mark the guide as seen and set two more
                // flags, so MainActivity does not open the guide again.
                if (!mShowEnter) {
                    SharedPreferencesUtil.saveData(GuideActivity.this, "SP_IS_FIRST_LOGIN", true);
                    SharedPreferencesUtil.saveData(GuideActivity.this, "EXTRA_FINISH_NOTE_VOICE", true);
                    SharedPreferencesUtil.saveData(GuideActivity.this, "EXTRA_SUBSCRIPTION_SCHEDULE", true);
                }
                if (mShowEnter) {
                    onBackPressed();
                } else {
                    startMainActivity();
                }
            }
        });
    }

    /**
     * Opens the calendar with its boolean flag set to true and closes the guide so back does not
     * return here.
     */
    void startMainActivity() {
        NCalendarActivity.launch(this, true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from an in-app launch slides out to the right, mirroring the launch animation; on
        // first run it still counts as finishing the guide, saving two of the three flags skip
        // saves and opening the calendar without the flag startMainActivity passes.
        if (mShowEnter) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.sch_slide_in_left, R.anim.sch_slide_out_right);
        } else {
            SharedPreferencesUtil.saveData(this, "SP_IS_FIRST_LOGIN", true);
            SharedPreferencesUtil.saveData(this, "EXTRA_FINISH_NOTE_VOICE", true);
            NCalendarActivity.launch(this);
            finish();
        }
    }
}
