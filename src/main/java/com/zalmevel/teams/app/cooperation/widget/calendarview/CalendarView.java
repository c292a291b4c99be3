package com.zalmevel.teams.app.cooperation.widget.calendarview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Month calendar: the weekday bar, a pager of month pages and a pager of week pages. The page
 * classes are named in the layout (month_view / week_view) and made with their (Context)
 * constructor. Inside a CalendarLayout the month folds up to the selected week, and the week pager
 * takes its place.
 */
public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        /**
         * @param isClick  chosen by a tap on a day
         * @param isScroll a day asked for by scrollToCalendar lies outside the calendar's years;
         *                 nothing was selected
         */
        void onDateSelected(MyCalendar calendar, boolean isClick, boolean isScroll);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    final CalendarViewDelegate mDelegate;
    final ViewPager mMonthPager;
    final ViewPager mWeekPager;
    private final WeekBar mWeekBar;
    /**
     * Page changes made by code do not select a day.
     */
    private boolean mSilent;
    private int mShownYear;
    /**
     * 折叠的高度，0 为展开
     */
    private int mCollapse;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelegate = new CalendarViewDelegate(context, attrs);
        mDelegate.owner = this;
        mMonthPager = new ViewPager(context);
        mMonthPager.setId(View.generateViewId());
        mMonthPager.setAdapter(new PageAdapter(true));
        addView(mMonthPager, pageParams(CalendarUtil.MONTH_ROWS));
        mWeekPager = new ViewPager(context);
        mWeekPager.setId(View.generateViewId());
        mWeekPager.setAdapter(new PageAdapter(false));
        mWeekPager.setVisibility(GONE);
        addView(mWeekPager, pageParams(1));
        mWeekBar = new WeekBar(context, mDelegate);
        addView(mWeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, mDelegate.weekBarHeight));
        mShownYear = mDelegate.selected.getYear();
        showSelected();
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMonthPageSelected(position);
            }
        });
        mWeekPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!mSilent) {
                    long first = mDelegate.weekFirstDay(position);
                    long today = CalendarUtil.today();
                    select(CalendarUtil.fromEpochDay(today >= first && today < first + 7 ? today : first), false);
                }
            }
        });
    }

    private LayoutParams pageParams(int rows) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mDelegate.itemHeight * rows);
        params.topMargin = mDelegate.weekBarHeight;
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                mDelegate.weekBarHeight + mDelegate.itemHeight * CalendarUtil.MONTH_ROWS, MeasureSpec.EXACTLY));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDelegate.dateSelectedListener = listener;
        // The listener hears the day already selected once the current work on this thread is done.
        post(new Runnable() {
            @Override
            public void run() {
                notifySelected(mDelegate.selected, false, false);
            }
        });
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mDelegate.yearChangeListener = listener;
    }

    public MyCalendar getSelectedCalendar() {
        return mDelegate.selected;
    }

    /**
     * 今天是几号
     */
    public int getCurDay() {
        return CalendarUtil.fromEpochDay(CalendarUtil.today()).getDay();
    }

    public void scrollToCurrent() {
        MyCalendar today = CalendarUtil.fromEpochDay(CalendarUtil.today());
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
    }

    /**
     * Selects the day and shows its month and week. The listener hears every call.
     *
     * @param month 1-12
     */
    public void scrollToCalendar(int year, int month, int day) {
        long epochDay = CalendarUtil.epochDay(year, month, day);
        if (mDelegate.inRange(epochDay)) {
            select(CalendarUtil.fromEpochDay(epochDay), false);
        } else {
            MyCalendar calendar = new MyCalendar(year, month, day);
            notifySelected(calendar, false, true);
        }
    }

    /**
     * Replaces the marked days.
     */
    public void setSchemeDate(java.util.List<MyCalendar> schemes) {
        mDelegate.schemes.clear();
        for (MyCalendar scheme : schemes) {
            mDelegate.schemes.put(scheme, scheme);
        }
        update();
    }

    /**
     * 重绘所有页面
     */
    public void update() {
        invalidatePages(mMonthPager);
        invalidatePages(mWeekPager);
        mWeekBar.invalidate();
    }

    /**
     * @param weekStart java.util.Calendar.SUNDAY ... SATURDAY
     */
    protected void setWeekStart(int weekStart) {
        if (mDelegate.weekStart == weekStart) {
            return;
        }
        mDelegate.weekStart = weekStart;
        mSilent = true;
        mMonthPager.getAdapter().notifyDataSetChanged();
        mWeekPager.getAdapter().notifyDataSetChanged();
        mSilent = false;
        showSelected();
        mWeekBar.invalidate();
    }

    void onCellClick(MyCalendar calendar) {
        select(calendar, true);
    }

    private void onMonthPageSelected(int position) {
        int year = CalendarViewDelegate.MIN_YEAR + position / 12;
        if (year != mShownYear) {
            mShownYear = year;
            if (mDelegate.yearChangeListener != null) {
                mDelegate.yearChangeListener.onYearChange(year);
            }
        }
        if (!mSilent) {
            // Paging to a month selects today when it is in that month, else the 1st.
            MyCalendar today = CalendarUtil.fromEpochDay(CalendarUtil.today());
            int month = position % 12 + 1;
            boolean thisMonth = today.getYear() == year && today.getMonth() == month;
            select(thisMonth ? today : new MyCalendar(year, month, 1), false);
        }
    }

    private void select(MyCalendar calendar, boolean isClick) {
        mDelegate.selected = CalendarUtil.fromEpochDay(CalendarUtil.epochDay(calendar));
        showSelected();
        update();
        notifySelected(mDelegate.selected, isClick, false);
    }

    /**
     * Turns both pagers to the selected day without selecting anything else.
     */
    private void showSelected() {
        mSilent = true;
        mMonthPager.setCurrentItem(mDelegate.monthPosition(mDelegate.selected), false);
        mWeekPager.setCurrentItem(mDelegate.weekPosition(mDelegate.selected), false);
        mSilent = false;
        setCollapse(mCollapse);
    }

    private void notifySelected(MyCalendar calendar, boolean isClick, boolean isScroll) {
        if (mDelegate.dateSelectedListener != null) {
            mDelegate.dateSelectedListener.onDateSelected(calendar, isClick, isScroll);
        }
    }

    private static void invalidatePages(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).invalidate();
        }
    }

    /**
     * Row of the selected day in its month page.
     */
    int selectedRow() {
        MyCalendar s = mDelegate.selected;
        return (CalendarUtil.leadingDays(s.getYear(), s.getMonth(), mDelegate.weekStart) + s.getDay() - 1) / 7;
    }

    /**
     * Height the month can fold away: all rows but one.
     */
    int maxCollapse() {
        return mDelegate.itemHeight * (CalendarUtil.MONTH_ROWS - 1);
    }

    /**
     * Folds the month by collapse pixels: rows above the selected one slide under the weekday bar
     * first, then the rows below are cut off. Fully folded, the week pager is shown instead.
     */
    void setCollapse(int collapse) {
        mCollapse = collapse;
        int lift = Math.min(collapse, selectedRow() * mDelegate.itemHeight);
        mMonthPager.setTranslationY(-lift);
        int height = mDelegate.itemHeight * CalendarUtil.MONTH_ROWS;
        mMonthPager.setClipBounds(new Rect(0, lift, Integer.MAX_VALUE, height - collapse + lift));
        boolean folded = collapse >= maxCollapse();
        mWeekPager.setVisibility(folded ? VISIBLE : GONE);
        mMonthPager.setVisibility(folded ? INVISIBLE : VISIBLE);
    }

    /**
     * Month pages (year and month from the position) or week pages (first day from the position).
     * Every page is made anew after notifyDataSetChanged, so a new week start redraws all.
     */
    private class PageAdapter extends PagerAdapter {

        private final boolean mMonth;

        PageAdapter(boolean month) {
            mMonth = month;
        }

        @Override
        public int getCount() {
            return mMonth ? mDelegate.monthCount() : mDelegate.weekCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            if (mMonth) {
                MonthView month = (MonthView) mDelegate.newPage(getContext(), mDelegate.monthViewClass);
                month.setup(mDelegate, CalendarViewDelegate.MIN_YEAR + position / 12, position % 12 + 1);
                page = month;
            } else {
                WeekView week = (WeekView) mDelegate.newPage(getContext(), mDelegate.weekViewClass);
                week.setup(mDelegate, mDelegate.weekFirstDay(position));
                page = week;
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
