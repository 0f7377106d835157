/*
 * Builds a scrollable row of titles over a ViewPager of fragments from the TitlePageBar entries
 * that put collects. load() rebuilds the titles, gives the pager a FragmentPagerAdapter over the
 * same list and restores the last selection. Both a page change and a title tap lead to setSelect,
 * which restyles every title and scrolls the row to centre the chosen one, so tabs added by put
 * show only after load.
 */
package com.cn.ralronor.yzx.widget.titleviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles above a ViewPager of fragments. Tabs are added with put(title, fragment) and
 * shown by load(); a title tap turns to its page and the page shown marks its title. The host
 * must be a FragmentActivity.
 */
public class TitleViewPager extends LinearLayout {

    private final List<TitlePageBar> mTitleBars = new ArrayList<TitlePageBar>();
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleLayout;
    private ViewPager mViewPager;
    /**
     * Kept across load calls and clamped there to the current number of tabs.
     */
    private int mSelect = 0;

    public TitleViewPager(Context context) {
        this(context, null);
    }

    public TitleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached at once, so the views looked up below come from this layout.
        LayoutInflater.from(context).inflate(R.layout.title_view_pager, this, true);
        mScrollView = (HorizontalScrollView) findViewById(R.id.tvp_scroll);
        mTitleLayout = (LinearLayout) findViewById(R.id.tvp_titles);
        mViewPager = (ViewPager) findViewById(R.id.tvp_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }
        });
    }

    /** 添加一个标签页（load之后才显示） */
    public void put(String title, Fragment fragment) {
        mTitleBars.add(new TitlePageBar(title, fragment));
    }

    /** 显示所有标签页 */
    public void load() {
        mTitleLayout.removeAllViews();
        for (int i = 0; i < mTitleBars.size(); i++) {
            final int position = i;
            TextView view = mTitleBars.get(i).createView(getContext(), mTitleLayout);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTitleLayout.addView(view);
        }
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) getContext();
        // Keeps every page's fragment alive: 5 tabs give a limit of 4, and 0 or 1 tab gives 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, mTitleBars.size() - 1));
        mViewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTitleBars.get(position).fragment;
            }

            @Override
            public int getCount() {
                return mTitleBars.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitleBars.get(position).title;
            }
        });
        // Example: mSelect 4 with 3 tabs gives 2; no tabs gives 0.
        int select = Math.min(mSelect, Math.max(mTitleBars.size() - 1, 0));
        mViewPager.setCurrentItem(select, false);
        // Called directly so the titles are marked even when the pager raises no page-selected
        // callback, as when the item is already current.
        setSelect(select);
    }

    /** 选中第index个标题 */
    public void setSelect(int index) {
        mSelect = index;
        for (int i = 0; i < mTitleBars.size(); i++) {
            mTitleBars.get(i).setSelected(i == index);
        }
        if (index >= 0 && index < mTitleBars.size()) {
            final TextView view = mTitleBars.get(index).getView();
            if (view != null) {
                // Posted so the scroll runs after layout has given the title its position.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Centres the title. Example: row width 400, title left 600 and width 100
                        // give x = 600 - 150 = 450; a negative x is clamped to 0.
                        int x = view.getLeft() - (mScrollView.getWidth() - view.getWidth()) / 2;
                        mScrollView.smoothScrollTo(Math.max(x, 0), 0);
                    }
                });
            }
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public List<TitlePageBar> getmTitleBars() {
        return mTitleBars;
    }
}
