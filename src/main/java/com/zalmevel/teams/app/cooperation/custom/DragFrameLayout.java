/*
 * Intercepts a one-finger, mostly vertical drag, then moves and scales the first child with the
 * finger and reports each step to the listener. Positions are raw screen coordinates measured from
 * the down point saved in onInterceptTouchEvent, which stays the reference for the whole gesture.
 * On release at a progress of 1 or more, the hosting Activity's onBackPressed runs; otherwise, and
 * on cancel, slideBack animates the child back to rest over 200 ms.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the previewed photo: a single-finger vertical drag moves and shrinks the child. Let go
 * past a quarter of the height and the screen goes back; otherwise the child slides home.
 * The listener gets the progress: 0 at rest, 1 at the closing distance, more beyond it.
 */
public class DragFrameLayout extends FrameLayout {

    private static final float CLOSE_FRACTION = 0.25f;

    private OnDragScrollingListener mListener;
    private final int mTouchSlop;
    /**
     * Raw coordinates are used, so moving the child does not shift the reference point.
     */
    private float mDownX, mDownY;
    private boolean mDragging;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragScrollingListener(OnDragScrollingListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                // mostly vertical, one finger: a pinch or a page swipe stays with the child
                if (ev.getPointerCount() == 1 && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once this is true, the rest of the gesture is taken from the child and sent to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        int moveX = (int) (ev.getRawX() - mDownX);
        int moveY = (int) (ev.getRawY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture when no child took the down event, so the following moves
                // come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(child, moveX, moveY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a release can close the screen. A cancelled gesture always slides back, as
                // does any release when the host is not an Activity.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && progress(moveY) >= 1f
                        && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    slideBack(child, moveX, moveY);
                }
                return true;
            default:
                return true;
        }
    }

    private float progress(int moveY) {
        int height = getHeight();
        // Example: height 1000 gives a closing distance of 250, so moveY -125 yields 0.5 and 300
        // yields 1.2; a view not yet laid out reports 0.
        return height == 0 ? 0f : Math.abs(moveY) / (height * CLOSE_FRACTION);
    }

    private void moveTo(View child, int moveX, int moveY) {
        float progress = progress(moveY);
        // Shrinks linearly to half size at progress 1 and stays there; progress 0.5 gives 0.75.
        float scale = Math.max(0.5f, 1f - Math.min(progress, 1f) * 0.5f);
        child.setTranslationX(moveX);
        child.setTranslationY(moveY);
        child.setScaleX(scale);
        child.setScaleY(scale);
        if (mListener != null) {
            mListener.onDragScrolling(child, moveX, moveY, progress);
        }
    }

    private void slideBack(final View child, final int fromX, final int fromY) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Scales the release offset down to zero, so the listener sees progress fall back
                // to 0.
                moveTo(child, (int) (fromX * f), (int) (fromY * f));
            }
        });
        animator.start();
    }

    public interface OnDragScrollingListener {
        void onDragScrolling(View dragView, int moveX, int moveY, float degress);
    }
}
