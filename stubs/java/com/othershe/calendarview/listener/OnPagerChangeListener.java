// Stand-in for com.othershe.calendarview.listener.OnPagerChangeListener (CalendarView library; written from the
// app's callers).
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    /** Another month is shown: {year, month (1-12), day}; day is the chosen day when it lies in that month, else 1. */
    void onPagerChanged(int[] date);
}
