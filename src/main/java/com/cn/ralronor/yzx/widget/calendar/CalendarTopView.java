package com.cn.ralronor.yzx.widget.calendar;

/**
 * A calendar view whose layout and selection can be queried.
 */
public interface CalendarTopView {

    /**
     * Returns 0 until the view has been measured with a page present.
     */
    int getItemHeight();

    /**
     * Returns a four-element array. Without a page it is all zeros.
     */
    int[] getCurrentSelectPositon();

    void setCaledarTopViewChangeListener(CaledarTopViewChangeListener listener);

}
