/*
 * Keeps a pixel scroll offset at which row i is centred when mScrollY equals i * mItemHeight.
 * Touch moves change it directly through scrollWheel. A release picks a target row, settleTo
 * animates toward it, and only the end of an uncancelled animation commits the row through select.
 * setItems stores the list and calls reset, which positions the wheel without a callback. A new
 * touch or a reset cancels a running settle.
 */
package com.zalmevel.teams.app.cooperation.custom.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Vertical picker wheel: five rows are visible, the middle one is the selection. A drag or fling
 * rolls the list; when it comes to rest it snaps to the nearest row, which becomes the selection
 * and is reported to the listener if it changed. The list given to setItems is kept, so a caller
 * may change it in place and invalidate.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private List<String> mItems;
    private int mInitPosition;
    private int mSelectedPosition;
    /** scrolled distance in pixels from the first row */
    private float mScrollY;
    private float mItemHeight;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private OnItemSelectedListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xffdddddd);
        // This row height is provisional and used only for measuring. 18sp at density 3 is 54px,
        // which gives rows of about 119px and a preferred height of five rows. onSizeChanged
        // replaces it with the real share.
        mItemHeight = textSize * 2.2f;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(List<String> items, int initPosition) {
        mItems = items;
        setInitPosition(initPosition);
        reset();
    }

    public void setInitPosition(int initPosition) {
        mInitPosition = initPosition;
    }

    /** Rolls the wheel, without animation or a callback, to the position given to setInitPosition. */
    public void reset() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mSelectedPosition = clamp(mInitPosition);
        mScrollY = mSelectedPosition * mItemHeight;
        invalidate();
    }

    public int getSelectedPosition() {
        return clamp(mSelectedPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int count() {
        return mItems == null ? 0 : mItems.size();
    }

    private int clamp(int position) {
        // Bounds a position to 0..count-1. For an empty list the upper bound is -1 and the result
        // is 0.
        return Math.max(0, Math.min(count() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mItemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the rows share the height
        mItemHeight = h / (float) VISIBLE_ITEMS;
        // Realigns the scroll to the selected row under the new row height, so the selection stays
        // centred.
        mScrollY = getSelectedPosition() * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float center = getHeight() / 2f;
        // The two lines bound the middle row, one row high and centred on the view.
        canvas.drawLine(0, center - mItemHeight / 2, getWidth(), center - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, center + mItemHeight / 2, getWidth(), center + mItemHeight / 2, mLinePaint);
        // Starts one row above the top visible row so a partly scrolled-in row is drawn. For
        // example, mScrollY of 3.5 rows gives floor 3 and first 0, so rows 0 to 7 are tried, cut
        // off at the list end.
        int first = (int) Math.floor(mScrollY / mItemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = Math.max(0, first); i < Math.min(count, first + VISIBLE_ITEMS + 3); i++) {
            float y = center + i * mItemHeight - mScrollY;
            // distance is 0 at the middle and 1 at the top or bottom edge. Only a row within half
            // a row of the middle (0.2 of the half height) is black, and alpha falls to about 76
            // at the edges.
            float distance = Math.min(1f, Math.abs(y - center) / (getHeight() / 2f));
            // fainter and smaller away from the middle
            mTextPaint.setColor(distance < 0.5f / VISIBLE_ITEMS * 2 ? Color.BLACK : Color.GRAY);
            mTextPaint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            float baseline = y - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mItems.get(i), getWidth() / 2f, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not consumed.
        if (count() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running settle where it is, so that settle never selects its
                // row.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownY = mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop counts as a tap, not a drag.
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger up gives a positive delta and scrolls toward later rows.
                    scrollWheel(mLastY - event.getY());
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target = mScrollY;
                if (mDragging) {
                    // Velocity is in pixels per second. An upward flick of -1500 px/s adds 500px,
                    // about four rows of 119px.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // a fling rolls on about a third of a second at its speed
                    target -= mVelocityTracker.getYVelocity() / 3;
                } else {
                    // a tap on a row above or below the middle rolls to it
                    target += event.getY() - getHeight() / 2f;
                }
                // Rounds to the nearest row. settleTo clamps it into the list, so a fling past
                // either end stops at the first or last row.
                settleTo(Math.round(target / mItemHeight));
                // The tracker is released on every up or cancel and obtained again on the next
                // event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollWheel(float dy) {
        // a little over-scroll past the ends is allowed while the finger is down
        float min = -mItemHeight;
        // Allows one row beyond each end: the range is -mItemHeight to count * mItemHeight.
        float max = (count() - 1) * mItemHeight + mItemHeight;
        mScrollY = Math.max(min, Math.min(max, mScrollY + dy));
        invalidate();
    }

    private void settleTo(int position) {
        final int target = clamp(position);
        // Animates over 250 ms from the current offset, which may be over-scrolled, to the row's
        // exact offset.
        mAnimator = ValueAnimator.ofFloat(mScrollY, target * mItemHeight);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled settle from selecting its row.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    select(target);
                }
            }
        });
        mAnimator.start();
    }

    private void select(int position) {
        // The listener hears only real changes; settling back on the same row is silent.
        boolean changed = position != mSelectedPosition;
        mSelectedPosition = position;
        if (changed && mListener != null) {
            mListener.onItemSelected(position, mItems.get(position));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }
}
