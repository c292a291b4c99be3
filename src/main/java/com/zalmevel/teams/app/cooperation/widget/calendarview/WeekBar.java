/*
 * Draws seven weekday labels, each centred in one seventh of the view width, starting from the
 * delegate's week start.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The row of weekday names above the pages, in the order of the week start.
 */
class WeekBar extends View {

    private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final CalendarViewDelegate mDelegate;
    private final Paint mPaint = new Paint();

    WeekBar(Context context, CalendarViewDelegate delegate) {
        super(context);
        mDelegate = delegate;
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff666666);
        // Sized from the delegate's lunar text size times 1.2 rather than from a layout attribute.
        mPaint.setTextSize(delegate.lunarTextSize * 1.2f);
        setBackgroundColor(0xffffffff);
    }

    /**
     * Name of the column'th day of the week.
     */
    String nameAt(int column) {
        // Calendar.SUNDAY is 1, which matches index 0 here. With weekStart Calendar.MONDAY (2),
        // column 0 gives index 1 and column 6 gives (2 - 1 + 6) % 7 = 0.
        return NAMES[(mDelegate.weekStart - 1 + column) % 7];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 7f;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Ascent is negative, so this centres the glyphs vertically: a height of 32 with ascent
        // -10 and descent 3 puts the baseline at 16 + 3.5 = 19.5.
        float baseLine = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(nameAt(i), width * i + width / 2f, baseLine, mPaint);
        }
    }
}
