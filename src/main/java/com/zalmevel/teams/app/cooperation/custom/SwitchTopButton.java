/*
 * Draws a rounded two-label toggle. Measuring sizes both halves from the wider label. Drawing puts
 * a filled white pill under the half that matches the checked state. The label on the pill is
 * drawn in the text colour and the other label in white. setText remeasures and redraws, and
 * checking comes from CompoundButton's own toggle.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * Two-label switch of the toolbar: the left label is the unchecked side, the right one the checked
 * side. The current side sits on a white pill; a tap flips it.
 */
public class SwitchTopButton extends CompoundButton {

    private String mLeftText = "";
    private String mRightText = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchTopButton(Context context) {
        this(context, null);
    }

    public SwitchTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a plain construction would not take taps, and CompoundButton flips its
        // checked state on click.
        setClickable(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setText(String left, String right) {
        mLeftText = left == null ? "" : left;
        mRightText = right == null ? "" : right;
        // Width depends on the labels, so a new measure is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = Math.max(mPaint.measureText(mLeftText), mPaint.measureText(mRightText));
        int padding = (int) mPaint.getTextSize();
        // Each half is the wider label plus one text size of padding on each side. For example,
        // 14sp at density 2 is 28px. Labels of 56px and 40px then give (56 + 56) * 2 = 224px wide
        // and 28 * 2.2 = 61px high.
        int width = (int) (textWidth + padding * 2) * 2;
        int height = (int) (mPaint.getTextSize() * 2.2f);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        // The rectangle is inset by one pixel so the 2px outline stroke is not clipped at the view
        // edges.
        mRect.set(1, 1, w - 1, h - 1);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(isChecked() ? w / 2 : 0, 0, isChecked() ? w : w / 2, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // ascent is negative, so this places the glyphs centred on the middle line.
        float baseline = h / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        int selected = getCurrentTextColor();
        mPaint.setColor(isChecked() ? Color.WHITE : selected);
        canvas.drawText(mLeftText, w / 4, baseline, mPaint);
        mPaint.setColor(isChecked() ? selected : Color.WHITE);
        canvas.drawText(mRightText, w * 3 / 4, baseline, mPaint);
    }
}
