/*
 * Converts a Gregorian date into a lunar month and day by counting whole days from 1900-01-31 and
 * walking the YEARS table month by month, leap months included, until the count fits inside one
 * month. fromSolar is the only way to build an instance. The lunar year reached is not kept, so a
 * result holds just the month, the leap flag and the zero-based day. getLunarText turns those
 * three values into Chinese text through the MONTHS and DIGITS character strings. Dates outside
 * the table's range fail with IllegalArgumentException.
 */
package app.notify;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A solar date in the Chinese lunar calendar, from 1900-01-31 (the 1st of the 1st month of lunar
 * 1900) to the last day of lunar 2100.
 */
public class LunarDate {

    /**
     * One entry a lunar year from 1900: bits 15 to 4 are months 1 to 12 (set: 30 days, clear: 29),
     * bits 3 to 0 the leap month that follows that month (0: none), bit 16 the leap month's
     * length (set: 30 days).
     */
    private static final int[] YEARS = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    private static final String MONTHS = "正二三四五六七八九十冬腊";
    private static final String DIGITS = "一二三四五六七八九十";

    private final int month;
    private final boolean leap;
    private final int day;

    private LunarDate(int month, boolean leap, int day) {
        this.month = month;
        this.leap = leap;
        this.day = day;
    }

    /**
     * @param month 1-based, as is the lunar month of the result
     */
    public static LunarDate fromSolar(int year, int month, int day) {
        // Days since the first supported day, both ends taken at UTC midnight so the difference is
        // exact: 1900-02-01 gives 1, which the first month's check turns into month 1, day index 1
        // (正月初二); any earlier date gives a negative number.
        int offset = (int)(epochDay(year, month, day) - epochDay(1900, 1, 31));
        // A negative offset skips the loop and reaches the throw; inside, offset is only reduced
        // when it is at least the month's length, so it never goes negative again. The year index
        // y only picks the table entry.
        for (int y = 0; offset >= 0 && y < YEARS.length; y++) {
            int info = YEARS[y];
            for (int m = 1; m <= 12; m++) {
                // Month m is read from bit 16 - m: month 1 reads bit 15 and month 12 reads bit 4.
                int length = ((info >> (16 - m)) & 1) == 1 ? 30 : 29;
                // The date falls in this month, and what remains of the count is the zero-based
                // day.
                if (offset < length) {
                    return new LunarDate(m, false, offset);
                }
                offset -= length;
                // A leap month is tried right after the regular month it follows; since m starts
                // at 1, a leap field of 0 never matches and the year has 12 months.
                if (m == (info & 0xf)) {
                    length = (info & 0x10000) != 0 ? 30 : 29;
                    if (offset < length) {
                        return new LunarDate(m, true, offset);
                    }
                    offset -= length;
                }
            }
        }
        // Reached for dates before 1900-01-31 or after the last day the table covers.
        throw new IllegalArgumentException("Out of the lunar calendar's range: " + year + "-" + month + "-" + day);
    }

    /**
     * Whole days from 1970-01-01. Calendar months are zero-based, hence month - 1. clear() zeroes
     * the time fields, so the instant is midnight and an exact multiple of 86400000 ms, which
     * keeps the division exact even before 1970; UTC avoids daylight-saving shifts. The calendar
     * is lenient by default, so an out-of-range day rolls over: 2024, 2, 30 counts as March 1.
     */
    private static long epochDay(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 86400000L;
    }

    /** The zero-based day of the lunar month: 0 on the 1st, 14 on the 15th. */
    public int daysOfMonth() {
        return day;
    }

    /** The lunar month and day in Chinese, such as 正月初一, 闰二月十五 or 冬月三十. */
    public String getLunarText() {
        // One-based day, 1 to 30.
        int d = day + 1;
        String dayText;
        // Day 10 needs its own case: the tens rule below would give 一十.
        if (d == 10) {
            dayText = "初十";
        } else if (d % 10 == 0) {
            dayText = DIGITS.charAt(d / 10 - 1) + "十";
        } else {
            // The prefix is chosen by tens (初 for 1 to 9, 十 for 11 to 19, 廿 for 21 to 29) and the
            // digit by units: 15 gives 十五, 7 gives 初七. The empty string forces string
            // concatenation, since two chars added alone would give an int.
            dayText = "初十廿".charAt(d / 10) + "" + DIGITS.charAt(d % 10 - 1);
        }
        // Months 11 and 12 come out as 冬 and 腊.
        return (leap ? "闰" : "") + MONTHS.charAt(month - 1) + "月" + dayText;
    }
}
