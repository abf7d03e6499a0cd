/*
 * Checks fromSolar and getLunarText against fixed dates: lunar new years, the table's first day,
 * leap months and months ending on the 29th or 30th day. Each case asserts both the text and the
 * zero-based day, so 三十 must pair with 29.
 */
package app.notify;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarDateTest {

    private static void assertLunar(String text, int daysOfMonth, int year, int month, int day) {
        LunarDate date = LunarDate.fromSolar(year, month, day);
        assertEquals(text, date.getLunarText());
        assertEquals(daysOfMonth, date.daysOfMonth());
    }

    @Test
    public void convertsNewYearsLeapMonthsAndMonthEnds() {
        assertLunar("正月初一", 0, 2024, 2, 10);
        assertLunar("腊月三十", 29, 2024, 2, 9);
        assertLunar("闰二月初一", 0, 2023, 3, 22);
        assertLunar("二月三十", 29, 2023, 3, 21);
        assertLunar("闰六月初一", 0, 2025, 7, 25);
        assertLunar("八月十五", 14, 2026, 9, 25);
        assertLunar("冬月初七", 6, 2026, 12, 15);
        assertLunar("冬月三十", 29, 2027, 1, 7);
        assertLunar("腊月初一", 0, 2027, 1, 8);
        assertLunar("正月初一", 0, 1900, 1, 31);
    }
}
