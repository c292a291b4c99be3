/*
 * Lays out seven cells in a single row and draws them in the same hook order as MonthView, passing
 * only an x offset because every cell sits at the top. setup takes the week's first day as a long,
 * the same value CalendarViewDelegate.weekFirstDay returns, and must run before measuring or
 * drawing. Taps map to a column and are forwarded to the calendar view.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One week page: a single row of 7 days from the week start on. Shown in place of the month when
 * the calendar is collapsed.
 */
public abstract class WeekView extends BaseView {

    /**
     * 点击选中后为 true，子类播完选中动画后置回 false
     */
    protected boolean isWeekClick;

    public WeekView(Context context) {
        super(context);
    }

    void setup(CalendarViewDelegate delegate, long firstDay) {
        setup(delegate);
        // The cells are fixed by firstDay alone; the week start matters only in how that day was
        // chosen.
        mItems = CalendarUtil.weekCells(firstDay, CalendarUtil.today());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly one item, whatever the height spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            int x = i * mItemWidth;
            MyCalendar calendar = mItems.get(i);
            boolean hasScheme = prepareScheme(calendar);
            boolean isSelected = isSelected(calendar);
            if (isSelected) {
                boolean drawScheme = onDrawSelected(canvas, calendar, x, hasScheme, isWeekClick);
                // As in MonthView, a selected cell that has a mark gets the mark only when
                // onDrawSelected returns true.
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    @Override
    int indexAt(float x, float y) {
        int col = (int) (x / mItemWidth);
        // y is ignored because there is one row. The x < 0 check is needed because the int cast
        // turns small negative values into column 0.
        return x < 0 || col > 6 ? -1 : col;
    }

    @Override
    void onCellClick(MyCalendar calendar) {
        // Set before forwarding, so the next draw of the selected cell passes true to
        // onDrawSelected.
        isWeekClick = true;
        mDelegate.owner.onCellClick(calendar);
    }

    /**
     * Called once per draw, before any cell is drawn.
     */
    protected abstract void onPreviewHook();

    /**
     * @param isSelected 是否为刚点击选中（需要选中动画）
     * @return true 时有标记的选中日子再画标记
     */
    protected abstract boolean onDrawSelected(Canvas canvas, MyCalendar calendar, int x, boolean hasScheme, boolean isSelected);

    protected abstract void onDrawScheme(Canvas canvas, MyCalendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, MyCalendar calendar, int x, boolean hasScheme, boolean isSelected);
}
