/*
 * Base of the calendar's month and week page views. setup copies the text sizes and theme colour
 * from the shared CalendarViewDelegate into the text and fill paints and works out the vertical
 * text placement. onSizeChanged splits the width into seven columns. onTouchEvent turns a tap that
 * stayed within the touch slop into onCellClick for the matching entry of mItems, using the
 * subclass's indexAt. setup must run before prepareScheme, isSelected or any touch, because they
 * all read mDelegate.
 */
package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Shared part of the month and week pages: the paints and cell sizes the renderers read, and the
 * tap on a cell.
 */
public abstract class BaseView extends View {

    /**
     * Settings and selection shared with every page of the calendar; set only by setup.
     */
    CalendarViewDelegate mDelegate;
    /**
     * The page's cells in index order. Indices from indexAt are looked up in this list, so it must
     * be set before the first tap arrives.
     */
    List<MyCalendar> mItems;

    /**
     * 当前月份日期的笔
     */
    protected Paint mCurMonthTextPaint = new Paint();
    /**
     * 其它月份日期的笔
     */
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mSchemeLunarTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    /**
     * 标记的背景笔，颜色取自标记
     */
    protected Paint mSchemePaint = new Paint();
    /**
     * 选中日子的背景笔
     */
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();

    /**
     * A seventh of the view width, set in onSizeChanged. It stays 0 until the first layout, and
     * touch handling then ignores taps.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * 日期文字基线，相对格子顶部，文字在格子中垂直居中
     */
    protected float mTextBaseLine;
    /**
     * 格子中心的 y，相对格子顶部
     */
    protected float mCenterY;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public BaseView(Context context) {
        super(context);
    }

    void setup(CalendarViewDelegate delegate) {
        mDelegate = delegate;
        int theme = delegate.themeColor;
        textPaint(mCurMonthTextPaint, 0xff333333, delegate.textSize);
        textPaint(mOtherMonthTextPaint, 0xffcccccc, delegate.textSize);
        textPaint(mSchemeTextPaint, 0xff333333, delegate.textSize);
        textPaint(mSelectTextPaint, 0xffffffff, delegate.textSize);
        textPaint(mCurDayTextPaint, theme, delegate.textSize);
        textPaint(mCurMonthLunarTextPaint, 0xff999999, delegate.lunarTextSize);
        textPaint(mSchemeLunarTextPaint, 0xff999999, delegate.lunarTextSize);
        textPaint(mSelectedLunarTextPaint, 0xffffffff, delegate.lunarTextSize);
        textPaint(mCurDayLunarTextPaint, theme, delegate.lunarTextSize);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(theme);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(theme);
        mItemHeight = delegate.itemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // Centres the day text vertically. Ascent is negative, so subtracting the mean of ascent
        // and descent moves the baseline below the middle. For example, height 100, ascent -30 and
        // descent 8 give 50 + 11 = 61.
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        mCenterY = mItemHeight / 2f;
    }

    private static void textPaint(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division leaves any remainder unused: a 722-pixel view gives 103-pixel cells,
        // with 1 pixel to spare at the right.
        mItemWidth = w / 7;
    }

    /**
     * Before the first drawing of a cell: sets the scheme paint to the day's mark colour and tells
     * whether the day has a mark.
     */
    boolean prepareScheme(MyCalendar calendar) {
        // The delegate decides whether the day is marked. A day whose colour is 0 gets the theme
        // colour instead.
        boolean hasScheme = mDelegate.applyScheme(calendar);
        if (hasScheme) {
            mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor() : mDelegate.themeColor);
        }
        return hasScheme;
    }

    boolean isSelected(MyCalendar calendar) {
        return calendar.equals(mDelegate.selected);
    }

    /**
     * Cell index under a point, or -1.
     */
    abstract int indexAt(float x, float y);

    abstract void onCellClick(MyCalendar calendar);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Each gesture starts unmoved; only a later move beyond the touch slop turns it
                // into a drag, and a drag selects nothing.
                mMoved = false;
                // Returning true on the down event is what lets this view receive the move and up
                // events of the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                    mMoved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Before the first layout the width is 0, so the lookup is skipped. The bounds
                // check also drops an index past the end of mItems.
                int index = mItemWidth == 0 ? -1 : indexAt(event.getX(), event.getY());
                if (!mMoved && index >= 0 && index < mItems.size()) {
                    onCellClick(mItems.get(index));
                    // performClick runs after the cell handler so the view's standard click
                    // handling also sees the tap.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
