/*
 * Moves the content child sideways by a single offset. Negative values uncover the menu behind it,
 * and positive values form the finish toggle swipe. Touches are intercepted once a horizontal drag
 * passes the slop. drag clamps the offset and feeds a preview to each SwipeDeletable in the
 * content. release chooses between opening, closing or toggling, and settle animates the offset.
 * All offset changes go through setOffset, which also drives menu visibility and the reveal
 * callback.
 */
package com.zalmevel.teams.app.cooperation.customView.swipe_delete;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row that swipes sideways. The first child is the menu, laid at the right edge behind the
 * second child, the content.
 * <ul>
 * <li>Swiping left reveals the menu; let go past half its width (or flung left) it stays open,
 * otherwise it closes.</li>
 * <li>Swiping right, when delete is enabled, toggles the row's finished state: past a third of the
 * row's width the toggle is taken, otherwise it is cancelled. Meanwhile the SwipeDeletable views
 * inside the content preview it.</li>
 * </ul>
 */
public class SwipeDeleteLayout extends FrameLayout {

    /**
     * For example, on a 1080px row a right swipe of 360px or more toggles.
     */
    static final float TOGGLE_FRACTION = 1 / 3f;

    private View mMenuView;
    private View mContentView;
    /**
     * The content's translation in pixels, from minus the menu width up to the row width.
     */
    private float mOffset;
    private boolean mDeleteEnable = true;
    private boolean mDeleted;
    private boolean mOpen;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * mStartOffset is the offset when the finger went down, so a drag on an open row adds to its
     * current position.
     */
    private float mDownX, mDownY, mStartOffset;
    private boolean mDragging;
    /**
     * Set when the down landed on the content of an open row. The up then closes the row instead
     * of a click reaching the child.
     */
    private boolean mCloseOnUp;
    private ValueAnimator mAnimator;

    private OnRevealListener mOnRevealListener;
    private SwipeListener mSwipeListener;

    public SwipeDeleteLayout(Context context) {
        this(context, null);
    }

    public SwipeDeleteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDeleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum, so only a clear flick overrides the half-width rule on
        // release.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Roles are assigned when the second child arrives. Until then mContentView is null and
        // touches fall back to FrameLayout.
        if (getChildCount() == 2) {
            mMenuView = getChildAt(0);
            mContentView = getChildAt(1);
            mMenuView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMenuView != null) {
            // the menu sits against the right edge whatever its gravity
            int width = getWidth() - getPaddingRight();
            // Keeps the vertical placement FrameLayout gave and only moves the menu horizontally.
            mMenuView.layout(width - mMenuView.getMeasuredWidth(), mMenuView.getTop(),
                    width, mMenuView.getBottom());
        }
    }

    public void setDeleteEnable(boolean deleteEnable) {
        mDeleteEnable = deleteEnable;
    }

    /** The finished look of the row, passed on to its SwipeDeletable views. */
    public void setDeleted(boolean deleted) {
        // Sets the state with no animation and no listener call; each call walks the content's
        // view tree again.
        mDeleted = deleted;
        for (SwipeDeletable deletable : findDeletables()) {
            deletable.setDeleted(deleted);
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void close() {
        close(true);
    }

    public void close(boolean animate) {
        // The close listener fires only when the row was open, but the offset settles to 0 either
        // way.
        boolean wasOpen = mOpen;
        mOpen = false;
        settle(0, animate);
        if (wasOpen && mSwipeListener != null) {
            mSwipeListener.onSwipeClose(this);
        }
    }

    private void open() {
        boolean wasOpen = mOpen;
        mOpen = true;
        settle(-menuWidth(), true);
        if (!wasOpen && mSwipeListener != null) {
            mSwipeListener.onSwipeOpen(this);
        }
    }

    public void setOnRevealListener(OnRevealListener onRevealListener) {
        mOnRevealListener = onRevealListener;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    private int menuWidth() {
        return mMenuView == null ? 0 : mMenuView.getWidth();
    }

    private float toggleDistance() {
        return getWidth() * TOGGLE_FRACTION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // a touch on the content of an open row only closes it
                mCloseOnUp = mOpen && ev.getX() < getWidth() - menuWidth();
                // Returning true takes the whole gesture, so the content's child never sees this
                // tap.
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                // Otherwise children keep the touch until a horizontal drag begins; after that the
                // rest of the gesture comes to onTouchEvent.
                return checkDragStart(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDragStart(ev)) {
                    // The offset follows the finger relative to mDownX, which checkDragStart has
                    // already shifted by the slop.
                    drag(ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancel is released as cancelled, so it never toggles.
                    release(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                } else if (mCloseOnUp) {
                    close(true);
                }
                mDragging = false;
                mCloseOnUp = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Saved before the animation is cancelled, so a drag caught mid-settle continues from
        // where the content is.
        mStartOffset = mOffset;
        mDragging = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A drag needs a move past the slop that is more horizontal than vertical; vertical moves
        // stay with the parent.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            // For example, with a slop of 24 and a first move of +30px, mDownX shifts by 24, so
            // the offset starts at 6 rather than 30.
            mDragging = true;
            // the move starts from here, without a jump of the slop
            mDownX += dx > 0 ? mTouchSlop : -mTouchSlop;
            // From here the parent, such as a list, may no longer intercept, so it cannot take the
            // gesture for vertical scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    private void drag(float dx) {
        // For example, with a 200px menu on a 1080px row, closed and with delete enabled, the
        // offset is held in -200..1080. Once the row is open it is held in -200..0.
        float offset = mStartOffset + dx;
        // left as far as the menu, right only when the toggle gesture is allowed
        float max = mDeleteEnable && !mOpen ? getWidth() : 0;
        setOffset(Math.max(-menuWidth(), Math.min(max, offset)));
        if (mOffset > 0) {
            for (SwipeDeletable deletable : findDeletables()) {
                // An offset of 180px over a 360px toggle distance passes 0.5 to the preview.
                deletable.setSwipePercent(mOffset / toggleDistance());
            }
        }
    }

    private void release(boolean cancelled) {
        if (mOffset > 0) {
            // The toggle is taken only when not cancelled and the swipe reached the toggle
            // distance. Either way the content springs back to 0.
            boolean toggled = !cancelled && mOffset >= toggleDistance();
            for (SwipeDeletable deletable : findDeletables()) {
                deletable.onSwipeReleased(!toggled);
            }
            settle(0, true);
            if (toggled) {
                // The row's own state flips and the listener receives the new value.
                mDeleted = !mDeleted;
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipeToggled(mDeleted);
                }
            }
            return;
        }
        float velocity = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocity = mVelocityTracker.getXVelocity();
        }
        boolean flingLeft = velocity < -mMinFlingVelocity;
        boolean flingRight = velocity > mMinFlingVelocity;
        // A right fling always closes. Otherwise a left fling, or more than half the menu
        // uncovered, opens. For example, with a 200px menu and an offset of -120px with no fling,
        // 120 > 100 opens.
        if (!flingRight && (flingLeft || -mOffset > menuWidth() / 2f)) {
            open();
        } else {
            close(true);
        }
    }

    private void settle(float target, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Any running animation is stopped first so two never fight over the offset. No animation
        // runs when none is asked for or the offset is already at the target.
        if (!animate || mOffset == target) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        if (mContentView == null) {
            return;
        }
        mContentView.setTranslationX(offset);
        // mMenuView is set together with mContentView, so it is non-null here. The menu is visible
        // only while part of it is uncovered.
        mMenuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        // Reported for every offset at or below 0, including animation frames. For example, -50px
        // of a 200px menu gives 0.25 and 50. The width check avoids dividing by zero before
        // layout.
        if (offset <= 0 && mOnRevealListener != null && menuWidth() > 0) {
            mOnRevealListener.onReveal(mMenuView, -offset / menuWidth(), (int) -offset);
        }
    }

    private java.util.List<SwipeDeletable> findDeletables() {
        java.util.List<SwipeDeletable> result = new java.util.ArrayList<>();
        // Searches the content subtree, content included; without a content child it searches this
        // layout.
        collect(mContentView != null ? mContentView : this, result);
        return result;
    }

    private static void collect(View view, java.util.List<SwipeDeletable> result) {
        if (view instanceof SwipeDeletable) {
            result.add((SwipeDeletable) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    /** Views that show the finished state and preview it during a swipe. */
    public interface SwipeDeletable {
        /** swiped distance over the toggle distance: 1 and more means a release toggles */
        void setSwipePercent(float percent);

        /**
         * cancelled is true when the release did not toggle.
         */
        void onSwipeReleased(boolean cancelled);

        void setDeleted(boolean deleted);
    }

    public interface OnRevealListener {
        /**
         * @param child          the menu
         * @param relativeOffset revealed part of the menu, 0..1
         * @param absOffset      revealed pixels
         */
        void onReveal(View child, float relativeOffset, int absOffset);
    }

    /**
     * Every method here is empty, so a caller overrides only the events it needs.
     */
    public static class SwipeListener {
        /** a full swipe to the right was taken; isOpen is the new finished state */
        public void onSwipeToggled(boolean isOpen) {
        }

        /**
         * Called from open only when the row was closed before.
         */
        public void onSwipeOpen(SwipeDeleteLayout layout) {
        }

        /**
         * Called from close only when the row was open before.
         */
        public void onSwipeClose(SwipeDeleteLayout layout) {
        }
    }
}
