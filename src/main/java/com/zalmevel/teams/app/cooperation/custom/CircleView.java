/*
 * Draws a round colour swatch in place of a background. The colour passed to setBackgroundColor is
 * kept in mColor instead of being given to the View. A selected view adds an outer ring, and the
 * white inner ring is left out once setNoForeGround(true) is called.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour dot. The colour set through setBackgroundColor fills the circle; a white inner ring
 * (the foreground) is drawn unless switched off, and a selected dot gets an outer ring in its
 * colour.
 */
public class CircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.GRAY;
    private boolean mNoForeGround;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setNoForeGround(boolean noForeGround) {
        mNoForeGround = noForeGround;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the smaller half-size minus padding; only the left and top padding are
        // read.
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        if (radius <= 0) {
            return;
        }
        // Example: radius 40 gives a stroke of 5. When selected, the outer ring spans 35 to 40,
        // the fill shrinks to 30 and the white ring spans 20 to 25. At radius 16 or less the
        // stroke stays at its minimum of 2.
        float stroke = Math.max(2f, radius / 8f);
        float fill = radius;
        mPaint.setColor(mColor);
        if (isSelected()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);
            fill = radius - stroke * 2;
        }
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, fill, mPaint);
        if (!mNoForeGround) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, fill - stroke * 1.5f, mPaint);
        }
    }
}
