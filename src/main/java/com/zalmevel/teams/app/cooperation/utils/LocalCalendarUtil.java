/*
 * Wraps the Android Calendar content provider. It finds or creates a calendar account, inserts
 * events with a reminder, updates or deletes events by id, and reads every event back as Schedule
 * objects. checkAndAddCalendarAccount supplies the calendar id that addCalendarEvent needs.
 * getSystemCalendar matches provider event ids against already-stored schedules to reuse their
 * ids. It also turns each recurrence rule and duration into a ScheduleRepeatParam. The URI
 * constants point at the same provider tables as CalendarContract's content URIs.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

import java.util.ArrayList;
import java.util.TimeZone;

public class LocalCalendarUtil {
	/**
	 * Account identity used when this class creates its own calendar.
	 */
	private static String CALENDARS_NAME = "schedule";
	private static String CALENDARS_ACCOUNT_NAME = "schedule" + "@mail.example";
	private static String CALENDARS_ACCOUNT_TYPE = "com.android.schedule";
	private static String CALENDARS_DISPLAY_NAME = "schedule" + "账户";

	private static String CALENDER_URL = "content://com.android.calendar/calendars";
	private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

	public static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
	
	
	/**
	 * Returns the id of the first calendar the provider lists, from any account. A calendar is
	 * created only when none exists. For example, a device with one synced calendar of id 3 gets 3
	 * back and nothing is added. Returns -1 when creation fails.
	 */
	public static int checkAndAddCalendarAccount(Context context){
		int oldId = checkCalendarAccount(context);
		if(oldId >=0){
			return oldId;
		}else{
			long addId = addCalendarAccount(context);
			if(addId >=0){
				// The calendar table is queried again instead of returning addId, so the result is
				// whichever calendar comes first.
				return checkCalendarAccount(context);
			}else{
				return -1;
			}
		}
	}

	/**
	 * 检查是否存在日历账户
	 * @param context
	 * @return
	 */
	public static int checkCalendarAccount(Context context) {
		// No projection or selection, so every calendar on the device is returned.
		Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null, null, null, null);
		try {
			if (cursor == null) {// 查询返回空值
				return -1;
			}
			int count = cursor.getCount();
			// 存在现有账户，取第一个账户的id返回
			if (count > 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
			} else {
				return -1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 添加schedule日历账号
	 * @param context
	 * @return
	 */
	public static long addCalendarAccount(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

		value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
		value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
		value.put(CalendarContract.Calendars.VISIBLE, 1);
		value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Uri.parse(CALENDER_URL);
		// The provider accepts inserts into the calendars table only from sync adapters. That
		// requires CALLER_IS_SYNCADAPTER together with the account name and type parameters.
		calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build();

		Uri result = context.getContentResolver().insert(calendarUri, value);
		// parseId reads the new row id from the last path segment of the returned Uri.
		return result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * 添加日历事件
	 * @param context
	 * @param schedule
	 * @return
	 */
	public static long addCalendarEvent(Context context, Schedule schedule) {
		// Failure is reported as 0 here, not -1, both when there is no calendar and when the event
		// insert fails.
		int calID = checkAndAddCalendarAccount(context);
		if (calID < 0) {
			return 0;
		}

		long sTime=schedule.getStartTime();
		long eTime=schedule.getEndTime();
		// A missing or non-positive end time makes a zero-length event at the start time.
		if(eTime<=0){
			eTime=schedule.getStartTime();
		}
		long start = sTime;
		long end = eTime;
		
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, schedule.getName());
		values.put(CalendarContract.Events.CALENDAR_ID, calID);
		if(schedule.isAllDay()){
			values.put(CalendarContract.Events.ALL_DAY, 1);
		}else {
			values.put(CalendarContract.Events.ALL_DAY, 0);
		}

		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.HAS_ALARM, 1);// 设置有闹钟提醒
		// The provider requires an event time zone on insert; the device default is used.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), values);
		if (uri == null) {
			return 0;
		}

		long eventID = ContentUris.parseId(uri);

		ContentValues reminderValues = new ContentValues();
		reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
		// 0 minutes means the alert fires when the event starts; it relies on HAS_ALARM being set
		// above.
		reminderValues.put(CalendarContract.Reminders.MINUTES, 0);// 事件开始时提醒
		reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		// The reminder insert result is ignored, so the event id is returned even if no reminder
		// was stored.
		context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), reminderValues);
		
		return ContentUris.parseId(uri);
	}

	/**
	 * 更新本地日历事件
	 * @param context
	 * @param schedule
	 */
	public static void updateCalendarEvent(Context context , Schedule schedule) {
		// Does nothing for a null context, a null schedule or an event id of 0 or below. Unlike
		// addCalendarEvent, the end time is written as given, even when 0.
		if (context != null && schedule != null) {
			long startTime = schedule.getStartTime();
			long endTime = schedule.getEndTime();
			ContentValues values=new ContentValues();
			values.put(CalendarContract.Events.TITLE,schedule.getName());
			values.put(CalendarContract.Events.DTSTART,startTime);
			values.put(CalendarContract.Events.DTEND,endTime);
			
			if(schedule.getEventId()>0){
				Uri eventUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), schedule.getEventId());
				context.getContentResolver().update(eventUri,values, null, null);
			}
		}
	}

	/**
	 * 删除日历事件
	 * @param context
	 * @param systemScheduleId
	 */
	public static void deleteCalendarEvent(Context context, long systemScheduleId) {
		if (context == null) {
			return;
		}
		// The id is not checked; an id with no matching row simply deletes nothing.
		Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), systemScheduleId);
		context.getContentResolver().delete(deleteUri, null, null);
	}

	/**
	 * 删除所有日历事件
	 * @param context
	 */
	public static void deleteAllCalendarEvent(Context context) {
		if (context == null) {
			return;
		}
		// No selection, so this walks the events of every calendar the provider returns, not only
		// the account created here.
		Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);
		try {
			if (eventCursor == null) {// 查询返回空值
				return;
			}

			int count = eventCursor.getCount();
			// 存在日历事件
			if (count > 0) {
				eventCursor.moveToFirst();
				// 循环删除所有日历事件
				while (eventCursor.isAfterLast() == false) {
					int systemId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
					Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), systemId);
					int rows = context.getContentResolver().delete(deleteUri, null, null);
					// A -1 result stops the loop and leaves the remaining events in place; finally
					// still closes the cursor.
					if (rows == -1) {
						// 删除失败
						return;
					}
					eventCursor.moveToNext();
				}
			}
		} finally {
			if (eventCursor != null) {
				eventCursor.close();
			}
		}
	}

	/**
	 * 获取系统日历事件
	 * @param context
	 * @param schedules 数据库的日程
	 * @return
	 */
	public static ArrayList<Schedule> getSystemCalendar(Context context , ArrayList<Schedule> schedules) {
		// Builds one Schedule per event row and never returns null. A query or read error stops
		// the loop and returns the schedules collected so far.
		ArrayList<Schedule> sysSchedules = new ArrayList<Schedule>();
		Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				Schedule schedule = new Schedule();
				Schedule localSchedule = null;
				// _ID is read as an int and widened to long before matching.
				long id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
				schedule.setEventId(id);
				// The calendar display name is read from the event row. The literal "Phone" is
				// swapped for the localized string resource.
				String display_name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
				cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
				if (!TextUtils.isEmpty(display_name)) {
					if (display_name.equals("Phone")) {
						display_name = context.getResources().getString(R.string.sch_str_phone);
					}
					schedule.setDisplay_name(display_name);
				}
				// Matches by provider event id. If several stored schedules share the id, the last
				// one's id wins. An unmatched event gets a freshly generated id.
				if(schedules != null){
					for(Schedule item : schedules){
						if(item.getEventId() == id){
							schedule.setId(item.getId());
							localSchedule = item;
						}
					}
				}
				if(localSchedule == null){
					schedule.setId(new LongIdGenerator().generate().longValue());
				}
				schedule.setSystemSchedule(true);
				String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
				schedule.setName(title);
				schedule.setAllDay(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1);
				
				long startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
				// Non-positive start or end values are skipped, leaving the Schedule's own
				// default.
				if (startTime > 0) {
					schedule.setStartTime(startTime);
				}
				
				long endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
				if (endTime > 0) {
					schedule.setEndTime(endTime);
				}
				
				//处理重复日程
				String rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
				String duration = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DURATION));
				if(!TextUtils.isEmpty(rrule)){
					try{
						
						Log.i("getSystemCalendar", "rule:"+rrule);
						Log.i("getSystemCalendar", "startTime:"+Utilty.getDateDisplay(startTime));
						Log.i("getSystemCalendar", "endTime:"+Utilty.getDateDisplay(endTime));
						Log.i("getSystemCalendar", "title:"+title);
                        Log.i("getSystemCalendar", "duration:"+duration);
						
						//fetch duration time
						long duration_time = 0;
						// The value inside the first and last characters is parsed, and units are
						// seconds. "P3600S" gives 3600, "P2W" gives 1209600, and "P2D" gives
						// (2-1)*86400 = 86400, so "P1D" gives 0. A form such as "PT1H" leaves
						// "T1", which fails to parse and lands in the catch below.
						if(!TextUtils.isEmpty(duration) && duration.contains("P")){
							
							if(duration.contains("D")){
								duration_time = Long.parseLong(duration.substring(1, duration.length()-1)) - 1;
								duration_time = duration_time * 24 * 60 * 60;
							} else if(duration.contains("S")){
								duration_time = Long.parseLong(duration.substring(1, duration.length()-1));
								
							} else if(duration.contains("W")){
								duration_time = Long.parseLong(duration.substring(1, duration.length()-1));
								duration_time = duration_time * 7 * 24 * 60 * 60;
							} else if(duration.contains("H")){
								duration_time = Long.parseLong(duration.substring(1, duration.length()-1));
								duration_time = duration_time * 60 * 60;
								
							}
						}
						// The duration is passed in seconds, together with the event's raw start
						// time.
						ScheduleRepeatParam param = Utilty.dealSystemRuleToSchedule(rrule, startTime , duration_time);
						Log.i("getSystemCalendar", "day:" + param.getDay());
						param.setEveryTime(true);
						schedule.setRepeatParam(param);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				sysSchedules.add(schedule);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return sysSchedules;
	}
	
	/**
	 * 打开系统日历
	 * @param activity
	 * @param schedule
	 */
	public static void openSystemSchedule(Activity activity,Schedule schedule){
		if(schedule == null){
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Uri uri = Uri.parse("content://com.android.calendar/");
			// An event id of 0 opens the calendar app's root view; any other id opens that event.
			if (schedule.getEventId() != 0) {
				uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, schedule.getEventId());
			}
			intent.setData(uri);
			activity.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
