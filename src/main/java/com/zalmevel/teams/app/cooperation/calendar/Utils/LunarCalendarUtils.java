/*
 * Converts a Gregorian date to a lunar one. solarToLunar turns the date into a day count from
 * 1900-01-31 with epochDay and subtracts whole lunar years while the remainder covers one. It then
 * subtracts months in order, inserting the leap month right after its ordinary namesake, and what
 * remains is the zero-based day. Every month length, leap month and year length is read from
 * LUNAR_INFO through info, which throws once a year lies past the table.
 */
package com.zalmevel.teams.app.cooperation.calendar.Utils;

/**
 * 公历转农历，支持 1900-01-31（农历1900年正月初一）到 2100 年底。
 */
public class LunarCalendarUtils {

    /**
     * One entry per lunar year from 1900. Bits 0-3: leap month (0 = none); bits 4-15: months 12..1,
     * set for a 30-day month, clear for 29 days; bit 16: the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /**
     * Index 0 of LUNAR_INFO and the year of the day-0 reference date.
     */
    private static final int MIN_YEAR = 1900;

    /**
     * Gregorian date; the month is 1-based.
     */
    public static class Solar {
        public int solarYear;
        public int solarMonth;
        public int solarDay;

        public Solar(int solarYear, int solarMonth, int solarDay) {
            this.solarYear = solarYear;
            this.solarMonth = solarMonth;
            this.solarDay = solarDay;
        }
    }

    /**
     * lunarMonth is 1..12; isLeap marks the repeated (闰) month carrying that number.
     */
    public static class Lunar {
        public int lunarYear;
        public int lunarMonth;
        public int lunarDay;
        public boolean isLeap;
    }

    /**
     * Counts days from 1900-01-31 and walks lunar years, then months. A date before 1900-01-31 or
     * after the table's last year throws IllegalArgumentException.
     */
    public static Lunar solarToLunar(Solar solar) {
        // Example: 1900-01-31 itself gives offset 0, which passes through both loops as lunar
        // 1900, month 1, day 1, not leap.
        int offset = (int) (epochDay(solar.solarYear, solar.solarMonth, solar.solarDay)
                - epochDay(MIN_YEAR, 1, 31));
        if (offset < 0) {
            throw new IllegalArgumentException("date before 1900-01-31");
        }
        Lunar lunar = new Lunar();
        int year = MIN_YEAR;
        // For a date beyond the table this loop never stops on its own; info throws when yearDays
        // reads the first year past the end.
        while (offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        lunar.lunarYear = year;
        int leap = leapMonth(year);
        int month = 1;
        boolean inLeap = false;
        while (true) {
            // Month never passes 12 here, because offset is below yearDays, the sum of all months
            // of this year including the leap month.
            int days = inLeap ? leapDays(year) : monthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // The leap month follows the ordinary month with the same number.
            if (!inLeap && month == leap) {
                // A year with leap 0 never takes this branch, since month starts at 1.
                inLeap = true;
            } else {
                inLeap = false;
                month++;
            }
        }
        lunar.lunarMonth = month;
        lunar.isLeap = inLeap;
        // offset is zero-based within the month, hence the +1.
        lunar.lunarDay = offset + 1;
        return lunar;
    }

    private static int info(int year) {
        // Years below MIN_YEAR cannot arrive here, because solarToLunar rejects negative offsets
        // first.
        if (year - MIN_YEAR >= LUNAR_INFO.length) {
            throw new IllegalArgumentException("date after the lunar table");
        }
        return LUNAR_INFO[year - MIN_YEAR];
    }

    private static int yearDays(int year) {
        int sum = 0;
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        return info(year) & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (info(year) & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // Month 1 tests 0x8000 (bit 15) and month 12 tests 0x10 (bit 4), matching the table layout
        // described above.
        return (info(year) & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /**
     * Days since 1970-01-01 in the proleptic Gregorian calendar, free of time zones.
     */
    private static long epochDay(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        // Floors the division for negative years, so each era holds exactly 400 years (146097
        // days).
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        // Counts days from 1 March, so the leap day ends the counted year; month 3 gives 0 + day -
        // 1, and month 1 gives 306 + day - 1.
        long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 719468 is the day number of 1970-01-01 in this count; e.g. (1970, 1, 1) gives era 4, yoe
        // 369, doy 306 and doe 135080, and 4 * 146097 + 135080 - 719468 = 0.
        return era * 146097 + doe - 719468;
    }
}
