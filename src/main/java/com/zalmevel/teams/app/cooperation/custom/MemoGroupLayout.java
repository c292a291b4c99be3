/*
 * Implements a collapsible header: vertical drags move the header and content together, and
 * releasing partway animates the header to fully shown or fully hidden. onInterceptTouchEvent
 * claims moves that should slide the header, including a downward pull while the header is hidden
 * and the content sits at its top. onTouchEvent then adjusts mHeaderTranslateY and requests
 * layout. onLayout turns that offset into child positions, and showHeader and hideHeader animate
 * the offset over 350 ms. Touches and animations do nothing until a layout pass has found both
 * children.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Child 0 is a header placed above the top edge. Child 1 is content. Both shift down by
 * mHeaderTranslateY, which ranges from 0 (hidden) to the header height (fully shown, as it
 * starts). Further children are not laid out.
 */
public class MemoGroupLayout extends FrameLayout {
    /**
     * Reference point for move deltas. It is reset on DOWN, and advanced only when interception
     * succeeds or a move is fully applied.
     */
    private float mLastY;
    private View mHeaderView;
    private View mContentView;
    /**
     * Y at DOWN. On release it gives the direction of net movement.
     */
    private float downY;
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * Set from the first animation frame and cleared when the animation ends. While it is true,
     * showHeader and hideHeader refuse to start another animation.
     */
    private boolean isAnimating = false;
    /**
     * Obtained once in the constructor and fed every event that reaches onTouchEvent after the
     * child check.
     */
    private VelocityTracker mVelocityTracker;
    private int mHeaderTranslateY = 0;

    public MemoGroupLayout(Context context) {
        this(context, null);
    }

    public MemoGroupLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemoGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVelocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // Positions come from measured sizes; with no children nothing is placed.
        if (childCount > 0) {
            if (mHeaderView == null) {
                // The first layout shows the header; dragging hides and shows it from then on.
                mHeaderTranslateY = getChildAt(0).getMeasuredHeight();
            }
            mHeaderView = getChildAt(0);
            // The header's bottom sits at the offset. With a header of 300 and an offset of 120,
            // it spans -180 to 120, and the content starts at 120 with the full layout height, so
            // its lower 120 px extend past the bottom.
            mHeaderView.layout(0, -mHeaderView.getMeasuredHeight() + mHeaderTranslateY, right - left,
                    mHeaderTranslateY);
            childCount = getChildCount();
            if (childCount > 1) {
                mContentView = getChildAt(1);
                mContentView.layout(0, mHeaderTranslateY, right - left,
                        getHeight() + mHeaderTranslateY);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Until layout has found both children, touches get FrameLayout's default handling.
        if (checkChildrenNull()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        float y = event.getY();
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                mLastY = y;
                // Returning true on DOWN makes this view keep receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // An upward move with the header already hidden is passed straight to the content
                // and not consumed.
                if (dy < 0 && mHeaderTranslateY == 0) {
                    mContentView.onTouchEvent(event);
                    return false;
                }
                // A move that would pass either end clamps the offset to that end. mLastY is not
                // advanced here, so the next delta is still measured from the last applied point.
                if (dy > 0 && mHeaderTranslateY + dy >= mHeaderView.getHeight()) {
                    mHeaderTranslateY = mHeaderView.getHeight();
                    requestLayout();
                    return super.onTouchEvent(event);
                }
                if (dy < 0 && mHeaderTranslateY + dy <= 0) {
                    mHeaderTranslateY = 0;
                    requestLayout();

                    return super.onTouchEvent(event);
                }
                // The float delta is truncated when added to the int offset, so 100 plus 2.7 gives
                // 102.
                mHeaderTranslateY += dy;
                requestLayout();
                mLastY = y;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                float yVelocity = velocityTracker.getYVelocity();
                // Settles only when the header is partly shown. A fling of at least 800 px/s
                // downward shows the header, and one upward hides it. Slower releases show it
                // after net downward movement since DOWN, otherwise hide it.
                if (mHeaderTranslateY != 0 && mHeaderTranslateY != mHeaderView.getHeight()) {
                    if (Math.abs(yVelocity) >= 800.0f) {
                        if (yVelocity > 0) {
                            showHeader();
                        } else {
                            hideHeader();
                        }

                        return super.onTouchEvent(event);

                    }
                    // Example: with a header of 300, an offset of 150 and a slow release 40 px
                    // below the DOWN point, the header animates to 300.
                    if (event.getY() - downY > 0.0f) {
                        showHeader();
                    } else {
                        hideHeader();
                    }
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates the offset from its current value to 0, requesting layout on each frame. Returns
     * false without animating if an animation is running or the children are not yet known.
     */
    public boolean hideHeader() {
        if (isAnimating) {
            return false;
        }
        if (checkChildrenNull()) {
            return false;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderTranslateY, 0);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                mHeaderTranslateY = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });
        valueAnimator.start();
        return true;
    }

    /**
     * Same as hideHeader but targets the header's current height. When the animation ends, the
     * offset is set to that height again.
     */
    public boolean showHeader() {
        if (isAnimating) {
            return false;
        }
        if (checkChildrenNull()) {
            return false;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderTranslateY, mHeaderView.getHeight
                ());
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                mHeaderTranslateY = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHeaderTranslateY = mHeaderView.getHeight();
                isAnimating = false;
            }
        });
        valueAnimator.start();
        return true;
    }

    /**
     * Takes no upward moves while the header is hidden. Downward moves while it is hidden are
     * taken only if the content is at its top. Otherwise, moves past touch slop are taken when the
     * header still has room in that direction.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (checkChildrenNull()) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (dy < 0 && mHeaderTranslateY == 0) {
                    return false;
                }
                if (dy > 0 && mHeaderTranslateY == 0) {
                    // A downward pull with the header hidden is taken without the slop check when
                    // the content is already at its top.
                    return isScrollTop();
                }
                if (Math.abs(dy) > mTouchSlop) {
                    if (mHeaderTranslateY > 0 && dy < 0
                            || dy > 0 && mHeaderTranslateY < mHeaderView.getHeight()) {
                        // Resetting mLastY here makes onTouchEvent measure from the point of
                        // interception, so the slop distance is not added to the header offset.
                        mLastY = y;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // DOWN is recorded here as well because onTouchEvent never sees it when a child
                // consumes the DOWN.
                downY = y;
                mLastY = y;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Checks whether the content is scrolled to its top, using each supported view type's own
     * scroll query and falling back to getScrollY for any other view.
     */
    private boolean isScrollTop() {
        if (mContentView instanceof RecyclerView) {
            if (((RecyclerView) mContentView).computeVerticalScrollOffset() != 0) {
                return false;
            } else {
                return true;
            }
        } else if (mContentView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) mContentView;
            // An empty list has no first child and counts as being at the top
            View firstChild = absListView.getChildAt(0);
            if (absListView.getFirstVisiblePosition() == 0
                    && (firstChild == null || firstChild.getTop() == 0)) {
                return true;
            } else {
                return false;
            }
        } else if (mContentView instanceof RefreshLayout) {
            RefreshLayout refreshLayout = (RefreshLayout) mContentView;
            return !refreshLayout.canContentScrollVertically(-1);
        } else {
            if (mContentView.getScrollY() != 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns true until onLayout has assigned both header and content, which requires at least
     * two children.
     */
    private boolean checkChildrenNull() {
        if (mHeaderView == null || mContentView == null) {
            return true;
        } else {
            return false;
        }
    }
}
