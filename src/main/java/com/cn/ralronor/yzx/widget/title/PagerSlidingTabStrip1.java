package com.cn.ralronor.yzx.widget.title;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cn.ralronor.yzx.widget.PagerSlidingTabStrip;

/**
 * The app's PagerSlidingTabStrip (astuetz's: tabs follow the pager, the indicator slides under the
 * current tab) with a listener for tab taps: onTabReselected1 on every tap,
 * onTabReselected when the tapped tab was already the current one.
 */
public class PagerSlidingTabStrip1 extends PagerSlidingTabStrip {

    private ViewPager pager;
    private OnTabReselectedListener onTabReselectedListener;

    public PagerSlidingTabStrip1(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener onTabReselectedListener) {
        this.onTabReselectedListener = onTabReselectedListener;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
    }

    /** The strip's tabs are rebuilt here; each tab's tap is taken over to report it. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            final int position = i;
            tabsContainer.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = pager.getCurrentItem() == position;
                    pager.setCurrentItem(position);
                    if (onTabReselectedListener != null) {
                        onTabReselectedListener.onTabReselected1(position);
                        if (reselected) {
                            onTabReselectedListener.onTabReselected(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnTabReselectedListener {
        /** 点击了当前已选中的标签 */
        void onTabReselected(int position);

        /** 点击了任意一个标签 */
        void onTabReselected1(int position);
    }
}
