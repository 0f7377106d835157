// Stand-in for com.othershe.calendarview.listener.OnSingleChooseListener (CalendarView library; written from the
// app's callers).
package com.othershe.calendarview.listener;

import android.view.View;

import com.othershe.calendarview.bean.DateBean;

public interface OnSingleChooseListener {
    /** A day was tapped; view is the month page that holds it. */
    void onSingleChoose(View view, DateBean date);
}
