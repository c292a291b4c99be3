/*
 * Lets the user set default reminder options for schedules and saves each one to shared
 * preferences as soon as it is confirmed. The options are an on/off switch, two list choices and a
 * time of day. init reads the stored values, fills the labels and attaches one click handler per
 * row. The two list dialogs save both the chosen index and an advance in seconds derived from it.
 * The time picker saves its confirmed string, which init later parses back into hour and minute,
 * and closing the screen starts AllDayScheduleService.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CustomDateSelectUtils;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.service.AllDayScheduleService;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;

import java.util.Calendar;

/***
 * 提醒默认时间设置
 */
public class RemindTimeSetActivity extends SwipeBaseActivity {
	RelativeLayout mAllDayRelativelayout;
	RelativeLayout mNotAllDayRelativelayout;
	RelativeLayout mSetTimeRelativelayout;
	TextView mAllDayTextView;
	TextView mNotAllDayTextView;
	TextView mSetTimeTextView;
	SkinSwitchCompat sb_ontime_setting;
	/**
	 * Mirrors the switch: read in init with default true when nothing is stored, and rewritten on
	 * every toggle.
	 */
	private boolean onTimeSetting;
	TextView tv_ontime_value;
	/**
	 * These initializers, 2 here and 1 below, are always replaced in init by stored values, whose
	 * defaults are 2 and 4.
	 */
	private int mSelectAllDayIndex = 2;
	private int mSelectNotAllDayIndex = 1;
	/**
	 * Set only when a dialog is confirmed and never read back from preferences here, so each
	 * launch starts at 0 until the user confirms a choice.
	 */
	private long mAllDayAheadSecond;
	private long mNotAllDayAheadSecond;
	private String[] select_type_all_day;
	private String[] select_type_not_all_day;
	/**
	 * Today's date at the stored hour and minute, in milliseconds, passed to the time picker;
	 * stays 0 when the stored string is empty.
	 */
	private long mInitTime;//初始化时间参数


	/**
	 * Uses the same slide animation pair that finish() plays when the screen closes.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, RemindTimeSetActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(
				R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.sch_remind_time_setting);
		mAllDayRelativelayout = (RelativeLayout)findViewById(R.id.sch_all_day_relativelayout);
		mNotAllDayRelativelayout = (RelativeLayout)findViewById(R.id.sch_not_all_day_relativelayout);
		mSetTimeRelativelayout = (RelativeLayout)findViewById(R.id.sch_set_time_relativelayout);
		mSetTimeTextView = (TextView)findViewById(R.id.sch_remind_time_set_value);
		mAllDayTextView = (TextView)findViewById(R.id.sch_all_day_textview);
		mNotAllDayTextView = (TextView)findViewById(R.id.sch_not_all_day_textview);
		tv_ontime_value = (TextView)findViewById(R.id.sch_tv_ontime_setting_status);
		sb_ontime_setting = (SkinSwitchCompat)findViewById(R.id.sch_tv_ontime_setting_switch);
		setCustomTitle(R.string.sch_default_remind_time_set_title);
		// Must run after every findViewById above, since init writes to all of these views.
		init();
	}

	private void init() {
		onTimeSetting = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_NOT_ALLDAY_ONTIME_SETTING", true);
		if(onTimeSetting){
			tv_ontime_value.setText(getString(R.string.sch_str_open));
		}else{
			tv_ontime_value.setText(getString(R.string.sch_str_close));
		}
		// Each toggle is saved at once, so this setting has no confirm or cancel step.
		sb_ontime_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onTimeSetting = isChecked;
				SharedPreferencesUtil.saveData(mContext, "EXTRA_NOT_ALLDAY_ONTIME_SETTING", isChecked);
				if(onTimeSetting){
					tv_ontime_value.setText(getString(R.string.sch_str_open));
				}else{
					tv_ontime_value.setText(getString(R.string.sch_str_close));
				}
			}
		});
		sb_ontime_setting.setCheckedNoEvent(onTimeSetting);
		Calendar mCalendar = Calendar.getInstance();
		// The stored value must have the form hour:minute, for example "8:30", which splits into
		// hour 8 and minute 30. A value without a colon, or with parts that are not numbers, makes
		// the parse throw. Date, seconds and milliseconds stay those of the current moment.
		String mSetTime =  SharedPreferencesUtil.getString(mContext,"DEFAULT_ALL_DAY_AHEAD_TIME" ,getResources().getString(R.string.sch_all_day_default_time_str));
		if(!TextUtils.isEmpty(mSetTime)){
			int hour = Integer.parseInt(mSetTime.split(":")[0]);
			int min = Integer.parseInt(mSetTime.split(":")[1]);
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, min);
			mInitTime = mCalendar.getTimeInMillis();
		}
		mSetTimeTextView.setText(mSetTime);
		mSelectAllDayIndex =  SharedPreferencesUtil.getInt(mContext, "DEFAULT_ALL_DAY_INDEX", 2);
		mSelectNotAllDayIndex =  SharedPreferencesUtil.getInt(mContext, "DEFAULT_NOT_ALL_DAY_INDEX", 4);
		select_type_all_day = getResources().getStringArray(R.array.sch_default_remind_time_all_day);
		select_type_not_all_day = getResources().getStringArray(R.array.sch_default_remind_time_not_all_day);
		// A stored index outside the array's range leaves the label as laid out instead of
		// throwing.
		if(mSelectAllDayIndex>=0 && mSelectAllDayIndex<select_type_all_day.length)
			mAllDayTextView.setText(select_type_all_day[mSelectAllDayIndex]);
		if(mSelectNotAllDayIndex>=0 && mSelectNotAllDayIndex<select_type_not_all_day.length)
			mNotAllDayTextView.setText(select_type_not_all_day[mSelectNotAllDayIndex]);

		mAllDayRelativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RemindTimeSetActivity.this,R.style.sch_customAlertDialog);
				builder.setTitle(R.string.sch_remind_time_select_default_time);

				// Tapping an item only records a pending index. OK copies it into the field, while
				// Cancel leaves the field and preferences at the last confirmed value.
				final int[] pending = {mSelectAllDayIndex};
				// pending is a one-element array because the anonymous listeners can only capture
				// final locals; the choice listener and the OK listener share its single slot.
				builder.setSingleChoiceItems(select_type_all_day, mSelectAllDayIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pending[0] = which;
					}
				});
				builder.setPositiveButton(getResourcesString(R.string.sch_ok), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectAllDayIndex = pending[0];
						if(mSelectAllDayIndex>=0 && mSelectAllDayIndex<select_type_all_day.length)
							mAllDayTextView.setText(select_type_all_day[mSelectAllDayIndex]);
						// Maps the index to seconds: 0 gives -1, 1 gives 0, 2 gives 86400 (one
						// day), 3 gives 172800 and 4 gives 604800 (seven days). Any other index
						// leaves the field unchanged. The same index picks the label above, so
						// reordering the string array changes what each entry saves.
						switch (mSelectAllDayIndex) {
						case 0:
							mAllDayAheadSecond = -1;
							break;
						case 1:
							mAllDayAheadSecond = 0;
							break;
						case 2:
							mAllDayAheadSecond = 24*60*60;
							break;
						case 3:
							mAllDayAheadSecond = 2*24*60*60;
							break;
						case 4:
							mAllDayAheadSecond = 7*24*60*60;
							break;
						}
						// Both keys are written on each confirm; init restores the selection from
						// the index key only.
						SharedPreferencesUtil.saveData(mContext, "DEFAULT_ALL_DAY_INDEX", mSelectAllDayIndex);
						SharedPreferencesUtil.saveData(mContext, "DEFAULT_ALL_DAY_AHEAD", mAllDayAheadSecond);
					}
				});
				builder.setNegativeButton(getResourcesString(R.string.sch_cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		mNotAllDayRelativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RemindTimeSetActivity.this,R.style.sch_customAlertDialog);
				builder.setTitle(R.string.sch_remind_time_select_default_time);

				// Same behaviour as the all-day dialog: the tapped index stays pending, and only OK
				// applies and saves it.
				final int[] pending = {mSelectNotAllDayIndex};
				builder.setSingleChoiceItems(select_type_not_all_day, mSelectNotAllDayIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pending[0] = which;
					}
				});
				builder.setPositiveButton(getResourcesString(R.string.sch_ok), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectNotAllDayIndex = pending[0];

						if(mSelectNotAllDayIndex>=0 && mSelectNotAllDayIndex<select_type_not_all_day.length)
							mNotAllDayTextView.setText(select_type_not_all_day[mSelectNotAllDayIndex]);

						// Ten cases: 0 and 1 give -1 and 0 as in the all-day dialog, 2 gives 300
						// (five minutes), 3 gives 900, 4 gives 1800, 5 gives 3600, 6 gives 7200, 7
						// gives 86400, 8 gives 172800 and 9 gives 604800. The stored default index
						// 4 therefore corresponds to 1800 seconds.
						switch (mSelectNotAllDayIndex) {
						case 0:
							mNotAllDayAheadSecond = -1;
							break;
						case 1:
							mNotAllDayAheadSecond = 0;
							break;
						case 2:
							mNotAllDayAheadSecond = 5*60;
							break;
						case 3:
							mNotAllDayAheadSecond = 15*60;
							break;
						case 4:
							mNotAllDayAheadSecond = 30*60;
							break;
						case 5:
							mNotAllDayAheadSecond = 60*60;
							break;
						case 6:
							mNotAllDayAheadSecond = 2*60*60;
							break;
						case 7:
							mNotAllDayAheadSecond = 1*24*60*60;
							break;
						case 8:
							mNotAllDayAheadSecond = 2*24*60*60;
							break;
						case 9:
							mNotAllDayAheadSecond = 7*24*60*60;
							break;
						}
						SharedPreferencesUtil.saveData(mContext, "DEFAULT_NOT_ALL_DAY_INDEX", mSelectNotAllDayIndex);
						SharedPreferencesUtil.saveData(mContext, "DEFAULT_NOT_ALL_DAY_AHEAD", mNotAllDayAheadSecond);
					}
				});
				builder.setNegativeButton(getResourcesString(R.string.sch_cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		mSetTimeRelativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is given mInitTime, and the callback updates it, so a second opening
				// starts from the last confirmed time.
				CustomDateSelectUtils.getInstance(RemindTimeSetActivity.this).showTimeSelect(mInitTime,new CustomDateSelectUtils.OnConfirmCallBack() {
					
					@Override
					public void onConfirm(long dateTime, String dateStr) {
						mInitTime = dateTime;
						mSetTimeTextView.setText(dateStr);
						// dateStr is saved under the key that init splits on ':', so the picker's
						// string must keep the hour:minute form or the next launch fails to parse
						// it.
						SharedPreferencesUtil.saveData(mContext,"DEFAULT_ALL_DAY_AHEAD_TIME",dateStr );
					}
				});
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button is handled like the back key; super's result is still returned for
		// every item.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() each time the screen closes. By then every confirmed value is
		// already in preferences, because each handler saves on confirm.
		startService(new Intent(this,AllDayScheduleService.class));
		overridePendingTransition(
				R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
	};

}
