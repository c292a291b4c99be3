/*
 * Lets the user edit a schedule's custom repeat rule and returns the edited Schedule to the caller
 * as the activity result. The rule lives in one ScheduleRepeatParam whose year, month, week and
 * day strings do double duty. The first non-empty field, checked in the order year, month, week,
 * day, fixes the frequency and holds the interval, while lower fields hold '|'-joined lists of
 * chosen months, days or weekdays, or a week-of-month position. Wheel, switch, row and grid
 * listeners write into that shared param and then call initData, which rebuilds the layout from it
 * and, on modify passes, stores it on the schedule and sets RESULT_OK. One RecyclerView is reused
 * for weekdays, days of month and months, with initData swapping its adapter and layout manager.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.Module.RepeatFastType;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.DaySelectAdapter;
import com.zalmevel.teams.app.cooperation.adapter.MonthSelectAdapter;
import com.zalmevel.teams.app.cooperation.adapter.RepeatSelectAdapter;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.custom.wheelview.WheelView;
import com.zalmevel.teams.app.cooperation.utils.AnimationUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import skin.support.content.res.SkinCompatResources;

/**
 * Uses the inherited mContext and setCustomTitle; the view fields below stay null until onCreate
 * binds them by id.
 */
public class RepeatCustomSetActivity extends SwipeBaseActivity {

    WheelView mWheelViewFrequency;
    TextView tv_frequency;
    WheelView mWheelViewEveryValue;
    WheelView mWheelViewEveryUnit;
    TextView tv_every;
    LinearLayout ll_every;
    RecyclerView rv_week_select;
    TextView tv_hint;

    RelativeLayout rl_month_as_date;
    RelativeLayout rl_month_as_week;
    ColorFilterImageView iv_select_date;
    ImageView iv_select_week;
    LinearLayout ll_week_of_month;
    WheelView mWheelViewWeekOfMonthValue;
    WheelView mWheelViewWeekOfMonthUnit;

    RelativeLayout rl_year_week_select;
    SkinSwitchCompat sb_year_week;

    /**
     * Set to the schedule's start time; supplies the weekday, day of month and month that are
     * preselected when the param gives none, and the day restored when the year switch is turned
     * off.
     */
    private Calendar mCalendar;
    private Schedule mSchedule;
    /**
     * The rule being edited; every listener mutates it in place, and initData reads it back to
     * choose the layout.
     */
    private ScheduleRepeatParam mRepeatParam;

    /**
     * Repeat interval on the every-value wheel, from 1 to 999; it is written into whichever of
     * year, month, week or day currently marks the frequency.
     */
    private int everyCount = 1;

    private LinearLayoutManager linearLayoutManager;
    private RepeatSelectAdapter weekSelectAdapter;

    private GridLayoutManager dayGridLayoutManager;
    private DaySelectAdapter daySelectAdapter;

    private GridLayoutManager monthGridLayoutManager;
    private MonthSelectAdapter monthSelectAdapter;

    /**
     * Backing lists for the three grid adapters; the click and drag handlers never deselect the
     * last selected item in a list.
     */
    private ArrayList<RepeatSelect> repeatWeekSelects;
    private ArrayList<RepeatSelect> repeatDaySelects;
    private ArrayList<RepeatSelect> repeatMonthSelects;

    /**
     * Single-entry unit label list for the unit wheel; initData clears and refills this same list
     * instead of passing the wheel a new one, then invalidates the wheel.
     */
    private ArrayList<String> units;

    /**
     * Drives drag-to-select on the day-of-month grid: rather than moving items, it toggles the
     * selection of the day whose holder it is queried for, using oldPosition to skip the position
     * it saw last.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reports the move as accepted without reordering repeatDaySelects, so the grid keeps
            // its order.
            return true;
        }

        /**
         * 不支持滑动
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        /**
         * 用来标记移动和滑动的方向，经过的日期会被切换选中状态
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //允许上下左右的拖动
            final int swipeFlags;
            Log.i("hehe", "getMovementFlags---" + viewHolder.getAdapterPosition() + "---" + oldPosition);

            // getAdapterPosition gives -1 when the holder has no position. The check skips that
            // case only.
            final int position = viewHolder.getAdapterPosition();
            if (position >= 0) {
                // oldPosition starts at 0, so a first query for position 0 (day 1) does not toggle
                // it, and repeated queries for the same holder toggle it only once.
                if (position != oldPosition) {
                    boolean isSelect = repeatDaySelects.get(position).isSelect();
                    int count = 0;
                    for (RepeatSelect repeat : repeatDaySelects) {
                        if (repeat.isSelect()) {
                            count++;
                        }
                    }
                    // Same rule as the click handlers: a selected day is cleared only while
                    // another day is also selected, and an unselected day is always set. With only
                    // day 5 selected, passing over day 5 leaves it selected. The param is not
                    // written here; the ACTION_UP handler on the RecyclerView calls initData,
                    // whose month branch rebuilds day from this list through updateDays.
                    if (count > 1 || !isSelect) {
                        repeatDaySelects.get(position).setSelect(!isSelect);
                        daySelectAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Stored even when it is -1, so the next valid position always differs from it and
            // gets toggled.
            oldPosition = position;
            swipeFlags = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return swipeFlags;
        }

        /**
         * 当Item交互结束时被回调
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.i("hehe", "clearView");

        }

    });
    /**
     * Adapter position last seen by getMovementFlags; defaults to 0.
     */
    private int oldPosition;

    /**
     * Starts the editor for a result under requestCode, passing the schedule as the parcelable
     * extra that getIntentData reads back; the result Intent uses the same key. finish applies the
     * same slide pair.
     */
    public static void launchForResult(Activity launcherActivity, int requestCode, Schedule schedule) {
        Intent intent = new Intent(launcherActivity, RepeatCustomSetActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        launcherActivity.startActivityForResult(intent, requestCode);
        launcherActivity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_repeat_custom_set);

        // Views are bound first because initialize reads and configures them.
        mWheelViewFrequency = (WheelView) findViewById(R.id.sch_wheel_view_frequency);
        tv_frequency = (TextView) findViewById(R.id.sch_tv_frequency);
        mWheelViewEveryValue = (WheelView) findViewById(R.id.sch_wheel_view_every_value);
        mWheelViewEveryUnit = (WheelView) findViewById(R.id.sch_wheel_view_every_unit);
        tv_every = (TextView) findViewById(R.id.sch_tv_every);
        ll_every = (LinearLayout) findViewById(R.id.sch_ll_every);
        rv_week_select = (RecyclerView) findViewById(R.id.sch_rv_week_select);
        tv_hint = (TextView) findViewById(R.id.sch_tv_hint);

        rl_month_as_date = (RelativeLayout) findViewById(R.id.sch_rl_month_as_date);
        rl_month_as_week = (RelativeLayout) findViewById(R.id.sch_rl_month_as_week);
        iv_select_date = (ColorFilterImageView) findViewById(R.id.sch_iv_select_date);
        iv_select_week = (ImageView) findViewById(R.id.sch_iv_select_week);
        ll_week_of_month = ((LinearLayout) findViewById(R.id.sch_ll_week_of_month));
        mWheelViewWeekOfMonthValue = (WheelView) findViewById(R.id.sch_wheel_view_week_of_month_value);
        mWheelViewWeekOfMonthUnit = (WheelView) findViewById(R.id.sch_wheel_view_week_of_month_unit);

        rl_year_week_select = (RelativeLayout) findViewById(R.id.sch_rl_year_week_select);
        sb_year_week = (SkinSwitchCompat) findViewById(R.id.sch_sb_year_week);


        // Order matters: getIntentData sets mSchedule before initialize reads its start time and
        // param, and initialize creates the adapters before bindEvents attaches listeners to them.
        getIntentData();
        initialize();
        bindEvents();
    }

    /**
     * The extra must be present; initialize dereferences mSchedule without a null check.
     */
    private void getIntentData() {
        mSchedule = getIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
    }

    private void initialize() {
        mContext = this;
        setCustomTitle(com.zalmevel.teams.app.cooperation.R.string.sch_title_date_time_set);
        mCalendar = Calendar.getInstance();
        // This calendar feeds every default below.
        mCalendar.setTimeInMillis(mSchedule.getStartTime());
        this.mRepeatParam = mSchedule.getRepeatParam();
        // A missing param, or one with neither the specific-time flag nor the every-time flag, is
        // replaced by a fresh one whose day is set to the start date's day of month.
        if (mRepeatParam == null || (!mRepeatParam.isSpecificTime() && !mRepeatParam.isEveryTime())) {
            mRepeatParam = new ScheduleRepeatParam();
            mRepeatParam.setDay("" + mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // Marks the param as an every-time rule in every case, including when it arrived as a
        // specific-time rule.
        mRepeatParam.setEveryTime(true);
        sb_year_week.applySkin();
        // Reads mSchedule.getRepeatParam(), not mRepeatParam, so when the param was replaced
        // above, the hint keeps showing the schedule's stored value until initData(true) stores
        // mRepeatParam on the schedule.
        updateTvHint();

        // These builders must run before initData: initWheelEvery creates units and sets
        // everyCount, and the three RecyclerView builders create the lists and adapters that
        // initData swaps in. Each builder also installs its own adapter, so the year grid stays
        // attached until initData chooses.
        initWheelFrequency();
        initWheelEvery();
        initWeekRecyclerView();
        initDayRecyclerView();
        initYearRecyclerView();
        initWheelWeekOfMonth();

        // false renders the loaded rule without storing it or setting a result, although the year
        // switch listener can still nest an initData(true) call from here.
        initData(false);
    }

    private void bindEvents() {

        // Each wheel asks an ancestor to stop intercepting touches so a scrolling container does
        // not take the gesture from it; the frequency wheel climbs two parents and the others
        // climb three. Returning false leaves the event to the wheel itself.
        mWheelViewFrequency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mWheelViewEveryUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mWheelViewEveryValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mWheelViewWeekOfMonthValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mWheelViewWeekOfMonthUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        tv_frequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frequency and every panels work as an accordion: opening or closing one
                // closes the other, and each header's text color shows whether its panel is open.
                if (mWheelViewFrequency.getVisibility() == View.GONE) {
                    AnimationUtil.with().bottomMoveToViewLocation(mWheelViewFrequency, 500);
                    tv_frequency.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_colorPrimary));
                } else {
                    mWheelViewFrequency.setVisibility(View.GONE);
                    tv_frequency.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                }
                if (ll_every.getVisibility() == View.VISIBLE) {
                    ll_every.setVisibility(View.GONE);
                    tv_every.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                }
            }
        });

        tv_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_every.getVisibility() == View.GONE) {
                    AnimationUtil.with().bottomMoveToViewLocation(ll_every, 500);
                    tv_every.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_colorPrimary));
                } else {
                    ll_every.setVisibility(View.GONE);
                    tv_every.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                }
                if (mWheelViewFrequency.getVisibility() == View.VISIBLE) {
                    mWheelViewFrequency.setVisibility(View.GONE);
                    tv_frequency.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                }
            }
        });

        mWheelViewFrequency.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // Indexes follow the mapping in initWheelFrequency: 0 day, 1 week, 2 month, 3
                // year. Higher fields are cleared so that initData's priority lands on the chosen
                // one, and the current interval moves into the new field.
                switch (selectedIndex) {
                    case 0:
                        mRepeatParam.setYear("");
                        mRepeatParam.setMonth("");
                        mRepeatParam.setWeek("");
                        mRepeatParam.setDay("" + everyCount);
                        break;
                    // Week mode also rewrites day from the weekday grid as '|'-joined numbers from
                    // getWeekFromString.
                    case 1:
                        mRepeatParam.setYear("");
                        mRepeatParam.setMonth("");
                        mRepeatParam.setWeek("" + everyCount);
                        updateWeekDays();
                        break;
                    // Month mode keeps week and day as they are, so initData's month branch picks
                    // either the date grid or the week-of-month wheels from whatever week still
                    // holds.
                    case 2:
                        mRepeatParam.setYear("");
                        mRepeatParam.setMonth("" + everyCount);
                        break;
                    // Year mode overwrites month with the selected months, so month no longer
                    // holds an interval; week and day are left for the week-of-month switch.
                    case 3:
                        mRepeatParam.setYear("" + everyCount);
                        updateMonthDays();
                        break;
                    default:
                        break;
                }
                initData(true);
            }
        });

        mWheelViewEveryValue.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // Wheel index 0 means interval 1 and index 998 means 999. The value goes to the
                // field that initData uses to pick the frequency, checked in the same priority
                // order.
                everyCount = selectedIndex + 1;
                if (!TextUtils.isEmpty(mRepeatParam.getYear())) {
                    mRepeatParam.setYear("" + everyCount);
                } else if (!TextUtils.isEmpty(mRepeatParam.getMonth())) {
                    mRepeatParam.setMonth("" + everyCount);
                } else if (!TextUtils.isEmpty(mRepeatParam.getWeek())) {
                    mRepeatParam.setWeek("" + everyCount);
                } else {
                    mRepeatParam.setDay("" + everyCount);
                }

                initData(true);
            }
        });
        weekSelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RepeatSelect select = repeatWeekSelects.get(position);
                // Clicking a selected weekday clears it only when another weekday is also
                // selected: with two selected, count is 2 and the click clears it; with one
                // selected, it stays.
                if (select.isSelect()) {
                    int count = 0;
                    for (RepeatSelect repeat : repeatWeekSelects) {
                        if (repeat.isSelect()) {
                            count++;
                        }
                    }
                    if (count > 1) {
                        select.setSelect(false);
                    }
                } else {
                    select.setSelect(true);
                }
                // day is rebuilt from the grid before the notify and initData calls, so both the
                // redraw and the published result see the new weekdays.
                updateWeekDays();
                weekSelectAdapter.notifyDataSetChanged();
                initData(true);
            }
        });
        daySelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RepeatSelect select = repeatDaySelects.get(position);
                if (select.isSelect()) {
                    int count = 0;
                    for (RepeatSelect repeat : repeatDaySelects) {
                        if (repeat.isSelect()) {
                            count++;
                        }
                    }
                    if (count > 1) {
                        select.setSelect(false);
                    }
                } else {
                    select.setSelect(true);
                }
                // updateDays also clears week, which keeps a monthly rule in date mode.
                updateDays();
                daySelectAdapter.notifyDataSetChanged();
                initData(true);
            }
        });
        monthSelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RepeatSelect select = repeatMonthSelects.get(position);
                if (select.isSelect()) {
                    int count = 0;
                    for (RepeatSelect repeat : repeatMonthSelects) {
                        if (repeat.isSelect()) {
                            count++;
                        }
                    }
                    if (count > 1) {
                        select.setSelect(false);
                    }
                } else {
                    select.setSelect(true);
                }
                // Rewrites month with the selected months, for example months 1 and 6 give "1|6".
                updateMonthDays();
                monthSelectAdapter.notifyDataSetChanged();
                initData(true);
            }
        });

        rv_week_select.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the grid closes both panels. ACTION_UP runs initData(true) only
                // while the day grid is attached, which stores selections made by dragging through
                // the ItemTouchHelper; clicks already call initData themselves. Returning false
                // lets the RecyclerView handle the event.
                mWheelViewFrequency.setVisibility(View.GONE);
                tv_frequency.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                ll_every.setVisibility(View.GONE);
                tv_every.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
                if (rv_week_select.getAdapter() instanceof DaySelectAdapter) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        initData(true);
                    }
                }
                return false;
            }
        });

        rl_month_as_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches a monthly rule to by-date: clearing week makes initData show the day
                // grid, and updateDays refills day from the grid because day may still hold a
                // weekday number.
                mRepeatParam.setWeek("");
                updateDays();
                initData(true);
            }
        });

        rl_month_as_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to week-of-month using the wheels' current positions: position 5 is the
                // last-one entry and is stored as -1, and other positions are stored as position +
                // 1. For example, positions 1 and 4 give week "2" and day "5".
                if (mWheelViewWeekOfMonthValue.getSelectedPosition() == 5) {
                    mRepeatParam.setWeek("-1");
                } else {
                    mRepeatParam.setWeek("" + (mWheelViewWeekOfMonthValue.getSelectedPosition() + 1));
                }
                mRepeatParam.setDay("" + (mWheelViewWeekOfMonthUnit.getSelectedPosition() + 1));
                initData(true);
            }
        });

        mWheelViewWeekOfMonthValue.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // Unlike the other handlers, this one maps index 5 to -1 only when its text also
                // equals the sch_str_last_one string; otherwise index 5 is stored as "6".
                if (selectedIndex == 5 && item.equals(getString(R.string.sch_str_last_one))) {
                    mRepeatParam.setWeek("-1");
                } else {
                    mRepeatParam.setWeek("" + (selectedIndex + 1));
                }

                // Reads the weekday wheel's current position so that week and day are always
                // written together.
                mRepeatParam.setDay("" + (mWheelViewWeekOfMonthUnit.getSelectedPosition() + 1));
                initData(true);
            }
        });

        mWheelViewWeekOfMonthUnit.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                if (mWheelViewWeekOfMonthValue.getSelectedPosition() == 5) {
                    mRepeatParam.setWeek("-1");
                } else {
                    mRepeatParam.setWeek("" + (mWheelViewWeekOfMonthValue.getSelectedPosition() + 1));
                }
                mRepeatParam.setDay("" + (selectedIndex + 1));
                initData(true);
            }
        });

        sb_year_week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When checked, shows the week-of-month panel and writes week and day from the
                // wheels; when unchecked, hides the panel, clears week and resets day to the start
                // date's day of month. initData calls setChecked, and because the listener fires
                // only on a state change, the nested initData(true) call does not recurse further.
                if (b) {
                    AnimationUtil.with().bottomMoveToViewLocation(ll_week_of_month, 500);
                    int i = mWheelViewWeekOfMonthValue.getSelectedPosition();
                    if (i == 5) {
                        mRepeatParam.setWeek("-1");
                    } else {
                        mRepeatParam.setWeek("" + (i + 1));
                    }
                    i = mWheelViewWeekOfMonthUnit.getSelectedPosition();
                    mRepeatParam.setDay("" + (i + 1));
                } else {
                    ll_week_of_month.setVisibility(View.GONE);
                    mRepeatParam.setWeek("");
                    mRepeatParam.setDay("" + mCalendar.get(Calendar.DAY_OF_MONTH));
                }
                initData(true);
            }
        });
    }

    private void updateTvHint() {
        tv_hint.setMaxLines(2);
        tv_hint.setEllipsize(TextUtils.TruncateAt.END);
        // The text comes from Utilty.getEveryRepeat on the schedule's stored param and is limited
        // to two lines with an end ellipsis.
        tv_hint.setText("安排将于" + Utilty.getEveryRepeat(mSchedule.getRepeatParam()) + "重复");
    }

    /**
     * Re-renders from mRepeatParam alone: the first non-empty field among year, month, week and
     * day picks the branch, which sets the header texts, the unit label, and which grid, adapter
     * and rows are shown. With modify true, it also stores the param on the schedule and sets
     * RESULT_OK with it. If no initData(true) call ever runs, the activity closes with
     * RESULT_CANCELED and no data.
     */
    private void initData(boolean modify) {
        if (!TextUtils.isEmpty(mRepeatParam.getYear())) {
            tv_frequency.setText(getString(R.string.sch_str_repeat_every_year));
            tv_every.setText(String.format(getString(R.string.sch_str_repeat_every_year_with_count), everyCount));
            units.clear();
            units.add("年");
            rv_week_select.setVisibility(View.VISIBLE);
            rv_week_select.setLayoutManager(monthGridLayoutManager);
            rv_week_select.setAdapter(monthSelectAdapter);
            tv_hint.setVisibility(View.VISIBLE);

            rl_month_as_date.setVisibility(View.GONE);
            rl_month_as_week.setVisibility(View.GONE);
            rl_year_week_select.setVisibility(View.VISIBLE);
            // In year mode, a non-empty week means week-of-month. setChecked may fire the switch
            // listener, which nests an initData(true) call.
            if (!TextUtils.isEmpty(mRepeatParam.getWeek())) {
                sb_year_week.setChecked(true);
                updateWheelWeekOfMonth();
            } else {
                sb_year_week.setChecked(false);
                ll_week_of_month.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(mRepeatParam.getMonth())) {
            tv_frequency.setText(getString(R.string.sch_str_repeat_every_month));
            tv_every.setText(String.format(getString(R.string.sch_str_repeat_every_month_with_count), everyCount));
            units.clear();
            units.add("个月");
            tv_hint.setVisibility(View.VISIBLE);

            rl_month_as_date.setVisibility(View.VISIBLE);
            rl_month_as_week.setVisibility(View.VISIBLE);
            rl_year_week_select.setVisibility(View.GONE);
            // In month mode, a non-empty week means week-of-month; the tick images show which of
            // the two rows is active.
            if (!TextUtils.isEmpty(mRepeatParam.getWeek())) {
                iv_select_week.setVisibility(View.VISIBLE);
                iv_select_date.setVisibility(View.GONE);
                rv_week_select.setVisibility(View.GONE);
                updateWheelWeekOfMonth();
            } else {
                iv_select_week.setVisibility(View.GONE);
                iv_select_date.setVisibility(View.VISIBLE);
                rv_week_select.setVisibility(View.VISIBLE);
                // updateDays refreshes day from the grid and clears week before the day grid is
                // attached.
                updateDays();
                rv_week_select.setLayoutManager(dayGridLayoutManager);
                rv_week_select.setAdapter(daySelectAdapter);
                ll_week_of_month.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(mRepeatParam.getWeek())) {
            tv_frequency.setText(getString(R.string.sch_str_repeat_every_week));
            tv_every.setText(String.format(getString(R.string.sch_str_repeat_every_week_with_count), everyCount));
            units.clear();
            units.add("周");
            rv_week_select.setVisibility(View.VISIBLE);
            rv_week_select.setLayoutManager(linearLayoutManager);
            rv_week_select.setAdapter(weekSelectAdapter);
            tv_hint.setVisibility(View.VISIBLE);

            rl_month_as_date.setVisibility(View.GONE);
            rl_month_as_week.setVisibility(View.GONE);
            rl_year_week_select.setVisibility(View.GONE);
        } else {
            tv_frequency.setText(getString(R.string.sch_str_repeat_every_day));
            tv_every.setText(String.format(getString(R.string.sch_str_repeat_every_day_with_count), everyCount));
            units.clear();
            units.add("天");

            rv_week_select.setVisibility(View.GONE);
            tv_hint.setVisibility(View.GONE);

            rl_month_as_date.setVisibility(View.GONE);
            rl_month_as_week.setVisibility(View.GONE);
            rl_year_week_select.setVisibility(View.GONE);
        }
        // The unit list was edited in place above; invalidate asks the wheel to redraw.
        mWheelViewEveryUnit.invalidate();
        // The repeat type is set to custom on every pass, including initData(false), but only
        // modify passes put the schedule into a result.
        mSchedule.setRepeat(RepeatFastType.custom.name());
        if (modify) {
            mSchedule.setRepeatParam(mRepeatParam);
            Intent data = new Intent();
            data.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
            setResult(RESULT_OK, data);
        }
        // Runs after the store so that on modify passes the hint reflects the new param.
        updateTvHint();
    }

    private void initWheelFrequency() {
        // Maps the current frequency to the wheel index that the frequency listener's switch reads
        // back.
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(mRepeatParam.getYear())) {
            selectedIndex = 3;
        } else if (!TextUtils.isEmpty(mRepeatParam.getMonth())) {
            selectedIndex = 2;
        } else if (!TextUtils.isEmpty(mRepeatParam.getWeek())) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        mWheelViewFrequency.setItems(Arrays.asList(getResources().getStringArray(R.array.sch_repeat_frequency)), selectedIndex);
    }

    private void initWheelEvery() {
        // Takes the interval from the first element of the first non-null parsed field, in the
        // order year, month, week, day. A non-numeric value keeps the previous everyCount, which
        // is 1 by default.
        String[] years = Utilty.getDateMore(mRepeatParam.getYear());
        String[] months = Utilty.getDateMore(mRepeatParam.getMonth());
        String[] weeks = Utilty.getDateMore(mRepeatParam.getWeek());
        String[] days = Utilty.getDateMore(mRepeatParam.getDay());
        try {
            if (years != null) {
                everyCount = Integer.parseInt(years[0]);
            } else if (months != null) {
                everyCount = Integer.parseInt(months[0]);
            } else if (weeks != null) {
                everyCount = Integer.parseInt(weeks[0]);
            } else if (days != null) {
                everyCount = Integer.parseInt(days[0]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        ArrayList<String> datas = new ArrayList<String>();
        // Items "1" to "999"; position everyCount - 1 selects the current interval, so the
        // interval must lie between 1 and 999 to match an item.
        for (int i = 1; i < 1000; i++) {
            datas.add("" + i);
        }
        mWheelViewEveryValue.setItems(datas, everyCount - 1);
        // Created here, before initData first runs; initData clears and refills it, so the day
        // label is only the initial entry.
        units = new ArrayList<String>();
        units.add("天");
        mWheelViewEveryUnit.setItems(units, 0);
    }

    private void initWheelWeekOfMonth() {
        ArrayList<String> values = new ArrayList<String>();
        // The ordinal wheel has six items: positions 0 to 4 for the first to the fifth, and
        // position 5 for the last one, which the handlers store as -1. The weekday wheel has seven
        // items. Both wheels start at position 0.
        for (int i = 1; i < 6; i++) {
            values.add("第" + Utilty.getDayofWeekToString(i) + "个");
        }
        values.add("最后一个");
        mWheelViewWeekOfMonthValue.setItems(values, 0);

        values = new ArrayList<String>();
        for (int i = 1; i < 8; i++) {
            values.add("星期" + Utilty.getDayofWeekToString(i));
        }
        mWheelViewWeekOfMonthUnit.setItems(values, 0);
    }

    private void updateWheelWeekOfMonth() {
        // Inverse of the week-of-month handlers: week "-1" maps to position 5, week n to n - 1,
        // and day n to n - 1. For example, week "2" and day "3" select positions 1 and 2. A
        // non-numeric field leaves that wheel where it was.
        AnimationUtil.with().bottomMoveToViewLocation(ll_week_of_month, 500);

        String[] weeks = Utilty.getDateMore(mRepeatParam.getWeek());
        try {
            if (weeks != null) {
                if (weeks[0].equals("-1")) {
                    mWheelViewWeekOfMonthValue.setInitPosition(5);
                } else {
                    mWheelViewWeekOfMonthValue.setInitPosition(Integer.parseInt(weeks[0]) - 1);
                }
                mWheelViewWeekOfMonthValue.reset();
                mWheelViewWeekOfMonthValue.invalidate();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String[] days = Utilty.getDateMore(mRepeatParam.getDay());
        try {
            if (days != null) {
                mWheelViewWeekOfMonthUnit.setInitPosition(Integer.parseInt(days[0]) - 1);
                mWheelViewWeekOfMonthUnit.reset();
                mWheelViewWeekOfMonthUnit.invalidate();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initWeekRecyclerView() {
        String[] days;
        repeatWeekSelects = new ArrayList<RepeatSelect>();
        for (int i = 1; i < 8; i++) {
            RepeatSelect select = new RepeatSelect();
            select.setTitle("星期" + Utilty.getDayofWeekToString(i));
            // Weekdays 1 to 7 are preselected from day whenever week is non-null, which includes
            // an empty week string; otherwise the start date's weekday from
            // Utilty.getDayofWeekToInt is preselected. Numbers in day outside 1 to 7 match no
            // item.
            if (mRepeatParam.getWeek() != null) {
                days = Utilty.getDateMore(mRepeatParam.getDay());
                if (days != null) {
                    for (String data : days) {
                        try {
                            if (Integer.parseInt(data) == i) {
                                select.setSelect(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (i == Utilty.getDayofWeekToInt(mCalendar)) {
                    select.setSelect(true);
                }
            }
            repeatWeekSelects.add(select);
        }
        weekSelectAdapter = new RepeatSelectAdapter(repeatWeekSelects);

        linearLayoutManager = new LinearLayoutManager(mContext);
        rv_week_select.setLayoutManager(linearLayoutManager);
        rv_week_select.setAdapter(weekSelectAdapter);
    }

    private void initDayRecyclerView() {
        String[] days;
        repeatDaySelects = new ArrayList<RepeatSelect>();
        for (int i = 1; i < 32; i++) {
            RepeatSelect select = new RepeatSelect();
            select.setTitle("" + i);
            // Days 1 to 31 are titled by number so that updateDays can join titles directly. When
            // month is non-null, every number in day is marked; otherwise the start date's day of
            // month is marked.
            if (mRepeatParam.getMonth() != null) {
                days = Utilty.getDateMore(mRepeatParam.getDay());
                if (days != null) {
                    for (String data : days) {
                        try {
                            if (Integer.parseInt(data) == i) {
                                select.setSelect(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (i == mCalendar.get(Calendar.DAY_OF_MONTH)) {
                    select.setSelect(true);
                }
            }
            repeatDaySelects.add(select);
        }
        daySelectAdapter = new DaySelectAdapter(repeatDaySelects);
        // The drag-select helper is attached to the shared RecyclerView, so it stays attached
        // whichever adapter initData installs later.
        helper.attachToRecyclerView(rv_week_select);
        // Seven columns give week-length rows of days.
        dayGridLayoutManager = new GridLayoutManager(mContext, 7);
        dayGridLayoutManager.setAutoMeasureEnabled(true);
        rv_week_select.setLayoutManager(dayGridLayoutManager);
        rv_week_select.setAdapter(daySelectAdapter);
    }

    private void initYearRecyclerView() {
        String[] months;
        repeatMonthSelects = new ArrayList<RepeatSelect>();
        for (int i = 1; i < 13; i++) {
            RepeatSelect select = new RepeatSelect();
            select.setTitle(i + "月");
            // Months 1 to 12 carry a one-character month suffix, which updateMonthDays strips.
            // When year is non-null, month is parsed as the list of selected months; otherwise the
            // start month is preselected, shifting Calendar.MONTH's 0-based value by one.
            if (mRepeatParam.getYear() != null) {
                months = Utilty.getDateMore(mRepeatParam.getMonth());
                if (months != null) {
                    for (String data : months) {
                        try {
                            if (Integer.parseInt(data) == i) {
                                select.setSelect(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (i == mCalendar.get(Calendar.MONTH) + 1) {
                    select.setSelect(true);
                }
            }
            repeatMonthSelects.add(select);
        }
        monthSelectAdapter = new MonthSelectAdapter(repeatMonthSelects);
        // Four columns lay the twelve months out in three rows.
        monthGridLayoutManager = new GridLayoutManager(mContext, 4);
        monthGridLayoutManager.setAutoMeasureEnabled(true);
        rv_week_select.setLayoutManager(monthGridLayoutManager);
        rv_week_select.setAdapter(monthSelectAdapter);

    }

    private void updateWeekDays() {
        // Joins the weekday numbers of the selected items with '|', converting titles back to
        // numbers through Utilty.getWeekFromString.
        ArrayList<String> days = new ArrayList<String>();
        for (RepeatSelect select : repeatWeekSelects) {
            if (select.isSelect()) {
                days.add("" + Utilty.getWeekFromString(select.getTitle()));
            }
        }
        mRepeatParam.setDay(TextUtils.join("|", days));
    }

    private void updateDays() {
        // Joins the selected day titles, for example days 1 and 15 give "1|15", and clears week,
        // so calling it always leaves a monthly rule in date mode.
        ArrayList<String> days = new ArrayList<String>();
        for (RepeatSelect select : repeatDaySelects) {
            if (select.isSelect()) {
                days.add(select.getTitle());
            }
        }
        mRepeatParam.setWeek("");
        mRepeatParam.setDay(TextUtils.join("|", days));
    }

    private void updateMonthDays() {
        // Drops the last character of each selected title, which is the month suffix, and joins
        // the numbers, for example months 3 and 12 give "3|12".
        ArrayList<String> months = new ArrayList<String>();
        for (RepeatSelect select : repeatMonthSelects) {
            if (select.isSelect()) {
                months.add(select.getTitle().substring(0, select.getTitle().length() - 1));
            }
        }
        mRepeatParam.setMonth(TextUtils.join("|", months));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item acts like back, and the call still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The slide pair runs after finishing, so exits through finish, such as back, use the same
        // animation as the launch.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

}
