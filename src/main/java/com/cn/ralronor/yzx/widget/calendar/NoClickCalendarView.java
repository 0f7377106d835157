package com.cn.ralronor.yzx.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Month page of NoScrollCalendarDateView: a CalendarView whose cells take no taps. The selected
 * day follows the pages, and the pager reports getSelect() through this OnItemClickListener.
 */
public class NoClickCalendarView extends CalendarView {

    public NoClickCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCellsClickable(false);
    }

    public NoClickCalendarView(Context context, int row) {
        super(context, row);
        setCellsClickable(false);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Integer postion, CalendarBean bean);
    }
}
