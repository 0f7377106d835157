package com.cn.ralronor.yzx.widget.calendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chinese lunar calendar (农历) for the lunar years 1900 to 2100: month and day names of a solar
 * date, and the month and day lists of a lunar year for the birthday wheels.
 */
public class ChinaDate {

    /**
     * One entry per lunar year from 1900: bit i (i = 0..12) is set when the year's (i+1)-th month,
     * counted in order with the leap month, has 30 days (else 29); bits 13..16 hold the month the
     * leap month follows (0 = no leap month). Worked out from the astronomical new moons and
     * solar terms in China's time zone.
     */
    private static final int[] LUNAR_INFO = {
            0x116d2,0x00752,0x00ea5,0x0b64a,0x0064b,0x00a9b,0x09556,0x0056a,0x00b59,0x05752,
            0x00752,0x0db25,0x00b25,0x00a4b,0x0b4ab,0x002ad,0x0056b,0x06b69,0x00da9,0x0fd92,
            0x00e92,0x00d25,0x0da4d,0x00a56,0x002b6,0x095b5,0x006d4,0x00ea9,0x05e92,0x00e92,
            0x0cd26,0x0052b,0x00a57,0x0b2b6,0x00b5a,0x006d4,0x06ec9,0x00749,0x0f693,0x00a93,
            0x0052b,0x0ca5b,0x00aad,0x0056a,0x09b55,0x00ba4,0x00b49,0x05a93,0x00a95,0x0f52d,
            0x00536,0x00aad,0x0b5aa,0x00db2,0x00da4,0x07d49,0x00d4a,0x10a95,0x00a97,0x00556,
            0x0cab5,0x00ad5,0x006d2,0x08ea5,0x00ea5,0x0064a,0x06c97,0x00a9b,0x0f55a,0x0056a,
            0x00b69,0x0b752,0x00b52,0x00b25,0x0964b,0x00a4b,0x114ab,0x002ad,0x0056d,0x0cb69,
            0x00da9,0x00d92,0x09d25,0x00d25,0x15a4d,0x00a56,0x002b6,0x0e5b5,0x006d5,0x00ea9,
            0x0be92,0x00e92,0x00d26,0x06a56,0x00a57,0x114d6,0x0035a,0x006d5,0x0aec9,0x00749,
            0x00693,0x0952b,0x0052b,0x00a5b,0x0555a,0x0056a,0x0fb55,0x00ba4,0x00b49,0x0ba93,
            0x00a95,0x0052d,0x08a6d,0x00ab5,0x135aa,0x005d2,0x00da5,0x0dd4a,0x00e4a,0x00c95,
            0x0952e,0x00556,0x00ab5,0x055b2,0x006d2,0x0cea5,0x00f25,0x0064a,0x0ac97,0x004ab,
            0x0055b,0x06ad6,0x00b69,0x17752,0x00b52,0x00b25,0x0da4b,0x00a4b,0x004ab,0x0a55b,
            0x005ad,0x00b6a,0x05b52,0x00d92,0x0fd25,0x00d25,0x00a55,0x0b4ad,0x004b6,0x005b5,
            0x06daa,0x00ec9,0x11e92,0x00e92,0x00d26,0x0ca56,0x00a57,0x004d6,0x086d5,0x00755,
            0x00749,0x06e93,0x00693,0x0f52b,0x0052b,0x00a5b,0x0b55a,0x0056a,0x00b65,0x0974a,
            0x00b49,0x11a95,0x00a95,0x0052d,0x0caad,0x00ab5,0x005aa,0x08ba5,0x00da5,0x00d4a,
            0x07c95,0x00c96,0x0f94e,0x00556,0x00ab5,0x0b5b2,0x006d2,0x00ea5,0x08e4a,0x0068b,
            0x10c97,0x004ab,0x0055b,0x0cad6,0x00b6a,0x00752,0x09725,0x00b45,0x00a8b,0x0549b,
            0x004ab
    };

    private static final int FIRST_YEAR = 1900;
    /** Solar date of the lunar new year of 1900: 1900-01-31, as days since 1970-01-01. */
    private static final long FIRST_NEW_YEAR = epochDay(1900, 1, 31);

    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Lunar {month name, day name} of a solar date, e.g. 2017-04-05 gives {"三月", "初九"}; a leap
     * month reads "闰" + its name. Outside the table both are "".
     */
    public static String[] getChinaDate(int year, int month, int day) {
        long offset = epochDay(year, month, day) - FIRST_NEW_YEAR;
        if (offset < 0) {
            return new String[]{"", ""};
        }
        for (int y = FIRST_YEAR; y < FIRST_YEAR + LUNAR_INFO.length; y++) {
            int len = yearDays(y);
            if (offset < len) {
                List<String> names = getLaunr(y);
                int info = LUNAR_INFO[y - FIRST_YEAR];
                for (int i = 0; i < names.size(); i++) {
                    int ml = monthDays(info, i);
                    if (offset < ml) {
                        return new String[]{names.get(i), dayName((int) offset + 1)};
                    }
                    offset -= ml;
                }
            }
            offset -= len;
        }
        return new String[]{"", ""};
    }

    /**
     * Month names of a lunar year in order, the leap month after the month it repeats (12 or 13
     * names); the plain 12 outside the table.
     */
    public static List<String> getLaunr(int year) {
        List<String> list = new ArrayList<String>(Arrays.asList(MONTH_NAMES));
        int leap = leapMonth(year);
        if (leap > 0) {
            list.add(leap, "闰" + MONTH_NAMES[leap - 1]);
        }
        return list;
    }

    /**
     * Day names ("初一" ... "廿九" or "三十") of the month-th month (1-based, counted as in
     * getLaunr, leap month included) of a lunar year; 30 days outside the table.
     */
    public static List<String> getDay(int year, int month) {
        int days = 30;
        if (year >= FIRST_YEAR && year < FIRST_YEAR + LUNAR_INFO.length) {
            int info = LUNAR_INFO[year - FIRST_YEAR];
            int count = leapMonth(year) > 0 ? 13 : 12;
            int index = Math.max(0, Math.min(month, count) - 1);
            days = monthDays(info, index);
        }
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= days; i++) {
            list.add(dayName(i));
        }
        return list;
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
    }

    private static int leapMonth(int year) {
        if (year < FIRST_YEAR || year >= FIRST_YEAR + LUNAR_INFO.length) {
            return 0;
        }
        return (LUNAR_INFO[year - FIRST_YEAR] >> 13) & 0xf;
    }

    private static int monthDays(int info, int index) {
        return (info & (1 << index)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int info = LUNAR_INFO[year - FIRST_YEAR];
        int count = leapMonth(year) > 0 ? 13 : 12;
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += monthDays(info, i);
        }
        return sum;
    }

    /**
     * Days since 1970-01-01 of a proleptic Gregorian date; month and day may run over (month 13 is
     * January of the next year, day 0 the last day of the month before).
     */
    private static long epochDay(int year, int month, int day) {
        long m0 = month - 1;
        long y = year + (m0 >= 0 ? m0 / 12 : (m0 - 11) / 12);
        long m = m0 - (y - year) * 12 + 1;
        if (m <= 2) {
            y--;
        }
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        long mp = (m + 9) % 12;
        long doy = (153 * mp + 2) / 5;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468 + day - 1;
    }
}
