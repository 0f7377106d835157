/*
 * Backs a ViewPager with fragments the caller has already made. The page count is the list's size,
 * and each position returns the fragment at that index.
 */
package com.cn.qt.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is held by reference and must not be null.
     */
    private final ArrayList<Fragment> fragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
