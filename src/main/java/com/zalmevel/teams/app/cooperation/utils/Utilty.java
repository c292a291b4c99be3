package com.zalmevel.teams.app.cooperation.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.zalmevel.teams.app.cooperation.Module.RepeatFastType;
import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.filechoose.FileChooseActivity;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.util.SystemUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date display, repeat rules and small screen helpers shared by the app.
 * <p>
 * Repeat rules (ScheduleRepeatParam) as the repeat screens write them, lists "|"-joined:
 * every-time rules are read by precedence, the first non-empty of year, month, week, day naming
 * the unit and holding the interval as its first entry. Year: month = months, then either week =
 * ordinal (1..5, -1 last) with day = weekday, or day = days of month. Month: the same two day
 * forms. Week: day = weekdays. Day alone: every n days. Weekdays run 1 (Monday) to 7 (Sunday);
 * negative days count from the month's end. Specific-time rules list the dates themselves.
 */
public class Utilty {

    public static final String[] CHINESE_MONTH = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};

    private static final String[] WEEK_NUMBER = {"一", "二", "三", "四", "五", "六", "日"};

    private static final String[] LUNAR_DAY_TEN = {"初", "十", "廿", "三"};

    private static final String NUMBER = "一二三四五六七八九";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Keyword and type value in the order the attachment list checks them: audio 1, image 2,
     * video 3, word 4, ppt 5, xls 6, txt 7, pdf 8, anything else 9.
     */
    private static final Object[][] ATTACHMENT_ORDER = {{"image", 2}, {"audio", 1}, {"video", 3},
            {"ppt", 5}, {"xls", 6}, {"txt", 7}, {"pdf", 8}, {"word", 4}};

    /**
     * Same order as the attachment list: by kind, then by id compared as text, so a position taken
     * from the list picks the same attachment here.
     */
    public static Comparator<Attachment> attachmentComparator = new Comparator<Attachment>() {
        @Override
        public int compare(Attachment a, Attachment b) {
            int typeA = attachmentOrder(a.getType());
            int typeB = attachmentOrder(b.getType());
            if (typeA != typeB) {
                return typeA - typeB;
            }
            return String.valueOf(a.getId()).compareTo(String.valueOf(b.getId()));
        }
    };

    private static int attachmentOrder(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (Object[] order : ATTACHMENT_ORDER) {
                if (type.toLowerCase().contains((String) order[0])) {
                    return (Integer) order[1];
                }
            }
        }
        return 9;
    }

    // ---------------------------------------------------------------- 日期显示

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    /**
     * "yyyy-MM-dd"; callers split it on "-" into year, month and day.
     */
    public static String getDateDisplay(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getDateTimeDisplay(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getDateTimeAllDisplay(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 录音文件名用，不含 '/' 与 ':'
     */
    public static String getDateTimeDisplayForRecord(long time) {
        return format("yyyyMMddHHmmss", time);
    }

    public static String getDateTimeDisplayForNoteRecord(long time) {
        return format("yyyyMMdd_HHmmss", time);
    }

    public static String getTime(long time) {
        return format("HH:mm", time);
    }

    public static String pad(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * Days between today and the given day: 0 today, 1 tomorrow, -1 yesterday.
     */
    private static long dayFromToday(long time) {
        return epochDay(time) - epochDay(System.currentTimeMillis());
    }

    /**
     * "M月d日", with the year when it differs from the reference's.
     */
    private static String monthDay(long time, long reference) {
        return format(format("yyyy", time).equals(format("yyyy", reference)) ? "M月d日" : "yyyy年M月d日", time);
    }

    private static String monthDay(long time) {
        return monthDay(time, System.currentTimeMillis());
    }

    public static String getDateSpecialDisplay(Context context, long time) {
        return getDateSpecialDisplay(context, time, true);
    }

    /**
     * "M月d日", with the year when not this year; withWeek adds the weekday, or 今天 / 明天 / 昨天
     * for those days. Example: "3月5日 星期二".
     */
    public static String getDateSpecialDisplay(Context context, long time, boolean withWeek) {
        if (!withWeek) {
            return monthDay(time);
        }
        long day = dayFromToday(time);
        String week;
        if (day == 0) {
            week = "今天";
        } else if (day == 1) {
            week = "明天";
        } else if (day == -1) {
            week = "昨天";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            week = "星期" + getDayofWeekToString(getDayofWeekToInt(calendar));
        }
        return monthDay(time) + " " + week;
    }

    /**
     * 今天 / 昨天 plus the clock time, else the date with it. Example: "昨天 09:30".
     */
    public static String getTimeSpecialDisplay(long time, Context context) {
        long day = dayFromToday(time);
        if (day == 0) {
            return "今天 " + getTime(time);
        } else if (day == -1) {
            return "昨天 " + getTime(time);
        }
        return monthDay(time) + " " + getTime(time);
    }

    /**
     * Time text of a timed schedule shown on the day of reference. One day gives "09:00 - 10:00"
     * (or "09:00" when it has no length); across days each end not on the reference day carries
     * its date, e.g. "3月4日 09:00 - 3月6日 10:00", with the year when not the reference's.
     */
    public static String getFormatTimeStrForCal(Context context, long startTime, long endTime, long reference) {
        if (endTime <= startTime) {
            return getTime(startTime);
        }
        if (epochDay(startTime) == epochDay(endTime)) {
            return getTime(startTime) + " - " + getTime(endTime);
        }
        long day = epochDay(reference);
        String start = (epochDay(startTime) == day ? "" : monthDay(startTime, reference) + " ") + getTime(startTime);
        String end = (epochDay(endTime) == day ? "" : monthDay(endTime, reference) + " ") + getTime(endTime);
        return start + " - " + end;
    }

    /**
     * Reminder lead time in seconds as text: 0 准时提醒, else 提前n天 / 小时 / 分钟提醒 in the largest
     * whole unit. A negative value means no reminder.
     */
    public static String getStringOfAheadSecond(Context context, int second) {
        if (second < 0) {
            return "不提醒";
        } else if (second == 0) {
            return "准时提醒";
        } else if (second % (24 * 60 * 60) == 0) {
            return "提前" + second / (24 * 60 * 60) + "天提醒";
        } else if (second % (60 * 60) == 0) {
            return "提前" + second / (60 * 60) + "小时提醒";
        }
        return "提前" + second / 60 + "分钟提醒";
    }

    public static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }

    /**
     * Lunar day text mapped to whether it is the first of the month. The first day carries the
     * month too ("二月初一"); any other day is the day alone ("十五"), which the caller prefixes
     * with the month.
     */
    public static Map<String, Boolean> getLunarDayString(int year, int month, int day, int lunarYear,
                                                         int lunarMonth, int lunarDay) {
        Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
        String dayText;
        if (lunarDay % 10 == 0) {
            dayText = (lunarDay == 10 ? "初" : NUMBER.charAt(lunarDay / 10 - 1)) + "十";
        } else {
            dayText = LUNAR_DAY_TEN[lunarDay / 10] + NUMBER.charAt(lunarDay % 10 - 1);
        }
        if (lunarDay == 1) {
            map.put(CHINESE_MONTH[lunarMonth - 1] + dayText, true);
        } else {
            map.put(dayText, false);
        }
        return map;
    }

    // ---------------------------------------------------------------- 时间解析

    /**
     * Splits a "|"- or ","-joined list, dropping empty entries. Null when nothing is left.
     */
    public static String[] getDateMore(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String item : value.split("[|,]")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /**
     * A clock time "HH:mm" or "HH:mm:ss" as milliseconds from 08:00, the hour callers add it to.
     * Example: "14:30" gives 6.5 hours, "07:00" minus one hour. Anything else gives 0.
     */
    public static long getTimeMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        try {
            long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + (parts.length > 2 ? Long.parseLong(parts[2]) : 0);
            return (seconds - 8 * 3600) * 1000;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or plain milliseconds, local
     * time. 0 when none fits.
     */
    public static long getTimeFromTimeStr(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        time = time.trim();
        if (time.matches("\\d{9,}")) {
            return Long.parseLong(time);
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(time).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    /**
     * The same day at 08:00:00, milliseconds kept (the SDK's rule for all-day reminders).
     */
    public static long getDayInitial(long time) {
        return ScheduleClient.getInstance().getDayInitial(time);
    }

    /**
     * 1 (Monday) .. 7 (Sunday)
     */
    public static int getDayofWeekToInt(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * 1..7 as 一 .. 日; the repeat screens build "星期一" and "第一个" from it.
     */
    public static String getDayofWeekToString(int day) {
        return day >= 1 && day <= 7 ? WEEK_NUMBER[day - 1] : "";
    }

    /**
     * "星期三" → 3, "星期日" / "星期天" → 7; 0 when not a weekday.
     */
    public static int getWeekFromString(String week) {
        if (TextUtils.isEmpty(week)) {
            return 0;
        }
        String last = week.substring(week.length() - 1).replace("天", "日");
        for (int i = 0; i < WEEK_NUMBER.length; i++) {
            if (WEEK_NUMBER[i].equals(last)) {
                return i + 1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- 重复规则

    /**
     * Days since 1970-01-01 of the local calendar day, free of daylight saving steps.
     */
    private static long epochDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / DAY_MILLIS;
    }

    /**
     * Whether the day of the first time lies within the days of start and end, both included.
     */
    public static boolean isBetweenDate(long time, long startTime, long endTime) {
        long day = epochDay(time);
        return day >= epochDay(startTime) && day <= epochDay(Math.max(startTime, endTime));
    }

    private static int firstInt(String[] values, int defValue) {
        if (values == null) {
            return defValue;
        }
        try {
            int value = Integer.parseInt(values[0]);
            return value > 0 ? value : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static boolean contains(String[] values, int value) {
        for (String item : values) {
            try {
                if (Integer.parseInt(item) == value) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return false;
    }

    /**
     * Day of month with negatives counted from the end: -1 is the last day.
     */
    private static boolean matchMonthDay(Calendar day, String[] days) {
        int dom = day.get(Calendar.DAY_OF_MONTH);
        int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        return contains(days, dom) || contains(days, dom - max - 1);
    }

    /**
     * The nth weekday of the month: ordinal 1..5 from the start, negative from the end.
     */
    private static boolean matchWeekOrdinal(Calendar day, int ordinal) {
        int dom = day.get(Calendar.DAY_OF_MONTH);
        if (ordinal > 0) {
            return (dom - 1) / 7 + 1 == ordinal;
        }
        return (day.getActualMaximum(Calendar.DAY_OF_MONTH) - dom) / 7 + 1 == -ordinal;
    }

    /**
     * Day rule inside a matching month: week = ordinal with day = weekdays, or day = days of the
     * month. Missing lists fall back to the anchor's weekday or day of month.
     */
    private static boolean matchDayInMonth(Calendar day, Calendar anchor, String[] weeks, String[] days) {
        if (weeks != null) {
            if (!contains(days == null ? new String[]{"" + getDayofWeekToInt(anchor)} : days, getDayofWeekToInt(day))) {
                return false;
            }
            try {
                return matchWeekOrdinal(day, Integer.parseInt(weeks[0]));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return matchMonthDay(day, days == null ? new String[]{"" + anchor.get(Calendar.DAY_OF_MONTH)} : days);
    }

    /**
     * Whether a repeat rule anchored at startTime falls on the day of time. Days before the
     * anchor's day never match; the repeat end is not checked here (callers check it with
     * isBetweenDate). A param that repeats neither way matches only the anchor's day.
     */
    public static boolean isShowCalendar(long time, long startTime, ScheduleRepeatParam param) {
        long dayIndex = epochDay(time);
        long anchorIndex = epochDay(startTime);
        if (dayIndex < anchorIndex) {
            return false;
        }
        if (param == null || (!param.isEveryTime() && !param.isSpecificTime())) {
            return dayIndex == anchorIndex;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar anchor = Calendar.getInstance();
        anchor.setTimeInMillis(startTime);
        String[] years = getDateMore(param.getYear());
        String[] months = getDateMore(param.getMonth());
        String[] weeks = getDateMore(param.getWeek());
        String[] days = getDateMore(param.getDay());
        if (!param.isEveryTime()) {
            return matchSpecificTime(day, years, months, weeks, days, param.getRepeatText());
        }
        int month = day.get(Calendar.MONTH) + 1;
        int monthIndex = day.get(Calendar.YEAR) * 12 + month - anchor.get(Calendar.YEAR) * 12 - anchor.get(Calendar.MONTH) - 1;
        if (years != null) {
            int yearIndex = day.get(Calendar.YEAR) - anchor.get(Calendar.YEAR);
            return yearIndex % firstInt(years, 1) == 0
                    && contains(months == null ? new String[]{"" + (anchor.get(Calendar.MONTH) + 1)} : months, month)
                    && matchDayInMonth(day, anchor, weeks, days);
        } else if (months != null) {
            return monthIndex % firstInt(months, 1) == 0 && matchDayInMonth(day, anchor, weeks, days);
        } else if (weeks != null) {
            // Weeks start on Monday; the anchor's week is week 0.
            long weekIndex = (dayIndex - getDayofWeekToInt(day) - anchorIndex + getDayofWeekToInt(anchor)) / 7;
            return weekIndex % firstInt(weeks, 1) == 0
                    && contains(days == null ? new String[]{"" + getDayofWeekToInt(anchor)} : days, getDayofWeekToInt(day));
        }
        return (dayIndex - anchorIndex) % firstInt(days, 1) == 0;
    }

    /**
     * Specific dates: each given list must hold the day's value. With week set, day holds weekdays
     * and repeatText picks the week count: "W" the nth weekday of the month, "w" the week of the
     * month.
     */
    private static boolean matchSpecificTime(Calendar day, String[] years, String[] months, String[] weeks,
                                             String[] days, String repeatText) {
        int month = day.get(Calendar.MONTH) + 1;
        if (years != null && !contains(years, day.get(Calendar.YEAR))) {
            return false;
        }
        if (months != null && !contains(months, month) && !contains(months, month - 13)) {
            return false;
        }
        if (weeks == null) {
            return days == null || matchMonthDay(day, days);
        }
        if (days != null && !contains(days, getDayofWeekToInt(day))) {
            return false;
        }
        if (repeatText != null && repeatText.contains("W")) {
            return matchWeekOrdinal(day, firstSigned(weeks));
        } else if (repeatText != null && repeatText.contains("w")) {
            int week = day.get(Calendar.WEEK_OF_MONTH);
            int ordinal = firstSigned(weeks);
            return ordinal > 0 ? week == ordinal : week == day.getActualMaximum(Calendar.WEEK_OF_MONTH) + ordinal + 1;
        }
        return true;
    }

    private static int firstSigned(String[] values) {
        try {
            return Integer.parseInt(values[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The quick type a rule equals when anchored at startTime, as RepeatFastType.name(): the
     * rules the quick repeat list writes, "custom" for any other every-time rule, "" when the
     * param does not repeat.
     */
    public static String getRepeatFastType(ScheduleRepeatParam param, long startTime) {
        if (param == null || !param.isEveryTime()) {
            return "";
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        String year = nullToEmpty(param.getYear());
        String month = nullToEmpty(param.getMonth());
        String week = nullToEmpty(param.getWeek());
        String day = nullToEmpty(param.getDay());
        String dom = "" + start.get(Calendar.DAY_OF_MONTH);
        boolean noOffset = param.getHour() == 0 && param.getMinute() == 0 && param.getSecond() == 0;
        if (!noOffset) {
            return RepeatFastType.custom.name();
        }
        if (year.equals("1") && month.equals("" + (start.get(Calendar.MONTH) + 1)) && week.isEmpty() && day.equals(dom)) {
            return RepeatFastType.everyyear.name();
        } else if (year.isEmpty() && month.equals("1") && week.isEmpty() && day.equals(dom)) {
            return RepeatFastType.everymonth.name();
        } else if (year.isEmpty() && month.isEmpty() && !week.isEmpty() && day.equals("" + getDayofWeekToInt(start))) {
            if (week.equals("1")) {
                return RepeatFastType.everyweek.name();
            } else if (week.equals("2")) {
                return RepeatFastType.everytwoweek.name();
            }
        } else if (year.isEmpty() && month.isEmpty() && week.isEmpty() && day.equals("1")) {
            return RepeatFastType.everyday.name();
        }
        return RepeatFastType.custom.name();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    private static String joinList(String[] values, String prefix, String suffix, boolean weekday) {
        List<String> texts = new ArrayList<String>();
        for (String value : values) {
            if (weekday) {
                try {
                    value = getDayofWeekToString(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    continue;
                }
            } else if (value.startsWith("-")) {
                value = "倒数第" + value.substring(1);
            }
            texts.add(prefix + value + suffix);
        }
        return TextUtils.join("、", texts);
    }

    private static String dayInMonthText(String[] weeks, String[] days) {
        if (weeks != null) {
            String ordinal = "-1".equals(weeks[0]) ? "最后一个" : "第" + getDayofWeekToString(firstInt(weeks, 1)) + "个";
            return ordinal + (days == null ? "" : joinList(days, "星期", "", true));
        }
        return days == null ? "" : joinList(days, "", "日", false);
    }

    /**
     * Every-time rule as text, e.g. "每天", "每2周的星期一、星期三", "每月的第二个星期五",
     * "每年的3月15日". Empty for null or a rule that does not repeat.
     */
    public static String getEveryRepeat(ScheduleRepeatParam param) {
        if (param == null || !param.isEveryTime()) {
            return "";
        }
        String[] years = getDateMore(param.getYear());
        String[] months = getDateMore(param.getMonth());
        String[] weeks = getDateMore(param.getWeek());
        String[] days = getDateMore(param.getDay());
        if (years != null) {
            int count = firstInt(years, 1);
            return (count == 1 ? "每年" : "每" + count + "年") + "的"
                    + (months == null ? "" : joinList(months, "", "月", false)) + dayInMonthText(weeks, days);
        } else if (months != null) {
            int count = firstInt(months, 1);
            return (count == 1 ? "每月" : "每" + count + "个月") + "的" + dayInMonthText(weeks, days);
        } else if (weeks != null) {
            int count = firstInt(weeks, 1);
            return (count == 1 ? "每周" : "每" + count + "周") + (days == null ? "" : "的" + joinList(days, "星期", "", true));
        }
        int count = firstInt(days, 1);
        return count == 1 ? "每天" : "每" + count + "天";
    }

    /**
     * The repeat rule of a parse reply for the create screens. Null only when the reply
     * recognised nothing (no params, or neither a time nor a repeat). A time alone gives a param
     * that does not repeat; a recognised repeat comes back with its clock time "HH:mm" or
     * "HH:mm_HH:mm" taken from the start and end when it has none (a start without a clock leaves
     * it empty: all day).
     */
    public static ScheduleRepeatParam getRepeatParam(ScheduleParams result) {
        if (result == null || result.getParams() == null) {
            return null;
        }
        ScheduleParams.Params params = result.getParams();
        long start = getTimeFromTimeStr(params.getStartTime());
        long end = getTimeFromTimeStr(params.getEndTime());
        ScheduleRepeatParam repeat = params.getRepeat();
        if (repeat == null) {
            return start > 0 || end > 0 ? new ScheduleRepeatParam() : null;
        }
        if (TextUtils.isEmpty(repeat.getTime()) && start > 0 && hasClock(params.getStartTime())) {
            String time = format("HH:mm", start);
            if (end > start && hasClock(params.getEndTime())) {
                time += "_" + format("HH:mm", end);
            }
            repeat.setTime(time);
        }
        return repeat;
    }

    private static boolean hasClock(String time) {
        return time.contains(":") || time.trim().matches("\\d{9,}");
    }

    /**
     * A device calendar RRULE (RFC 5545) as an every-time rule anchored at startTime. FREQ and
     * INTERVAL give the unit and count; BYDAY, BYMONTHDAY and BYMONTH the days, otherwise the
     * start's own; UNTIL, or the day of the COUNT-th time, becomes the repeat end. The event's
     * duration in seconds is kept as the time range "HH:mm:ss_HH:mm:ss".
     */
    public static ScheduleRepeatParam dealSystemRuleToSchedule(String rule, long startTime, long duration) {
        ScheduleRepeatParam param = new ScheduleRepeatParam();
        param.setEveryTime(true);
        param.setRepeatStartTime(startTime);
        Map<String, String> parts = new LinkedHashMap<String, String>();
        for (String part : rule.replace("RRULE:", "").split(";")) {
            int index = part.indexOf('=');
            if (index > 0) {
                parts.put(part.substring(0, index).trim().toUpperCase(Locale.US), part.substring(index + 1).trim());
            }
        }
        String interval = parts.containsKey("INTERVAL") ? parts.get("INTERVAL") : "1";
        String freq = parts.get("FREQ");
        List<String> weekdays = new ArrayList<String>();
        String ordinal = parts.get("BYSETPOS");
        if (parts.containsKey("BYDAY")) {
            for (String byDay : parts.get("BYDAY").split(",")) {
                String code = byDay.substring(byDay.length() - 2);
                if (byDay.length() > 2) {
                    ordinal = byDay.substring(0, byDay.length() - 2).replace("+", "");
                }
                weekdays.add("" + ("MOTUWETHFRSASU".indexOf(code) / 2 + 1));
            }
        }
        String monthDays = parts.containsKey("BYMONTHDAY") ? parts.get("BYMONTHDAY").replace(",", "|") : null;
        if ("DAILY".equals(freq)) {
            param.setDay(interval);
        } else if ("WEEKLY".equals(freq)) {
            param.setWeek(interval);
            param.setDay(weekdays.isEmpty() ? null : TextUtils.join("|", weekdays));
        } else if ("MONTHLY".equals(freq) || "YEARLY".equals(freq)) {
            if ("YEARLY".equals(freq)) {
                param.setYear(interval);
                param.setMonth(parts.containsKey("BYMONTH") ? parts.get("BYMONTH").replace(",", "|") : null);
            } else {
                param.setMonth(interval);
            }
            if (ordinal != null && !weekdays.isEmpty()) {
                param.setWeek(ordinal);
                param.setDay(TextUtils.join("|", weekdays));
            } else {
                param.setDay(monthDays);
            }
        }
        fillStartDefaults(param, startTime);
        if (duration > 0) {
            param.setTime(format("HH:mm:ss", startTime) + "_" + format("HH:mm:ss", startTime + duration * 1000));
        }
        if (parts.containsKey("UNTIL")) {
            param.setEndRepeat(true);
            param.setRepeatEndTime(parseRuleTime(parts.get("UNTIL")));
        } else if (parts.containsKey("COUNT")) {
            param.setEndRepeat(true);
            param.setCount(Integer.parseInt(parts.get("COUNT")));
            param.setRepeatEndTime(countEnd(param, startTime, param.getCount()));
        }
        return param;
    }

    /**
     * The list fields the rule needs but did not give take the start's weekday, day or month, as
     * the quick repeat list writes them.
     */
    private static void fillStartDefaults(ScheduleRepeatParam param, long startTime) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        if (!TextUtils.isEmpty(param.getYear()) && TextUtils.isEmpty(param.getMonth())) {
            param.setMonth("" + (start.get(Calendar.MONTH) + 1));
        }
        boolean hasUnit = !TextUtils.isEmpty(param.getYear()) || !TextUtils.isEmpty(param.getMonth())
                || !TextUtils.isEmpty(param.getWeek());
        if (hasUnit && TextUtils.isEmpty(param.getDay())) {
            boolean weekly = TextUtils.isEmpty(param.getYear()) && TextUtils.isEmpty(param.getMonth());
            param.setDay("" + (weekly ? getDayofWeekToInt(start) : start.get(Calendar.DAY_OF_MONTH)));
        }
    }

    private static long parseRuleTime(String value) {
        boolean utc = value.endsWith("Z");
        String digits = value.replace("Z", "").replace("T", "");
        SimpleDateFormat format = new SimpleDateFormat(digits.length() > 8 ? "yyyyMMddHHmmss" : "yyyyMMdd", Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return format.parse(digits).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The time of day of the start on the day the count runs out, searched up to 100 years ahead.
     */
    private static long countEnd(ScheduleRepeatParam param, long startTime, int count) {
        long time = startTime;
        for (int i = 0; i < 36525 && count > 0; i++, time = addDays(startTime, i)) {
            if (isShowCalendar(time, startTime, param) && --count == 0) {
                return time;
            }
        }
        return 0;
    }

    private static long addDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    // ---------------------------------------------------------------- 屏幕与对话框

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dims the window behind popups: 1.0 is normal, lower is darker.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * The theme's primary colour with the given opacity (0..1).
     */
    public static int getCompatColor(Context context, float alpha) {
        TypedValue value = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true)
                ? value.data : Color.GRAY;
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Once the options menu is laid out, its text items take the theme's primary colour.
     */
    public static void setFragmentActivityMenuColor(final Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                tintMenuItems(decor, getCompatColor(activity, 1f));
            }
        });
    }

    private static void tintMenuItems(View view, int color) {
        if (view instanceof ActionMenuItemView) {
            ((ActionMenuItemView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tintMenuItems(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One OK button; a null listener only closes the dialog.
     */
    public static void showErrorConfirmDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static void showConfirmDialog(Context context, int title, int message,
                                         DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, context.getString(title), context.getString(message), listener);
    }

    /**
     * OK runs the listener; cancel only closes.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Like showConfirmDialog, with the OK button reading 去设置.
     */
    public static void showConfirmSetDialog(Context context, int title, int message,
                                            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("去设置", listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * A list dialog, built but not shown: the caller shows it. which is the item's index.
     */
    public static AlertDialog showSelectDialog(Context context, String title, String[] items,
                                               DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    public static AlertDialog showSelectDialog(Context context, int title, int items,
                                               DialogInterface.OnClickListener listener) {
        return showSelectDialog(context, context.getString(title),
                context.getResources().getStringArray(items), listener);
    }

    // ---------------------------------------------------------------- 系统

    /**
     * Distinct ids for distinct strings, never negative.
     */
    public static int getNofiticationID(String value) {
        return value.hashCode() & 0x7fffffff;
    }

    public static boolean isNetworkConnected(Context context) {
        return SystemUtils.isNetworkConnected(context);
    }

    public static String getImei(Context context) {
        return SystemUtils.getImei(context);
    }

    /**
     * A meta-data value of the application, as text; null when absent.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * versionName of the app; "" when unknown.
     */
    public static String getCurrentVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MIUI's own permission editor for the app, else the system app details page.
     */
    public static void gotoMiuiPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    /**
     * Hands the download to the system download manager, which shows its progress under title.
     */
    public static void downLoadFile(Context context, String url, String destPath, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(destPath)));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    /**
     * Starts DownloadService for the attachment; it saves the file and reports in a notification.
     */
    public static void downloadFile(Activity activity, Attachment attachment) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zalmevel.teams.app.cooperation.utils.DownloadService");
        intent.putExtra("EXTRA_DOWNLOAD_FILE_NAME", attachment.getName());
        intent.putExtra("EXTRA_DOWNLOAD_ATTACHMENT", attachment);
        activity.startService(intent);
    }

    /**
     * Opens the file chooser; the result carries the chosen paths as "EXTRA_SELECTED_PATH"
     * (ArrayList<String>). With multiple, files are ticked and handed back together.
     */
    public static void selectFile(Activity activity, int requestCode, boolean multiple) {
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra(FileChooseActivity.EXTRA_MULTIPLE, multiple);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Activities opened from outside slide in from the right, as the app's own screens do.
     */
    public static void animateActivityInOut(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
        }
    }

    /**
     * Route to the marker in the AMap app (its URI scheme); a toast when the app is missing. No
     * marker yet: nothing happens.
     */
    public static void openGaoDeMap(Context context, Marker marker) {
        if (marker == null || marker.getPosition() == null) {
            return;
        }
        LatLng position = marker.getPosition();
        String uri = "androidamap://route?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + position.latitude + "&dlon=" + position.longitude
                + "&dname=" + Uri.encode(marker.getTitle() == null ? "" : marker.getTitle()) + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.autonavi.minimap");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.sch_message_no_amap, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the view into a bitmap. A view not yet laid out is measured at the screen's width
     * first.
     */
    public static Bitmap shotView(Activity activity, View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(activity), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
