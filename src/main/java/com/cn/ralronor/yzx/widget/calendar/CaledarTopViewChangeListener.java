/*
 * Lets a CalendarTopView tell its owner that its layout changed.
 */
package com.cn.ralronor.yzx.widget.calendar;

public interface CaledarTopViewChangeListener {

    /**
     * 日历视图布局变化时回调
     * @param view
     */
    void onLayoutChange(CalendarTopView view);

}
