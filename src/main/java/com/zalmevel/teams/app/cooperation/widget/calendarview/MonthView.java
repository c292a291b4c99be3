/*
 * Lays the month's cells out in 7 columns and CalendarUtil.MONTH_ROWS rows, and draws them through
 * subclass hooks: onPreviewHook once, then for each cell onLoopStart, the selected or mark
 * drawing, and the text. setup must run before measuring or drawing, since it sets the delegate
 * and fills the cells. Taps that indexAt maps to a cell reach onCellClick, which flags the click
 * and forwards the day to the calendar view.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One month page: 6 rows of 7 days, the days of the neighbouring months filling the first and last
 * rows. Subclasses draw each cell; this class runs the loop and takes the taps.
 */
public abstract class MonthView extends BaseView {

    /**
     * 点击选中后为 true，子类播完选中动画后置回 false
     */
    protected boolean isMonthClick;

    int mYear;
    int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    void setup(CalendarViewDelegate delegate, int year, int month) {
        setup(delegate);
        mYear = year;
        mMonth = month;
        // The cells use the delegate's week start at this moment, so a later change of week start
        // needs a new setup.
        mItems = CalendarUtil.monthCells(year, month, delegate.weekStart, CalendarUtil.today());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, but the height is fixed at one item height per row
        // whatever the spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                mItemHeight * CalendarUtil.MONTH_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            // Cell 9, for example, lands in column 2, row 1.
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            MyCalendar calendar = mItems.get(i);
            boolean hasScheme = prepareScheme(calendar);
            boolean isSelected = isSelected(calendar);
            if (isSelected) {
                // The last argument asks for the selection animation.
                boolean drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, isMonthClick);
                // A selected cell that has a mark gets the mark only when onDrawSelected returns
                // true.
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            // Text is drawn last for every cell, so it sits above the selection and the mark.
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    int indexAt(float x, float y) {
        int col = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        // The sign checks are needed because the int cast rounds toward zero. With a width of 100,
        // x = -10 gives column 0 and would hit the first column. x 250 and y 130 with sizes 100 by
        // 56 give column 2, row 2, index 16.
        if (x < 0 || y < 0 || col > 6 || row >= CalendarUtil.MONTH_ROWS) {
            return -1;
        }
        return row * 7 + col;
    }

    @Override
    void onCellClick(MyCalendar calendar) {
        // Set before forwarding, so the redraw that follows passes true to onDrawSelected.
        isMonthClick = true;
        mDelegate.owner.onCellClick(calendar);
    }

    /**
     * 绘制前调用一次，可在此按格子大小准备画笔
     */
    protected abstract void onPreviewHook();

    /**
     * 每个格子开始绘制前调用
     */
    protected void onLoopStart(int x, int y) {
    }

    /**
     * 绘制选中的日子
     *
     * @param isSelected 是否为刚点击选中（需要选中动画）
     * @return true 时有标记的选中日子再画标记
     */
    protected abstract boolean onDrawSelected(Canvas canvas, MyCalendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /**
     * Called for an unselected cell that has a mark, and for a selected one only when
     * onDrawSelected returned true.
     */
    protected abstract void onDrawScheme(Canvas canvas, MyCalendar calendar, int x, int y);

    /**
     * Called for every cell, after any selection and mark drawing.
     */
    protected abstract void onDrawText(Canvas canvas, MyCalendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
