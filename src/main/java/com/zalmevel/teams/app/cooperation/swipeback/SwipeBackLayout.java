/*
 * Lets the user drag an activity's whole page to the right from the left screen edge and finishes
 * the activity once the page has slid fully off. attachToActivity moves the decor view's first
 * child into this layout. Touch events then go to a ViewDragHelper, whose ViewDragCallback records
 * the page's x offset in mContentLeft and mScrollPercent. onLayout places the page at that offset,
 * computeScroll turns the percent into scrim opacity and keeps settle animations running, and
 * drawChild paints a shadow strip and darkens the uncovered area. scrollToFinishActivity and any
 * drag need attachToActivity first, since mContentView and mActivity are set only there.
 */
package com.zalmevel.teams.app.cooperation.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/*** 滑动返回的布局：从左边缘向右拖动页面，松手时超过阈值或向右快速滑动则关闭页面*/
public class SwipeBackLayout extends FrameLayout {
    /*** 松手时滑过宽度的这个比例就关闭页面*/
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;
    /*** 向右快速滑动的最小速度 dp/s*/
    private static final int MIN_FLING_VELOCITY = 400;
    /**
     * Only the alpha byte is used, scaled by mScrimOpacity in drawChild, while the RGB part stays;
     * at opacity 0.6 the alpha 0x99 (153) becomes 91.
     */
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    /**
     * In dp, converted to pixels once in the constructor.
     */
    private static final int SHADOW_WIDTH = 10;
    /**
     * In raw pixels, not scaled by density; it pushes the settle target a little past page plus
     * shadow, so the slide ends fully off screen.
     */
    private static final int OVERSCROLL_DISTANCE = 10;

    private Activity mActivity;
    private boolean mEnable = true;
    private View mContentView;
    private final ViewDragHelper mDragHelper;
    /**
     * Page offset divided by page width plus shadow width; it reaches 1 only when the page and its
     * shadow are off screen.
     */
    private float mScrollPercent;
    /**
     * Kept so a layout pass during a drag puts the page back where the drag left it rather than at
     * 0.
     */
    private int mContentLeft;
    /**
     * Set to 1 - mScrollPercent in computeScroll, so the shadow and scrim fade as the page moves
     * right.
     */
    private float mScrimOpacity;
    private final GradientDrawable mShadowLeft;
    private final int mShadowWidth;
    /**
     * True only while onLayout runs, so requestLayout calls made from inside layout are dropped.
     */
    private boolean mInLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        // Only a pointer that lands on the left edge can start a drag, as tryCaptureView checks.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // Converted to px/s. ViewDragHelper reports slower releases as a velocity of 0, so
        // onViewReleased falls back to the distance threshold for them.
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        mShadowWidth = (int) (SHADOW_WIDTH * density);
        // Dark next to the page's left edge, fading to transparent further left.
        mShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, 0x00000000});
    }

    /*** 打开或关闭滑动返回手势*/
    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    private void setContentView(View view) {
        mContentView = view;
    }

    /*** 把 Activity 的内容从 DecorView 移到本布局里，本布局再放回 DecorView*/
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
        });
        // 0 when the theme gives no windowBackground resource, and setBackgroundResource(0) then
        // leaves the page without a background.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The window itself is transparent, so the page keeps the theme's background.
        decorChild.setBackgroundResource(background);
        // Removal must come before addView because a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    /*** 把页面滑出屏幕，滑完后关闭 Activity*/
    public void scrollToFinishActivity() {
        // Example: width 1080, shadow 30 px, plus 10 gives 1120, so the percent passes 1 and
        // onViewPositionChanged finishes the activity.
        int left = mContentView.getWidth() + mShadowWidth + OVERSCROLL_DISTANCE;
        mDragHelper.smoothSlideViewTo(mContentView, left, 0);
        // Starts the frame loop in which computeScroll advances the slide.
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Pointer ids of a multi-touch the helper has not tracked
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Every event is consumed so the helper sees the whole gesture through to release.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mInLayout = true;
        if (mContentView != null) {
            // Only the page is positioned, at mContentLeft, with the size FrameLayout measured for
            // it.
            mContentView.layout(mContentLeft, 0,
                    mContentLeft + mContentView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
        }
        mInLayout = false;
    }

    @Override
    public void requestLayout() {
        // Moving the content while dragging must not lay it back at its old place.
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawContent = child == mContentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // Shadow and scrim are drawn only for the page, only while some opacity is left, and only
        // while a drag or settle is running.
        if (drawContent && mScrimOpacity > 0 && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            mShadowLeft.setBounds(child.getLeft() - mShadowWidth, child.getTop(),
                    child.getLeft(), child.getBottom());
            mShadowLeft.setAlpha((int) (mScrimOpacity * 255));
            mShadowLeft.draw(canvas);
            // The uncovered part on the left darkens less as the page moves away.
            int alpha = (int) (((DEFAULT_SCRIM_COLOR & 0xff000000) >>> 24) * mScrimOpacity);
            canvas.save();
            // The clip keeps the darkening to the strip left of the page.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24 | (DEFAULT_SCRIM_COLOR & 0xffffff));
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        mScrimOpacity = 1 - mScrollPercent;
        // Returns true while the slide continues, and the posted invalidate brings computeScroll
        // back on the next frame.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            boolean edgeTouched = mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (mEnable && edgeTouched && view == mContentView) {
                // The page below must show while this one moves.
                Utils.convertActivityToTranslucent(mActivity);
                return true;
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any positive range lets the helper treat horizontal movement past the touch slop as
            // a drag.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // A drag stops at the page width, so mScrollPercent stays below 1 while dragging; only
            // a settle to the far target ends the activity.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Example: left 540, width 1080, shadow 30 gives 540 / 1110, about 0.49.
            mScrollPercent = Math.abs((float) left / (mContentView.getWidth() + mShadowWidth));
            mContentLeft = left;
            invalidate();
            // isFinishing keeps later frames of the same slide from calling finish again.
            if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
                mActivity.finish();
                // No exit animation, since the page has already left the screen.
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int childWidth = releasedChild.getWidth();
            // A fling to the right, or a release past the threshold, slides the page out.
            int left = xvel > 0 || xvel == 0 && mScrollPercent > DEFAULT_SCROLL_THRESHOLD
                    ? childWidth + mShadowWidth + OVERSCROLL_DISTANCE : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
