package com.cn.ralronor.yzx.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date strings for the fortune, booking and meditation screens.
 */
public class DayUtils {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDate() {
        return getFetureDate(0, "yyyy-MM-dd");
    }

    /**
     * The date days ahead of today in the given pattern; getFetureDate(1, "MM-dd") is tomorrow.
     */
    public static String getFetureDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Week-day name of the date days ahead of today, e.g. "周三".
     */
    public static String getWeekOfDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Seconds as HH:mm:ss: 1830 gives "00:30:30".
     */
    public static String getHMS(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
    }
}
