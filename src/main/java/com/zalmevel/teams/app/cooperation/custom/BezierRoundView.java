package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one hollow dot per page and a filled dot that follows the pager, stretching
 * towards the next page while a swipe is under way and snapping round when it settles.
 */
public class BezierRoundView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mCount;
    private int mPosition;
    private float mOffset;

    public BezierRoundView(Context context) {
        super(context);
    }

    public BezierRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach2ViewPage(ViewPager viewPager, int count) {
        mCount = count;
        mPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 0) {
            return;
        }
        float step = getWidth() / (float) mCount;
        float radius = Math.min(step, getHeight()) / 4f;
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1f, radius / 4));
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(step * (i + 0.5f), cy, radius, mPaint);
        }
        // the leading edge runs ahead in the first half of a swipe, the trailing one catches up in
        // the second
        float from = step * (mPosition + 0.5f);
        float lead = from + step * Math.min(1f, mOffset * 2);
        float tail = from + step * Math.max(0f, mOffset * 2 - 1);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(tail - radius, cy - radius, lead + radius, cy + radius);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
