package com.cn.ralronor.yzx.widget.calendar;

import android.view.View;
import android.view.ViewGroup;

/**
 * bean comes from the list cached by CalendarFactory, so changes to it show up wherever that month
 * is displayed.
 */
public interface CaledarAdapter {

    /**
     * 设置adapter views
     * @param convertView
     * @param parent
     * @param bean 对应的日历数据 如果可以修改数据
     * 就会全局刷新 有可能会带来bug 建议不要进行该参数的值的变化操作
     * @param position
     * @return
     */
    View getView(View convertView, ViewGroup parent, CalendarBean bean, int position);

}
