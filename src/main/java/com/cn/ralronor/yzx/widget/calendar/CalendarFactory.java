/*
 * Builds the cells of a month calendar grid and caches each list by year and month. It first adds
 * padding cells from the previous month, then the month's own days. Days that don't fit into 35
 * cells are written over the first cells. geCalendarBean normalizes each date and fills in the
 * week, chinaMonth and chinaDay fields.
 */
package com.cn.ralronor.yzx.widget.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarFactory {

    private static HashMap<String, List<CalendarBean>> cache = new HashMap<String, List<CalendarBean>>();

    /**
     * 得到一个月填充满的数据
     *
     * @param year
     * @param month
     * @return
     */
    public static List<CalendarBean> getMonthOfDayList(int year, int month) {
        // 缓存处理
        String key = "" + year + month;
        if (cache.containsKey(key)) {
            List<CalendarBean> out = cache.get(key);
            if (out != null)
                return out;
            cache.remove(key);
        }
        // The list is cached before it is filled, and every later call for this key returns this
        // same instance, so changes to it show up for all callers.
        List<CalendarBean> out = new ArrayList<CalendarBean>();
        cache.put(key, out);
        int fweek = CalendarUtil.getDayOfWeek(year, month, 1);
        int total = CalendarUtil.getDayOfMaonth(year, month);
        /**
         * fweek = 4  --->  3,2,1
         * 循环的初始位置
         */
        for (int j = fweek - 1; j > 0; j--) {
            // Day 1 - j is 0 or below and geCalendarBean normalizes it; fweek 4 gives days -2, -1
            // and 0, the last three days of the previous month, flagged -1.
            CalendarBean b = geCalendarBean(year, month, 1 - j);
            b.mothFlag = -1;
            out.add(b);
        }
        /**
         * 将每一天的数据添加到列表
         */
        for (int k = 0; k < (total + fweek > 35 ? 35 - fweek + 1 : total); k++) {
            CalendarBean b = geCalendarBean(year, month, k + 1);
            out.add(b);
        }

        System.out.println("hello:"+(fweek+total));
        // 超出35格的日期覆盖到开头的位置
        if (fweek + total > 35) {
            for (int k = 35 - fweek + 1; k < total; k++) {
                CalendarBean b = geCalendarBean(year, month, k + 1);
                out.remove(k - (35 - fweek + 1));
                out.add(k - (35 - fweek + 1), b);
            }
        }
        return out;
    }

    public static CalendarBean geCalendarBean(int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so (2024, 3, 0) becomes 29 February 2024, and the fields
        // are read back so the bean holds that real date.
        c.set(year, month - 1, day);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        CalendarBean bean = new CalendarBean(year, month, day);
        bean.week = CalendarUtil.getDayOfWeek(year, month, day);
        String[] chinaDate = ChinaDate.getChinaDate(year, month, day);
        bean.chinaMonth = chinaDate[0];
        bean.chinaDay = chinaDate[1];

        return bean;
    }


    public static void main(String[] args) {

    }

}
