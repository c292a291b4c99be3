package com.zalmevel.teams.app.cooperation.calendar.Utils;

import android.icu.util.ChineseCalendar;

import com.zalmevel.teams.app.cooperation.utils.Utilty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarUtilsTest {

    private static String lunar(int y, int m, int d) {
        LunarCalendarUtils.Lunar l = LunarCalendarUtils.solarToLunar(new LunarCalendarUtils.Solar(y, m, d));
        return l.lunarYear + "-" + (l.isLeap ? "闰" : "") + l.lunarMonth + "-" + l.lunarDay;
    }

    @Test
    public void knownDatesAndTheTableAgreeWithIcu() {
        assertEquals("1900-1-1", lunar(1900, 1, 31));
        assertEquals("1999-11-25", lunar(2000, 1, 1));
        assertEquals("2024-1-1", lunar(2024, 2, 10));
        assertEquals("2023-12-30", lunar(2024, 2, 9));
        assertEquals("2023-闰2-1", lunar(2023, 3, 22));
        assertEquals("2023-3-1", lunar(2023, 4, 20));
        assertEquals("2020-闰4-1", lunar(2020, 5, 23));
        // Official dates where ICU's astronomy parts from the table.
        assertEquals("2012-7-1", lunar(2012, 8, 17));
        assertEquals("2027-1-1", lunar(2027, 2, 6));
        assertEquals("1987-闰6-1", lunar(1987, 7, 26));

        // Every third day of 1901-2099 against the platform's astronomical calendar, except the
        // years where it differs from the official calendar.
        String differ = "1917 1922 1954 1955 1987 1999 2012 2018 2027 2030 2070";
        Calendar solar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        solar.clear();
        solar.set(1901, Calendar.FEBRUARY, 19, 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        StringBuilder mismatches = new StringBuilder();
        while (solar.get(Calendar.YEAR) < 2100) {
            chinese.setTimeInMillis(solar.getTimeInMillis());
            String expected = (chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637) + "-"
                    + (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                    + (chinese.get(ChineseCalendar.MONTH) + 1) + "-" + chinese.get(ChineseCalendar.DAY_OF_MONTH);
            String actual = lunar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
            if (!expected.equals(actual) && !differ.contains("" + solar.get(Calendar.YEAR))) {
                mismatches.append(solar.get(Calendar.YEAR)).append('/').append(solar.get(Calendar.MONTH) + 1)
                        .append('/').append(solar.get(Calendar.DAY_OF_MONTH)).append(' ').append(expected)
                        .append(" != ").append(actual).append('\n');
            }
            solar.add(Calendar.DAY_OF_MONTH, 3);
        }
        assertEquals("", mismatches.toString());
    }

    @Test
    public void lunarDayTexts() {
        Map<String, Boolean> first = Utilty.getLunarDayString(2024, 2, 10, 2024, 1, 1);
        assertTrue(first.get("正月初一"));
        assertEquals(false, Utilty.getLunarDayString(2024, 2, 24, 2024, 1, 15).get("十五"));
        String[] days = {"初十", "十一", "二十", "廿三", "三十"};
        int[] numbers = {10, 11, 20, 23, 30};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], Utilty.getLunarDayString(2024, 3, 1, 2024, 2, numbers[i]).keySet().iterator().next());
        }
        assertEquals("腊月", Utilty.CHINESE_MONTH[11]);
    }
}
