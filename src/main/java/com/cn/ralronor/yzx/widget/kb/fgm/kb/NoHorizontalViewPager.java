package com.cn.ralronor.yzx.widget.kb.fgm.kb;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that does not page by swiping: pages change only through setCurrentItem, and touches
 * go to the page's own views.
 */
public class NoHorizontalViewPager extends ViewPager {

    public NoHorizontalViewPager(Context context) {
        super(context);
    }

    public NoHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
