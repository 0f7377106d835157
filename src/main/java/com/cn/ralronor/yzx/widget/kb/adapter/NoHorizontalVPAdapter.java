/*
 * Serves a fixed list of fragments as pager pages, with page i as the list's fragment i.
 */
package com.cn.ralronor.yzx.widget.kb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the emoji panel, one fragment each.
 */
public class NoHorizontalVPAdapter extends FragmentPagerAdapter {

    private List<Fragment> datas;

    public NoHorizontalVPAdapter(FragmentManager fm, List<Fragment> datas) {
        super(fm);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no fragment for the position yet, so the same
        // instances are reused.
        return datas.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return datas == null ? 0 : datas.size();
    }
}
