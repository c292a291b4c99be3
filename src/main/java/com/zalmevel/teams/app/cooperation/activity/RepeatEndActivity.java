/*
 * Lets the user choose either no end or an end date for a repeating schedule, and returns the
 * choice to the caller as a millisecond time where 0 means no end. The caller's value arrives in
 * the intent, and the year, month and day wheels all edit one shared Calendar. Every change,
 * including switching between the two rows, calls setResultEnd at once, so the result is already
 * set when the screen closes. The day wheel is rebuilt from DateSelectUtils.getLastDay whenever
 * the year or month changes.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.custom.wheelview.WheelView;
import com.zalmevel.teams.app.cooperation.utils.DateSelectUtils;

import java.util.ArrayList;
import java.util.Calendar;

/***
 * 结束重复 选择
 */
public class RepeatEndActivity extends SwipeBaseActivity {
	LinearLayout ll_select_date;
	WheelView mWVDateYear;
	WheelView mWVDateMonth;
	WheelView mWVDateDay;
	RelativeLayout rl_no_end;
	RelativeLayout rl_end_date;
	ColorFilterImageView iv_no_end;
	ImageView iv_end_date;
	/**
	 * Holds the date being edited. Its time of day comes from the incoming value, or from the
	 * current moment when none was given, and wheel changes never alter it.
	 */
	private Calendar calendar;
	private int currentYear;
	/**
	 * 1-based month, while Calendar.MONTH and the month wheel index are 0-based; for example wheel
	 * index 1 gives currentMonth 2.
	 */
	private int currentMonth;
	private int currentDay;

	private ArrayList<String> days;
	/**
	 * 0 means no end date; any other value is the millisecond time handed back to the caller.
	 */
	private long endRepeatTime;

	/**
	 * 启动页面
	 * @param activity
	 * @param requestCode
	 * @param endRepeatTime
	 */
	public static void launchForResult(Activity activity, int requestCode , long endRepeatTime) {
		Intent intent = new Intent(activity, RepeatEndActivity.class);
		intent.putExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", endRepeatTime);
		activity.startActivityForResult(intent,requestCode);
		activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
	}
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.sch_activity_repeat_end);
		ll_select_date = (LinearLayout) findViewById(R.id.sch_ll_select_date);
		mWVDateYear = (WheelView)findViewById(R.id.sch_wheel_view_date_year);
		mWVDateMonth = (WheelView)findViewById(R.id.sch_wheel_view_date_month);
		mWVDateDay = (WheelView)findViewById(R.id.sch_wheel_view_date_day);
		rl_no_end = (RelativeLayout) findViewById(R.id.sch_rl_no_end);
		rl_end_date = (RelativeLayout) findViewById(R.id.sch_rl_end_date);
		iv_no_end = (ColorFilterImageView)findViewById(R.id.sch_iv_no_end);
		iv_end_date = (ImageView) findViewById(R.id.sch_iv_end_date);
		getIntentData();
		initialize();
		bindEvents();
	}

	private void getIntentData() {
		// A missing extra gives 0, which opens the screen in no-end mode.
		endRepeatTime = getIntent().getLongExtra("EXTRA_SCHEDULE_REPEAT_END_TIME",0);
	}
	private void initialize() {

		setCustomTitle(R.string.sch_title_end_repeat);
		calendar = Calendar.getInstance();
		ArrayList<String> years = new ArrayList<String>();
		// Years run from 1900 to 2300, so a year's wheel index is year - 1900; for example 2024 is
		// index 124.
		for (int i = 1900; i < 2301; i++) {
			years.add(i+"\u5e74");
		}
		if(endRepeatTime!=0){
			iv_no_end.setVisibility(View.GONE);
			iv_end_date.setVisibility(View.VISIBLE);
			ll_select_date.setVisibility(View.VISIBLE);
			calendar.setTimeInMillis(endRepeatTime);
		}
		else{
			// With no end time the calendar stays at now, so the hidden wheels still start on
			// today's date.
			iv_no_end.setVisibility(View.VISIBLE);
			iv_end_date.setVisibility(View.GONE);
			ll_select_date.setVisibility(View.GONE);
		}
		mWVDateYear.setItems(years, calendar.get(Calendar.YEAR) - 1900);
		currentYear = calendar.get(Calendar.YEAR);


		ArrayList<String> months = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			months.add(i+"\u6708");
		}

		currentMonth = calendar.get(Calendar.MONTH) + 1;
		mWVDateMonth.setItems(months, calendar.get(Calendar.MONTH));
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Must come after currentDay is set, because initDaySelect selects index currentDay - 1.
		initDaySelect(currentYear, currentMonth);
	}

	private void initDaySelect(int year,int month) {
		days = new ArrayList<String>();
		// getLastDay takes the 1-based month, and the loop adds one label per day, so a return of
		// 30 gives entries at indexes 0 to 29.
		for (int j = 1; j <= DateSelectUtils.getLastDay(year, month); j++) {
			days.add(j+"\u65e5");
		}
		mWVDateDay.setItems(days, currentDay - 1);
	}

	private void bindEvents() {
		mWVDateYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int selectedIndex, String item) {
				currentYear = selectedIndex + 1900;
				// The list is refilled in place, and the wheel only gets it again through setItems
				// when the old day no longer fits. Example: day 31, with a new length of 30,
				// clamps currentDay to 30 and selects index 29.
				days.clear();
				for (int j = 1; j <= DateSelectUtils.getLastDay(currentYear,currentMonth); j++) {
					days.add(j+"\u65e5");
				}
				if (currentDay > days.size()) {
					currentDay = days.size();
					mWVDateDay.setItems(days, currentDay - 1);
				}
				// Only the year changes; month and time of day are kept from the calendar, and the
				// day is kept unless the new month is shorter.
				calendar.set(Calendar.YEAR,currentYear);
				calendar.set(Calendar.DAY_OF_MONTH,currentDay);
				endRepeatTime = calendar.getTimeInMillis();
				setResultEnd();
			}
		});

		mWVDateMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int selectedIndex, String item) {
				currentMonth = selectedIndex + 1;
				days.clear();
				for (int j = 1; j <= DateSelectUtils.getLastDay(currentYear,currentMonth); j++) {
					days.add(j+"\u65e5");
				}
				if (currentDay > days.size()) {
					currentDay = days.size();
					mWVDateDay.setItems(days, currentDay - 1);
				}
				// Month and day are both set before getTimeInMillis, so the clamped day applies
				// with the new month. Reading the time in between could roll a date such as the
				// 31st of a 30-day month into the next month.
				calendar.set(Calendar.MONTH,currentMonth-1);
				calendar.set(Calendar.DAY_OF_MONTH,currentDay);
				endRepeatTime = calendar.getTimeInMillis();
				setResultEnd();
			}
		});

		mWVDateDay.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int selectedIndex, String item) {
				// The wheel index is 0-based, so index 0 is day 1.
				currentDay = selectedIndex + 1;
				calendar.set(Calendar.DAY_OF_MONTH,currentDay);
				endRepeatTime = calendar.getTimeInMillis();
				setResultEnd();
			}
		});
		rl_no_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_no_end.setVisibility(View.VISIBLE);
				iv_end_date.setVisibility(View.GONE);
				ll_select_date.setVisibility(View.GONE);
				// The calendar keeps its date, so picking the end-date row again restores the last
				// wheel selection.
				endRepeatTime = 0;
				setResultEnd();
			}
		});
		rl_end_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_no_end.setVisibility(View.GONE);
				iv_end_date.setVisibility(View.VISIBLE);
				ll_select_date.setVisibility(View.VISIBLE);
				// Takes whatever the calendar holds: the incoming time, the last wheel selection,
				// or the current moment if neither was set.
				endRepeatTime = calendar.getTimeInMillis();
				setResultEnd();
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
	}
	/**
	 * Called after every change, with RESULT_OK even for no end, so the result always matches the
	 * screen.
	 */
	private void setResultEnd(){
		Intent intent = new Intent();
		intent.putExtra("EXTRA_SCHEDULE_REPEAT_END_TIME",endRepeatTime);
		setResult(Activity.RESULT_OK,intent);
	}
}
