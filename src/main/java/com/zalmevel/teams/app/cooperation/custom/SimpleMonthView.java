/*
 * Draws one month-grid cell of the calendar. The base MonthView supplies the cell size, origin and
 * paints, and calls these hooks to paint a selection circle, a small dot for days that carry an
 * event, and the day number with an optional lunar label. onPreviewHook derives the radii from the
 * current cell size, so it must run before the drawing hooks read mRadius and mBottomRadius. The
 * selected day's circle grows over several frames: mTempRadius keeps its value between draws, and
 * redraws are requested until the full radius is reached.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MonthView;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MyCalendar;

public class SimpleMonthView extends MonthView {

    private float mRadius;
    /**
     * 今天的笔
     */
    private Paint mCurrentPain = new Paint();
    /**
     * Radius of the growing selection circle, carried from frame to frame. It is reset to 0 once
     * the full radius is reached, so the next selection starts small again.
     */
    private int mTempRadius;
    private float mBottomRadius;


    public SimpleMonthView(Context context) {
        super(context);
    }


    /**
     * 判断播放动画结束的条件，并且设置半径的范围
     */
    @Override
    protected void onPreviewHook() {
        // Full selection radius is two fifths of the shorter cell side. Example: a 100 by 120 cell
        // gives min 100, then 100 / 5 = 20, then 20 * 2 = 40 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5f * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
        // The event dot radius is 2 dp in pixels. Example: at density 3 this is 6.5 px, after the
        // half pixel that dipToPx adds.
        mBottomRadius = dipToPx(getContext(),2);
        mCurrentPain.setAntiAlias(true);
        mCurrentPain.setStyle(Paint.Style.STROKE);
        mCurrentPain.setStrokeWidth(2);
        mCurrentPain.setColor(0xff16a7de);

    }

    /**
     * 绘制选中的日子
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, MyCalendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float cx = x + mItemWidth / 2f;
        // cy 存在于 mCenterY 变量 = 高度 / 2 - (s1 + s2)
        float cy = y + mCenterY + 8;
        if (isSelected) {
            // Each frame grows the circle by 6 px. With mRadius 40, the frames draw 6, 12, 18, 24,
            // 30 and 36. The next step reaches 42, which is not below 39, so the full circle is
            // drawn.
            mTempRadius = mTempRadius + 6;
            if (mTempRadius < mRadius - 1) {
                canvas.drawCircle(cx, cy, mTempRadius, mSelectedPaint);
                // Requests another draw after 1 ms so the next frame enlarges the circle. Without
                // it, the circle would stay at its first small size.
                postInvalidateDelayed(1);
            } else {
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
                // Resets the growth so a later selection animates from zero again, and clears the
                // base view's isMonthClick flag once the circle is full.
                mTempRadius = 0;
                isMonthClick = false;
            }
        }else{
            // When the day is not flagged as selected, the circle is drawn at full size straight
            // away.
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }
        return false;
    }

    /**
     * 绘制标记的事件日子
     *
     * @param canvas   canvas
     * @param calendar 日历日历calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, MyCalendar calendar, int x, int y) {
        float cx = x + mItemWidth / 2f;
        // cy 存在于 mCenterY 变量 = 高度 / 2 - (s1 + s2)
        float cy = (float) (y + mItemHeight - 1 * mBottomRadius);
        canvas.drawCircle(cx, cy, mBottomRadius, mSelectedPaint);
    }

    /**
     * 绘制文本
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, MyCalendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final float baselineY = mTextBaseLine + y;
        final float cx = x + mItemWidth / 2f;
        // With the lunar label shown, the day number is lifted by a thirteenth of the cell height.
        // Example: a 130 px cell moves the number 10 px up, while the lunar text sits 26 px (a
        // fifth of the height) below the baseline.
        final float cy = y - mItemHeight / 13f;
        // The lunar-label setting is read from shared preferences on every cell draw. It defaults
        // to shown when it was never saved.
        boolean lunarShow = SharedPreferencesUtil.getBoolean(getContext(), "EXTRA_CALENDAR_LUNAR_SHOW", true);
        if (lunarShow) {
            if (isSelected) {//选中的日子
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, mSelectTextPaint);
                canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 5f, mSelectedLunarTextPaint);
            } else if (hasScheme) {
                // Event days choose today's paint first, then the event paint if the day is in the
                // current month, and otherwise the other-month paint.
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
                canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 5f, calendar.isCurrentDay() ? mCurDayLunarTextPaint : mCurMonthLunarTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, calendar.isCurrentDay() ? mCurDayTextPaint :
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
                canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 5f, mCurMonthLunarTextPaint);
            }
        } else {
            // Without the lunar label, the day number sits on the plain baseline and uses the same
            // paint choice as the lunar branch.
            if (isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
            } else if (hasScheme) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }

    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    /**
     *  dp转换成px
     */
    private static float dipToPx(Context context, float dip) {
        // Converts dp to px by multiplying by the screen density, then adds 0.5 px. Example: 2 dp
        // at density 2 gives 4.5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dip * scale + 0.5f;
    }
}
