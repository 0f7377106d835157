package com.cn.ralronor.yzx.widget.calendar;

/**
 * One day cell of the month grid. moth is the month (1-12); mothFlag is 0 for a day of the shown
 * month and -1 for a spill-over day of the month before; week is the day of the week (1 = Sunday);
 * chinaMonth/chinaDay are the lunar month and day names.
 */
public class CalendarBean {

    public int year;
    public int moth;
    public int day;
    public int week;
    public int mothFlag;
    public String chinaMonth;
    public String chinaDay;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    @Override
    public String toString() {
        return year + "-" + moth + "-" + day;
    }
}
