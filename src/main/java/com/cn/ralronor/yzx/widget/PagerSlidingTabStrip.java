package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip over a ViewPager: astuetz's PagerSlidingTabStrip (setViewPager, setOnPageChangeListener;
 * the tabs are the adapter's page titles and the indicator follows the pager).
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
