/*
 * Opens Android time and date picker dialogs seeded with given values, and works out month lengths
 * with leap-year handling.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

public class DateSelectUtils {
	public static void selectTime(Context context, int hour, int minute,
			final TimePickerDialog.OnTimeSetListener listener) {
		// The final true selects the 24-hour clock layout.
		TimePickerDialog dialog = new TimePickerDialog(context, listener, hour,
				minute, true);
		dialog.show();
	}

	public static void selectDate(Context context,
			DatePickerDialog.OnDateSetListener listener, int year, int month,
			int day) {
		DatePickerDialog dialog = new DatePickerDialog(context, listener, year,
				month, day);
		dialog.show();
	}

	/**
	 * 获取month月的最后一天
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getLastDay(int year, int month) {
		if (2 == month) {
			return isLeapYear(year) ? 29 : 28;
		}
		// Months are counted from 1 here, so 2 is February; every value not listed, including 0 or
		// 13, yields 30.
		return (1 == month || 3 == month || 5 == month || 7 == month
				|| 8 == month || 10 == month || 12 == month) ? 31 : 30;
	}

	/**
	 * 是否闰年
	 * 
	 * @param year
	 * @return
	 */
	public static boolean isLeapYear(int year) {
		// Example: 1900 is divisible by 100 but not 400, so false; 2000 passes the 400 test; 2024
		// is divisible by 4 but not 100, so true.
		return ((year % 100 == 0) && (year % 400 == 0))
				|| ((year % 100 != 0) && (year % 4 == 0));
	}
}
