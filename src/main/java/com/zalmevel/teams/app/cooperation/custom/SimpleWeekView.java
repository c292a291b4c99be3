/*
 * Draws one cell of a single-week row with the same look as the month cell: a selection circle
 * that grows over several frames, an event dot at the bottom edge, and the day number with an
 * optional lunar label. The WeekView base passes only an x offset, so every vertical position is
 * measured from the top of the row at 0. onPreviewHook must run before drawing, because it sets
 * mRadius and mBottomRadius from the current cell size.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MyCalendar;
import com.zalmevel.teams.app.cooperation.widget.calendarview.WeekView;

public class SimpleWeekView extends WeekView {

    /**
     * Full selection radius: two fifths of the shorter cell side.
     */
    private float mRadius;

    private Paint mCurrentPain = new Paint();

    /**
     * Grows by 6 px per frame while the selection animates, and returns to 0 when the full size is
     * reached.
     */
    private int mTempRadius;

    private float mBottomRadius;


    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        mRadius = Math.min(mItemWidth, mItemHeight) / 5f * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
        mBottomRadius = dipToPx(getContext(),2);
        mCurrentPain.setAntiAlias(true);
        mCurrentPain.setStyle(Paint.Style.STROKE);
        mCurrentPain.setStrokeWidth(2);
        mCurrentPain.setColor(0xff16a7de);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, MyCalendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float cx = x + mItemWidth / 2f;
        // cy 存在于 mCenterY 变量 = 高度 / 2 - (s1 + s2)
        float cy = mCenterY + 8;
        if (isSelected) {
            mTempRadius = mTempRadius + 6;
            if (mTempRadius < mRadius - 1) {
                canvas.drawCircle(cx, cy, mTempRadius, mSelectedPaint);
                // Schedules the next frame 1 ms later. Example: with radius 30, the circle is
                // drawn at 6, 12, 18 and 24; the next step, 30, is not below 29, so the full
                // circle is drawn.
                postInvalidateDelayed(1);
            } else {
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
                mTempRadius = 0;
                // Clears the base view's isWeekClick flag once the animation completes.
                isWeekClick = false;
            }
        }else{
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, MyCalendar calendar, int x) {
        float cx = x + mItemWidth / 2f;
        // cy 存在于 mCenterY 变量 = 高度 / 2 - (s1 + s2)
        float cy = (float) (mItemHeight - 1 * mBottomRadius);
        canvas.drawCircle(cx, cy, mBottomRadius, mSelectedPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, MyCalendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Read on every cell draw; the lunar label is shown by default.
        boolean lunarShow = SharedPreferencesUtil.getBoolean(getContext(), "EXTRA_CALENDAR_LUNAR_SHOW", true);
        // Local copy of the base view's baseline, used for every text position below.
        final float mTextBaseLine = this.mTextBaseLine;
        final float mX = x + mItemWidth / 2f;
        // This negative offset, a thirteenth of the cell height, raises the day number when the
        // lunar label is drawn below it at a fifth of the height.
        final float mY = -mItemHeight / 13f;
        if (lunarShow) {
            if (isSelected) {//选中的日子
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine + mY, mSelectTextPaint);
                canvas.drawText(calendar.getLunar(), mX, mTextBaseLine + mItemHeight / 5f, mSelectedLunarTextPaint);
            } else if (hasScheme) {
                // Event days use today's paint if the day is today, and the event paint otherwise,
                // whether or not the day falls in the current month. Their lunar label uses the
                // event lunar paint.
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine + mY,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
                canvas.drawText(calendar.getLunar(), mX, mTextBaseLine + mItemHeight / 5f, mSchemeLunarTextPaint);
            } else {
                // Plain days use today's paint or the current-month paint, again regardless of
                // month.
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine + mY,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
                canvas.drawText(calendar.getLunar(), mX, mTextBaseLine + mItemHeight / 5f, mCurMonthLunarTextPaint);
            }
        } else {
            if (isSelected) {
                // Without the lunar label, the number sits on the baseline itself.
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine, mSelectTextPaint);
            } else if (hasScheme) {
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);

            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), mX, mTextBaseLine,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
            }
        }
    }

    /**
     *  dp转换成px
     */
    private static float dipToPx(Context context, float dip) {
        // Same dp-to-px conversion as the month view: density times dp, plus half a pixel.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dip * scale + 0.5f;
    }

}
