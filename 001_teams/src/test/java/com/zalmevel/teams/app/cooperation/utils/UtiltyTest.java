package com.zalmevel.teams.app.cooperation.utils;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.calendar.Utils.Utils;
import com.zalmevel.teams.app.cooperation.utils.time.DateTime;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtiltyTest {

    private static long at(int y, int m, int d, int hour, int minute) {
        return new DateTime(y, m, d, hour, minute).getMillis();
    }

    private static long day(int y, int m, int d) {
        return at(y, m, d, 0, 0);
    }

    /**
     * Every-time rule as the repeat screens write it.
     */
    private static ScheduleRepeatParam rule(String year, String month, String week, String day) {
        ScheduleRepeatParam p = new ScheduleRepeatParam();
        p.setEveryTime(true);
        p.setYear(year);
        p.setMonth(month);
        p.setWeek(week);
        p.setDay(day);
        return p;
    }

    /**
     * The days of March..May 2024 (or the given span) on which the rule shows, as "M-d".
     */
    private static List<String> shown(ScheduleRepeatParam p, long anchor, long from, int days) {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        for (int i = 0; i < days; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (Utilty.isShowCalendar(c.getTimeInMillis(), anchor, p)) {
                list.add((c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
            }
        }
        return list;
    }

    @Test
    public void repeatRulesOverDays() {
        long wed = at(2024, 3, 6, 9, 30);
        // every 2 days, nothing before the anchor
        assertEquals("[3-6, 3-8, 3-10]", shown(rule("", "", "", "2"), wed, day(2024, 3, 1), 11).toString());
        // every 2 weeks on Monday and Wednesday, weeks starting Monday
        assertEquals("[3-6, 3-18, 3-20, 4-1]", shown(rule("", "", "2", "1|3"), wed, day(2024, 3, 4), 30).toString());
        // monthly on the 31st skips short months; -1 is each month's last day
        long jan31 = at(2024, 1, 31, 8, 0);
        assertEquals("[1-31, 3-31, 5-31]", shown(rule("", "1", "", "31"), jan31, day(2024, 1, 1), 160).toString());
        assertEquals("[1-31, 2-29, 3-31, 4-30]", shown(rule("", "1", "", "-1"), jan31, day(2024, 1, 1), 121).toString());
        // every 2 months on the 2nd Friday, and monthly on the last Friday
        assertEquals("[3-8, 5-10]", shown(rule("", "2", "2", "5"), wed, day(2024, 3, 1), 92).toString());
        assertEquals("[3-29, 4-26]", shown(rule("", "1", "-1", "5"), wed, day(2024, 3, 1), 61).toString());
        // yearly on 29 February only in leap years; yearly on the 2nd Sunday of May
        long leapDay = at(2024, 2, 29, 8, 0);
        ScheduleRepeatParam feb29 = rule("1", "2", "", "29");
        assertTrue(Utilty.isShowCalendar(day(2028, 2, 29), leapDay, feb29));
        assertFalse(Utilty.isShowCalendar(day(2025, 2, 28), leapDay, feb29));
        assertFalse(Utilty.isShowCalendar(day(2025, 3, 1), leapDay, feb29));
        ScheduleRepeatParam mothersDay = rule("1", "5", "2", "7");
        assertEquals("[5-11]", shown(mothersDay, wed, day(2025, 5, 1), 31).toString());
        // a param that does not repeat shows on its own day only
        assertEquals("[3-6]", shown(new ScheduleRepeatParam(), wed, day(2024, 3, 1), 31).toString());

        // the repeat end, checked by day as the calendar does: both ends' days included
        long end = at(2024, 3, 10, 7, 0);
        assertTrue(Utilty.isBetweenDate(day(2024, 3, 6), wed, end));
        assertTrue(Utilty.isBetweenDate(day(2024, 3, 10), wed, end));
        assertFalse(Utilty.isBetweenDate(day(2024, 3, 11), wed, end));
        assertFalse(Utilty.isBetweenDate(day(2024, 3, 5), wed, end));
    }

    @Test
    public void specificTimeRules() {
        ScheduleRepeatParam p = new ScheduleRepeatParam();
        p.setSpecificTime(true);
        p.setYear("2024");
        p.setMonth("-1");
        p.setWeek("-1");
        p.setDay("5");
        p.setRepeatText("W");
        long from = at(2024, 1, 2, 9, 0);
        // the last Friday of December 2024
        assertEquals("[12-27]", shown(p, from, day(2024, 12, 1), 31).toString());
        assertFalse(Utilty.isShowCalendar(day(2025, 12, 26), from, p));
    }

    @Test
    public void fastTypesAndRepeatText() {
        long wed = at(2024, 3, 6, 9, 30);
        assertEquals("everyday", Utilty.getRepeatFastType(rule(null, null, null, "1"), wed));
        assertEquals("everyweek", Utilty.getRepeatFastType(rule(null, null, "1", "3"), wed));
        assertEquals("everytwoweek", Utilty.getRepeatFastType(rule(null, null, "2", "3"), wed));
        assertEquals("everymonth", Utilty.getRepeatFastType(rule(null, "1", null, "6"), wed));
        assertEquals("everyyear", Utilty.getRepeatFastType(rule("1", "3", null, "6"), wed));
        assertEquals("custom", Utilty.getRepeatFastType(rule(null, null, "1", "1|3"), wed));
        assertEquals("custom", Utilty.getRepeatFastType(rule(null, "1", null, "7"), wed));
        assertEquals("", Utilty.getRepeatFastType(null, wed));

        assertEquals("每天", Utilty.getEveryRepeat(rule("", "", "", "1")));
        assertEquals("每3天", Utilty.getEveryRepeat(rule("", "", "", "3")));
        assertEquals("每2周的星期一、星期日", Utilty.getEveryRepeat(rule("", "", "2", "1|7")));
        assertEquals("每月的1日、15日", Utilty.getEveryRepeat(rule("", "1", "", "1|15")));
        assertEquals("每2个月的第二个星期五", Utilty.getEveryRepeat(rule("", "2", "2", "5")));
        assertEquals("每月的最后一个星期五", Utilty.getEveryRepeat(rule("", "1", "-1", "5")));
        assertEquals("每年的3月、5月6日", Utilty.getEveryRepeat(rule("1", "3|5", "", "6")));
        assertEquals("", Utilty.getEveryRepeat(null));
    }

    @Test
    public void deviceCalendarRules() {
        long wed = at(2024, 3, 6, 9, 0);
        ScheduleRepeatParam weekly = Utilty.dealSystemRuleToSchedule("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=4", wed, 3600);
        assertEquals("2", weekly.getWeek());
        assertEquals("1|3", weekly.getDay());
        assertEquals("09:00:00_10:00:00", weekly.getTime());
        // the 4th time is Monday 1 April: 6, 18, 20 March, 1 April
        assertEquals("2024-04-01", Utilty.getDateDisplay(weekly.getRepeatEndTime()));

        ScheduleRepeatParam lastFriday = Utilty.dealSystemRuleToSchedule("RRULE:FREQ=MONTHLY;BYDAY=-1FR;UNTIL=20241231T000000Z", wed, 0);
        assertEquals("1", lastFriday.getMonth());
        assertEquals("-1", lastFriday.getWeek());
        assertEquals("5", lastFriday.getDay());
        assertTrue(lastFriday.isEndRepeat());
        assertTrue(Utilty.isShowCalendar(day(2024, 5, 31), wed, lastFriday));

        ScheduleRepeatParam yearly = Utilty.dealSystemRuleToSchedule("FREQ=YEARLY", wed, 0);
        assertEquals("everyyear", Utilty.getRepeatFastType(yearly, wed));
        assertEquals("everyday", Utilty.getRepeatFastType(Utilty.dealSystemRuleToSchedule("FREQ=DAILY", wed, 0), wed));
    }

    @Test
    public void dateDisplaysCallersSplitAndParse() {
        long t = at(2024, 3, 5, 14, 7);
        String[] ymd = Utilty.getDateDisplay(t).split("-");
        assertEquals(2024, Integer.parseInt(ymd[0]));
        assertEquals(3, Integer.parseInt(ymd[1]));
        assertEquals(5, Integer.parseInt(ymd[2]));
        assertEquals(t, Utilty.getTimeFromTimeStr(Utilty.getDateTimeDisplay(t)));
        assertEquals(t, Utilty.getTimeFromTimeStr(Utilty.getDateTimeAllDisplay(t)));
        assertEquals(day(2024, 3, 5), Utilty.getTimeFromTimeStr("2024-03-05"));
        assertEquals(0, Utilty.getTimeFromTimeStr("下午"));
        assertFalse(Utilty.getDateTimeDisplayForRecord(t).matches(".*[/: ].*"));
        assertEquals("14:07", Utilty.getTime(t));
        // clock times are offsets from 08:00
        assertEquals(at(2024, 3, 5, 14, 30), at(2024, 3, 5, 8, 0) + Utilty.getTimeMillis("14:30"));
        assertEquals(-3600_000L, Utilty.getTimeMillis("07:00:00"));
        assertEquals(at(2024, 3, 5, 8, 0), Utilty.getDayInitial(t));
        assertArrayEquals(new String[]{"1", "-1", "15"}, Utilty.getDateMore("1|-1,15|"));
        assertNull(Utilty.getDateMore(""));

        android.content.Context c = RuntimeEnvironment.getApplication();
        long shown = day(2024, 3, 5);
        assertEquals("09:00 - 10:00", Utilty.getFormatTimeStrForCal(c, at(2024, 3, 5, 9, 0), at(2024, 3, 5, 10, 0), shown));
        assertEquals("09:00", Utilty.getFormatTimeStrForCal(c, at(2024, 3, 5, 9, 0), 0, shown));
        assertEquals("09:00 - 3月6日 10:00", Utilty.getFormatTimeStrForCal(c, at(2024, 3, 5, 9, 0), at(2024, 3, 6, 10, 0), shown));
        assertEquals("2024年12月31日 22:00 - 1月1日 01:00",
                Utilty.getFormatTimeStrForCal(c, at(2024, 12, 31, 22, 0), at(2025, 1, 1, 1, 0), day(2025, 1, 2)));
        assertEquals("2023年3月4日", Utilty.getDateSpecialDisplay(c, at(2023, 3, 4, 9, 0), false));
        assertTrue(Utilty.getDateSpecialDisplay(c, System.currentTimeMillis()).endsWith(" 今天"));
        assertTrue(Utilty.getTimeSpecialDisplay(System.currentTimeMillis() - 86_400_000L, c).startsWith("昨天 "));
        assertEquals("准时提醒", Utilty.getStringOfAheadSecond(c, 0));
        assertEquals("提前15分钟提醒", Utilty.getStringOfAheadSecond(c, 15 * 60));
        assertEquals("提前2小时提醒", Utilty.getStringOfAheadSecond(c, 2 * 3600));
        assertEquals("提前7天提醒", Utilty.getStringOfAheadSecond(c, 7 * 86400));
        assertTrue(Utils.isToday(new DateTime()));
        assertFalse(Utils.isToday(new DateTime(System.currentTimeMillis() - 86_400_000L)));

        // weekday numbers and names the repeat screens convert back and forth
        Calendar sunday = Calendar.getInstance();
        sunday.setTimeInMillis(day(2024, 3, 10));
        assertEquals(7, Utilty.getDayofWeekToInt(sunday));
        for (int i = 1; i <= 7; i++) {
            assertEquals(i, Utilty.getWeekFromString("星期" + Utilty.getDayofWeekToString(i)));
        }
        assertEquals("05", Utilty.pad(5));
    }

    private static ScheduleParams reply(String start, String end, ScheduleRepeatParam repeat) {
        ScheduleParams.Params params = new ScheduleParams.Params();
        params.setStartTime(start);
        params.setEndTime(end);
        params.setRepeat(repeat);
        ScheduleParams result = new ScheduleParams();
        result.setParams(params);
        return result;
    }

    @Test
    public void repeatParamOfAParseReply() {
        // nothing recognised: null, which makes the create screen drop the reply
        assertNull(Utilty.getRepeatParam(new ScheduleParams()));
        assertNull(Utilty.getRepeatParam(reply("", "", null)));
        // a time alone: a param that does not repeat
        ScheduleRepeatParam once = Utilty.getRepeatParam(reply("2024-03-05 15:00:00", "", null));
        assertFalse(once.isEveryTime() || once.isSpecificTime());
        // a repeat takes its clock time from the start and end, HH:mm[_HH:mm]
        assertEquals("09:30_11:00", Utilty.getRepeatParam(reply("2024-03-05 09:30:00", "2024-03-05 11:00:00",
                rule(null, null, "1", "2"))).getTime());
        assertEquals("09:30", Utilty.getRepeatParam(reply("2024-03-05 09:30:00", "", rule(null, null, null, "1"))).getTime());
        // a date without a clock keeps it all day; a time the rule has stays
        assertNull(Utilty.getRepeatParam(reply("2024-03-05", "", rule(null, null, null, "1"))).getTime());
        ScheduleRepeatParam timed = rule(null, null, null, "1");
        timed.setTime("07:00");
        assertEquals("07:00", Utilty.getRepeatParam(reply("2024-03-05 09:30:00", "", timed)).getTime());
    }
}
