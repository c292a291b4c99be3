/*
 * Couples a CalendarView with the list under it through nested scrolling. onFinishInflate finds
 * both views, and onMeasure makes the list tall enough to fill the space left once the calendar is
 * folded. The scroll callbacks all move a single fold amount, mCollapse. setCollapse clamps that
 * amount, passes it to the calendar and shifts the list up by it. Scrolls fold first and unfold
 * only while the list is at its top. Flings, and releases partway through a fold, are finished by
 * a 200 ms animation to fully open or fully folded. Nested scrolling is refused when either view
 * was not found.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevel.teams.app.cooperation.R;

/**
 * Holds a CalendarView and the list under it (calendar_content_view_id, else the child after the
 * calendar). Scrolling the list up first folds the month to the selected week; pulling it down at
 * its top unfolds the month again. A half fold snaps to the nearer end when the finger lifts.
 */
public class CalendarLayout extends LinearLayout implements NestedScrollingParent {

    private final NestedScrollingParentHelper mHelper = new NestedScrollingParentHelper(this);
    /**
     * Resource id of the list view from the layout attribute, or NO_ID when the child after the
     * calendar is used instead.
     */
    private final int mContentId;
    private CalendarView mCalendarView;
    private View mContentView;
    /**
     * Current fold in pixels; setCollapse keeps it between 0 and the calendar's maxCollapse.
     */
    private int mCollapse;
    private ValueAnimator mAnimator;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarLayout);
        mContentId = a.getResourceId(R.styleable.CalendarLayout_calendar_content_view_id, NO_ID);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                mCalendarView = (CalendarView) child;
                // Without an explicit id, the child right after the calendar is taken as the list.
                // A calendar that is the last child leaves no list, and nested scrolling is then
                // refused.
                if (mContentId == NO_ID && i + 1 < getChildCount()) {
                    mContentView = getChildAt(i + 1);
                }
            }
        }
        if (mContentId != NO_ID) {
            // findViewById searches this layout's whole subtree, so the id may name a view nested
            // deeper than a direct child.
            mContentView = findViewById(mContentId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCalendarView == null || mContentView == null) {
            return;
        }
        // The list is as tall as the space left under the folded calendar, so once folded it fills
        // the screen; unfolded its lower part lies below the bottom edge.
        int height = getMeasuredHeight() - mCalendarView.getMeasuredHeight() + mCalendarView.maxCollapse();
        mContentView.measure(MeasureSpec.makeMeasureSpec(mContentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
    }

    private void setCollapse(int collapse) {
        // Clamped to [0, maxCollapse], so an overshooting scroll or animation value never folds
        // past a single row or opens beyond full height.
        mCollapse = Math.max(0, Math.min(collapse, mCalendarView.maxCollapse()));
        mCalendarView.setCollapse(mCollapse);
        // The list moves up by the same amount the calendar folds, so it stays against the
        // calendar's visible bottom.
        mContentView.setTranslationY(-mCollapse);
    }

    private void animateTo(int collapse) {
        if (mAnimator != null) {
            // Cancelling the running animation first keeps two animations from writing the fold at
            // the same time.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mCollapse, collapse);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCollapse((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return mCalendarView != null && mContentView != null
                && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mHelper.onNestedScrollAccepted(child, target, axes);
        // A new touch scroll takes over from a snap or fling animation that is still running.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int max = mCalendarView.maxCollapse();
        if (dy > 0 && mCollapse < max) {
            // Finger up: fold before the list scrolls.
            int used = Math.min(dy, max - mCollapse);
            setCollapse(mCollapse + used);
            consumed[1] = used;
        } else if (dy < 0 && mCollapse > 0 && !target.canScrollVertically(-1)) {
            // Finger down with the list at its top: unfold.
            int used = Math.max(dy, -mCollapse);
            setCollapse(mCollapse + used);
            consumed[1] = used;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0 && mCollapse > 0) {
            // Downward scroll that the list could not use, because it is already at its top,
            // unfolds the calendar further.
            setCollapse(mCollapse + dyUnconsumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (mCollapse > 0 && mCollapse < mCalendarView.maxCollapse()) {
            // Only a fold left partway is finished; returning true keeps the list from flinging as
            // well.
            animateTo(velocityY > 0 ? mCalendarView.maxCollapse() : 0);
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        mHelper.onStopNestedScroll(target);
        int max = mCalendarView.maxCollapse();
        // Skipped while a fling's animation is still running, so releasing the finger does not
        // restart it toward the other end.
        if (mCollapse > 0 && mCollapse < max && (mAnimator == null || !mAnimator.isRunning())) {
            // Snaps to the nearer end: with max 500, a fold of 260 goes to 500 and a fold of 250
            // goes back to 0.
            animateTo(mCollapse > max / 2 ? max : 0);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return mHelper.getNestedScrollAxes();
    }
}
