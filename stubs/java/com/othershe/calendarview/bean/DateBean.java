// Stand-in for com.othershe.calendarview.bean.DateBean (CalendarView library; written from the app's callers).
package com.othershe.calendarview.bean;

/**
 * One day cell of a month page.
 */
public class DateBean {

    /** A day of the month before the page's month, shown in the first row. */
    public static final int TYPE_LAST_MONTH = 0;
    /** A day of the page's own month. */
    public static final int TYPE_THIS_MONTH = 1;
    /** A day of the month after the page's month, shown in the last rows. */
    public static final int TYPE_NEXT_MONTH = 2;

    private final int[] solar;
    private final int type;

    public DateBean(int year, int month, int day, int type) {
        this.solar = new int[]{year, month, day};
        this.type = type;
    }

    /** {year, month (1-12), day}. */
    public int[] getSolar() {
        return solar.clone();
    }

    public int getType() {
        return type;
    }
}
