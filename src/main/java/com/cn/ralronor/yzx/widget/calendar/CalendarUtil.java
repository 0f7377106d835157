package com.cn.ralronor.yzx.widget.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Solar calendar maths. Months are 1-based; a month outside 1..12 rolls into the years around it
 * (month 0 is December of the year before, month 13 January of the next), as the calendar pager
 * counts months from its middle page.
 */
public class CalendarUtil {

    /**
     * Number of days of the month, e.g. 29 for February 2000.
     */
    public static int getDayOfMaonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week of the date: 1 = Sunday ... 7 = Saturday, so a month whose first day is a
     * Wednesday starts with 3 cells of the month before.
     */
    public static int getDayOfWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * {year, month (1-12), day} of the date.
     */
    public static int[] getYMD(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
}
