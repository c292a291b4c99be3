/*
 * Hosts a FloatingActionButton that the user can drag around inside this RelativeLayout, and
 * remembers where it was dropped. bindFab must supply the FAB before the first layout.
 * ViewDragHelper intercepts drags on the FAB and moves it, clamped within the padded bounds, while
 * a gesture detector on the FAB flags long presses. When a drag goes idle, the FAB position is
 * written to shared preferences, and every layout pass reads it back and places the FAB there. The
 * save_position_type attribute selects which of two stored positions is used.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.util.WLog;

public class FabLayout extends RelativeLayout implements GestureDetector.OnGestureListener {

    public static final String TAG = "FabLayout";
    /**
     * Value 1 selects the memo FAB's stored position. Any other value, including the default -1,
     * selects the general one, both when saving and when restoring.
     */
    private int mSavePositionType = -1;
    private FloatingActionButton mFab;

    private ViewDragHelper mViewDragHelper;
    private GestureDetectorCompat mGestureDetectorCompat;
    private int mWidth;
    private int mHeight;

    /**
     * Set by onLongPress and cleared by onDown, onSingleTapUp and FAB touch events the detector
     * leaves unhandled. onTouchEvent returns this flag.
     */
    private boolean tryDraggingFab;

    public FabLayout(Context context) {
        super(context);
        init(null);
    }

    public FabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.fab_layout_style);
        mSavePositionType = typedArray.getInteger(R.styleable.fab_layout_style_save_position_type,
                -1);
        typedArray.recycle();
        mViewDragHelper = ViewDragHelper.create(this,
                new ViewDragHelper.Callback() {

                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        // Only the bound FAB can be captured, so drags starting on any other child
                        // are ignored.
                        return child == mFab;
                    }

                    @Override
                    public void onViewDragStateChanged(int state) {
                        super.onViewDragStateChanged(state);

                        if (state == ViewDragHelper.STATE_IDLE) {
                            WLog.d(TAG, "STATE_IDLE");
                        } else if (state == ViewDragHelper.STATE_DRAGGING) {
                            WLog.d(TAG, "STATE_DRAGGING");
                        } else if (state == ViewDragHelper.STATE_SETTLING) {
                            WLog.d(TAG, "STATE_SETTLING");
                        }

                        // Saving only on idle stores the final drop position, truncated to whole
                        // pixels. onLayout reads the same pair back.
                        if (state == ViewDragHelper.STATE_IDLE) {
                            if (mSavePositionType == 1) {
                                SharedPreferencesUtil.saveMemoFabPosition(getContext(),
                                        (int) mFab.getX(), (int) mFab.getY());
                            } else {
                                SharedPreferencesUtil.saveFabPosition(getContext(),
                                        (int) mFab.getX(), (int) mFab.getY());
                            }
                        }
                    }

                    @Override
                    public int getViewHorizontalDragRange(View child) {
                        // A nonzero range lets ViewDragHelper check touch slop on this axis, which
                        // it needs before it will capture a clickable child such as the FAB. Both
                        // ranges are 0 until the first layout.
                        return mWidth;
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        return mHeight;
                    }

                    @Override
                    public int clampViewPositionHorizontal(View child, int left, int dx) {
                        if (mFab == null) {
                            return left;
                        }
                        // Keeps the left edge between the left padding and the width minus the FAB
                        // width minus that same padding. With width 1080, FAB 168 and padding 24,
                        // left 900 becomes 888 and left 10 becomes 24.
                        final int topBound = getPaddingLeft();
                        final int bottomBound = getWidth() - mFab.getWidth() - topBound;
                        final int newLeft = Math
                                .min(Math.max(left, topBound), bottomBound);

                        return newLeft;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {
                        if (mFab == null) {
                            return top;
                        }
                        // Same clamp vertically, with the top padding used at both ends.
                        final int topBound = getPaddingTop();
                        final int bottomBound = getHeight() - mFab.getHeight() - topBound;

                        final int newTop = Math.min(Math.max(top, topBound), bottomBound);

                        return newTop;
                    }
                });
        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), this);
    }

    public void bindFab(FloatingActionButton fab) {
        mFab = fab;
        // Returning false for events the detector leaves unhandled lets the FAB's own click
        // handling still run.
        mFab.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mGestureDetectorCompat.onTouchEvent(event)) {
                    return true;
                }
                return (tryDraggingFab = false);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places the children first, and then the FAB is moved. Because this runs
        // on every layout pass, the stored position overrides the XML placement each time.
        super.onLayout(changed, l, t, r, b);
        mWidth = getWidth();
        mHeight = getHeight();
        int x, y;
        if (mSavePositionType == 1) {
            x = SharedPreferencesUtil.getFabMemoXPosition(getContext());
            y = SharedPreferencesUtil.getFabMemoYPosition(getContext());
        } else {
            x = SharedPreferencesUtil.getFabXPosition(getContext());
            y = SharedPreferencesUtil.getFabYPosition(getContext());
        }
        // When both stored values are -1, the FAB keeps the position RelativeLayout gave it.
        // Otherwise it is placed at the stored corner with its current size.
        if (x != -1 || y != -1) {
            mFab.layout(x,
                    y,
                    x + mFab.getWidth(),
                    y + mFab.getHeight());
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mViewDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the helper are printed and swallowed, so this method never throws.
        try {
            mViewDragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tryDraggingFab;
    }

    @Override
    public void computeScroll() {
        // Advances any settle animation by one frame and keeps requesting frames until
        // continueSettling reports that it has finished.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        tryDraggingFab = false;
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        tryDraggingFab = false;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        tryDraggingFab = true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
}
