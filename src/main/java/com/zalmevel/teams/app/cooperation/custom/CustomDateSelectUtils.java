/*
 * Shows Android alert dialogs that let the user pick a date and time, or a time only, and reports
 * the choice through OnConfirmCallBack as milliseconds plus a formatted string. getInstance binds
 * a context. showAllDate builds a DateTimePickerDialog whose date and time pickers share one
 * layout and are swapped by tapping the date or time label, while showTimeSelect builds a
 * TimePickerDialog with a single time picker. Each dialog class recomputes mSelectedTime and
 * mSelectedStr on every picker change and once during setup, so pressing OK without touching
 * anything still reports the preset value. Cancel, or a tap outside, closes the dialog without
 * calling back.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 类说明:时间、日期选择
 */
public class CustomDateSelectUtils
{
    /** 上下文 */
    private Context         mContext = null;

    /**
     * 获取实例
     * 
     * @param context
     *            上下文
     * @return 选择工具实例
     */
    public static CustomDateSelectUtils getInstance (Context context)
    {
        // Stores the context in the new instance, so each instance keeps its own context.
        CustomDateSelectUtils utils = new CustomDateSelectUtils();
        utils.mContext = context;
        return utils;
    }

    /**
     * 回调接口
     */
    public interface OnConfirmCallBack
    {
        /**
         * 回调方法
         * 
         * @param timeInMillis
         *            毫秒数
         * @param time
         *            格式为HH:mm yyy-MM-dd或HH:mm的字符串
         */
        public void onConfirm (long timeInMillis, String time);
    }

    /**
     * 显示时间日期(同一个控件,通过点击切换) 
     * 
     * @param defeaultTime
     *            默认时间,若不需要默认时间,传入小于0的数
     * @param onConfirmCallBack
     *            选择后回调函数
     * @param isSelectedTimeShow 
     *            为true时隐藏时间选择
     */
    public void showAllDate (long defeaultTime,
            OnConfirmCallBack onConfirmCallBack, boolean isSelectedTimeShow)
    {
        // The inner dialog object takes the context explicitly and keeps its own copy; a fresh one
        // per call means its picker fields and selection never carry over from an earlier dialog.
        DateTimePickerDialog timeSelectDialog = new DateTimePickerDialog(
                mContext);
        // The returned AlertDialog is ignored here, so the result reaches the caller only through
        // onConfirmCallBack.
        timeSelectDialog.dateTimePickDialog(defeaultTime, onConfirmCallBack,
                isSelectedTimeShow);
    }

    /**
     * 显示时间选择器
     * 
     * @param defeaultTime
     *            默认时间,若不需要默认时间,传入小于0的数
     * @param onConfirmCallBack
     *            选择后回调函数
     */
    public void showTimeSelect (long defeaultTime,
            OnConfirmCallBack onConfirmCallBack)
    {
        // This dialog has no context field of its own, so its constructor assigns this
        // instance's context.
        TimePickerDialog timeSelectDialog = new TimePickerDialog(mContext);
        timeSelectDialog.timePickerDialog(defeaultTime, onConfirmCallBack);
    }

    /** 时间日期选择器 */
    class DateTimePickerDialog implements DatePicker.OnDateChangedListener,
            TimePicker.OnTimeChangedListener
    {
        /** 日历控件 取的年月日 */
        private DatePicker   datePicker;
        
        /** 时间日历控件 取时分*/
        private TimePicker   timePicker;

        /** 提示输入框 */
        private AlertDialog  ad;
        
        /** 时间显示控件 */
        private TextView timeTextView;
        /** 日期显示控件*/
        private TextView dateTextView;
        
        /** 上下文 */
        private Context      mContext;
        
        /** 传入的默认时间 */
        private long mDefaultTime;

        /** 当前选择的时间,毫秒数 */
        private long         mSelectedTime;
        /** 选择的时间所对应的格式化字符串 */
        private String       mSelectedStr;

        /** 默认初始化的日期 */
        private String       initDate;
        /** 默认初始化的时间 */
        private String       initTime;

        /** 构造方法 */
        public DateTimePickerDialog(Context context)
        {
            // Every field other than mContext is filled by dateTimePickDialog, so the listener
            // methods below must not run before it has inflated the layout and looked up the
            // pickers and labels.
            mContext = context;
        }

        /** 初始化默认中的控件值 */
        private void init (DatePicker datePicker, TimePicker timePicker)
        {
            // 当前系统时间
            Calendar c = Calendar.getInstance();
            // Only a positive default replaces the current time, so zero counts as no default just
            // like a negative value.
            if (mDefaultTime > 0)
            {
                c.setTimeInMillis(mDefaultTime);
            }
            // These label strings are replaced by the formatted text from onDateChanged once
            // dateTimePickDialog shows the dialog; Calendar.MONTH is zero-based, the same
            // convention DatePicker.init takes below.
            initDate = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-"
                    + c.get(Calendar.DAY_OF_MONTH);
            initTime = c.get(Calendar.HOUR_OF_DAY) + ":"
                    + c.get(Calendar.MINUTE);
            // 初始化Datepicker
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), this);
            // 初始化Timepicker
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }

        /**
         * 弹出日期时间选择框方法
         * 
         * @param defeaultTime
         *            默认初始化的默认日期
         * @param onConfirmCallBack
         *            确定按钮回调方法
         * @param isSelectedTimeShow 
         *            为true时隐藏时间选择
         * @return 日期时间选择框
         */
        public AlertDialog dateTimePickDialog (long defeaultTime,
                final OnConfirmCallBack onConfirmCallBack, boolean isSelectedTimeShow)
        {
            Calendar c = Calendar.getInstance();
            if (defeaultTime > 0)
            {
                c.setTimeInMillis(defeaultTime);
                // Only mDefaultTime reaches the pickers, through init; with a non-positive value
                // it stays 0 and init falls back to the current time.
                mDefaultTime = defeaultTime;
            }
            // The layout must contain the four views looked up next, since findViewById returns
            // null for a missing id and the listener calls below would then throw.
            LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(
                    mContext).inflate(R.layout.sch_view_datetime_picker, null);
            datePicker = (DatePicker) dateTimeLayout
                    .findViewById(R.id.sch_datepicker);
            timePicker = (TimePicker) dateTimeLayout
                    .findViewById(R.id.sch_timepicker);
            timeTextView = (TextView)dateTimeLayout
            		.findViewById(R.id.sch_timeTextView);
            dateTextView = (TextView) dateTimeLayout
            		.findViewById(R.id.sch_dateTextView);
            
            //设置时间显示点击监听
            timeTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the time label shows the time picker and hides the date picker; the
					// date label does the reverse, so exactly one picker is visible at a time.
					datePicker.setVisibility(View.GONE);
					timePicker.setVisibility(View.VISIBLE);
				}
			});
            //设置日期显示点击监听
            dateTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					datePicker.setVisibility(View.VISIBLE);
					timePicker.setVisibility(View.GONE);
					
				}
			});
            //隐藏时间控件
            if (isSelectedTimeShow) {
				// With the time label gone the user cannot switch to the time picker, yet the
				// reported value still carries the hour and minute that init preset from the
				// default or current time.
				timeTextView.setVisibility(View.GONE);
			}

            // 24-hour mode keeps the picker consistent with the HH:mm text written by
            // onDateChanged.
            timePicker.setIs24HourView(true);
            
            // init needs the pickers assigned above and mDefaultTime set earlier in this method;
            // it also registers this object as the date-change listener.
            init(datePicker, timePicker);
           
            //设置显示时间
            dateTextView.setText(initDate);
            timeTextView.setText(initTime);
           
            // The time listener is attached only after init has set hour and minute, and both
            // listener paths funnel into onDateChanged.
            timePicker.setOnTimeChangedListener(this);

            // ad is assigned from show(), and both button handlers read it, which works because a
            // click can only arrive after this assignment.
            ad = new AlertDialog.Builder(mContext)
                    .setView(dateTimeLayout)
                    .setPositiveButton(R.string.sch_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick (DialogInterface dialog,
                                        int whichButton)
                                {
                                	// A null callback is allowed; OK then only closes the dialog.
                                	if (onConfirmCallBack != null)
                                    {
                                        // Reports the values last computed by onDateChanged, not a
                                        // fresh read of the pickers.
                                        onConfirmCallBack.onConfirm(
                                                mSelectedTime, mSelectedStr);
                                    }
                                    ad.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.sch_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick (DialogInterface dialog,
                                        int whichButton)
                                {
                                	ad.dismiss();
                                }
                            }).show();
            // Touching outside cancels like the cancel button, so no callback runs.
            ad.setCanceledOnTouchOutside(true);
            // onDateChanged ignores its parameters and reads the pickers directly, so null and
            // zeros are harmless; this call seeds mSelectedTime and mSelectedStr and replaces the
            // unpadded labels from init with formatted ones.
            onDateChanged(null, 0, 0, 0);
            
            return ad;
        }

        @Override
        public void onTimeChanged (TimePicker view, int hourOfDay, int minute)
        {
            // Any time change recomputes the whole selection from both pickers, keeping date and
            // time combined.
            onDateChanged(null, 0, 0, 0);
        }

        @Override
        public void onDateChanged (DatePicker view, int year, int monthOfYear,
                int dayOfMonth)
        {
            // 获得日历实例
            Calendar calendar = Calendar.getInstance();
            // set() changes only year through minute, so seconds and milliseconds keep the values
            // from Calendar.getInstance() when the millis are handed to getTimeWithoutSecond.
            calendar.set(datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
            // With three letters SimpleDateFormat still prints the full year; picking 9:05 on 5
            // March 2024 gives dateStr 2024-03-05, timeStr 09:05 and mSelectedStr 09:05
            // 2024-03-05.
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            //保存时间戳，精确到分
            mSelectedTime = CooperateUtility.getTimeWithoutSecond(calendar.getTimeInMillis());
            //获取日期字符串、得到时间字符串
            String dateStr = sdf.format(calendar.getTime());
            String timeStr = sdf2.format(calendar.getTime());
            //将日期、时间合并、获取格式为 HH:mm yyy-MM-dd 
            mSelectedStr = timeStr + " " + dateStr;
            //设置显示框文字
            timeTextView.setText(timeStr);
            // Labels always end up with these zero-padded strings, overwriting the unpadded ones
            // written from init.
            dateTextView.setText(dateStr);
        }
    }

    /** 时间选择器 */
    class TimePickerDialog implements TimePicker.OnTimeChangedListener
    {
        /** 提示输入框 */
        private AlertDialog  ad;

        /** 时间控件 */
        private TimePicker   timePicker;
        /** 传入的默认时间 */
        private long mDefaultTime;

        /** 当前选择的时间,毫秒数 */
        private long         mSelectedTime;
        /** 选择的时间所对应的格式化字符串 */
        private String       mSelectedStr;

        /** 构造方法 */
        public TimePickerDialog(Context context)
        {
            mContext = context;
        }

        /**
         * The suppression covers setCurrentHour and setCurrentMinute, which are deprecated on
         * newer API levels.
         */
        @SuppressWarnings("deprecation")
        public AlertDialog timePickerDialog (long defeaultTime,
                final OnConfirmCallBack onConfirmCallBack)
        {
            Calendar c = Calendar.getInstance();
            // A non-positive default leaves c at the current time; the picker is seeded from c
            // directly, not from mDefaultTime.
            if (defeaultTime > 0)
            {
                c.setTimeInMillis(defeaultTime);
                mDefaultTime = defeaultTime;
            }
            LinearLayout timeLayout = (LinearLayout) LayoutInflater.from(
                    mContext).inflate(R.layout.sch_time_picker_layout, null);
            timePicker = (TimePicker) timeLayout
                    .findViewById(R.id.sch_timepicker);

            // 初始化Timepicker
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            timePicker.setIs24HourView(true);
            timePicker.setOnTimeChangedListener(this);
            // 用初始时间设置选择结果,未改动时间直接确定时也能回调
            onTimeChanged(timePicker, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

            // As in the date-time dialog, ad is set from show() before either button can be
            // clicked, so the handlers can dismiss through it.
            ad = new AlertDialog.Builder(mContext)
                    .setView(timeLayout)
                    .setPositiveButton(R.string.sch_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick (DialogInterface dialog,
                                        int whichButton)
                                {
                                    if (onConfirmCallBack != null)
                                    {
                                        onConfirmCallBack.onConfirm(
                                                mSelectedTime, mSelectedStr);
                                    }
                                    ad.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.sch_cancel,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick (DialogInterface dialog,
                                        int whichButton)
                                {
                                    ad.dismiss();
                                }
                            }).show();
            // A tap outside cancels without calling onConfirmCallBack.
            ad.setCanceledOnTouchOutside(true);

            return ad;
        }

        @Override
        public void onTimeChanged (TimePicker view, int hourOfDay, int minute)
        {
            // Pads each part to two digits, e.g. hour 9 and minute 5 give 09:05; unlike the
            // date-time dialog no date is appended.
            mSelectedStr = (hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay))
                    + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
            Calendar calendar = Calendar.getInstance();            
            // Only hour and minute are replaced, so the reported millis fall on the day this
            // method runs, not on the default time's day, and seconds keep their current value
            // until getTimeWithoutSecond.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            mSelectedTime = CooperateUtility.getTimeWithoutSecond(calendar.getTimeInMillis());
        }
    }
}
