package com.cn.ralronor.yzx.utils;

import android.icu.util.ChineseCalendar;

/**
 * Lunar calendar facts, worked out by the platform's Chinese calendar.
 */
public class CalendarTool {

    /** ChineseCalendar's extended year for a Gregorian-numbered lunar year. */
    private static final int EPOCH_OFFSET = 2637;

    /**
     * The month a lunar year repeats (its leap month follows that month), or 0 when it has none:
     * 2020 gives 4 (闰四月), 2021 gives 0.
     */
    public static int getLeapMonth(Integer year) {
        if (year == null) {
            return 0;
        }
        ChineseCalendar cc = lunarYearStart(year);
        for (int i = 0; i < 13; i++) {
            if (cc.get(ChineseCalendar.EXTENDED_YEAR) != year + EPOCH_OFFSET) {
                break;
            }
            if (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                return cc.get(ChineseCalendar.MONTH) + 1;
            }
            cc.add(ChineseCalendar.MONTH, 1);
        }
        return 0;
    }

    /**
     * Number of days (29 or 30) of a lunar month; month is 1-based, leap picks the repeated one.
     */
    public static int getLunarMonthDays(int year, int month, boolean leap) {
        ChineseCalendar cc = lunarYearStart(year);
        cc.set(ChineseCalendar.MONTH, month - 1);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
        return cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }

    private static ChineseCalendar lunarYearStart(int year) {
        ChineseCalendar cc = new ChineseCalendar();
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, year + EPOCH_OFFSET);
        cc.set(ChineseCalendar.MONTH, 0);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
        return cc;
    }
}
