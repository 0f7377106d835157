/*
 * Day tabs for booking: each page is a fresh three-column GridView whose ScheduleAdapter gets the
 * non-null objects of that day's JSONArray. The caller's title array and list are held as passed,
 * and returning POSITION_NONE makes every notifyDataSetChanged rebuild each page from them.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cn.ralronor.yzx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The booking days: one tab per title, each page a grid of that day's time slots
 * (ScheduleAdapter over the day's JSONArray). Holds the caller's list, so replacing a day's
 * array and notifying redraws the pages.
 */
public class TabsPagerAdapter extends PagerAdapter {

    private Context context;
    private String[] titles;
    private List<JSONArray> listJa;

    public TabsPagerAdapter(Context context, String[] titles, List<JSONArray> listJa) {
        this.context = context;
        this.titles = titles;
        this.listJa = listJa;
    }

    @Override
    public int getCount() {
        // The shorter of titles and days sets the count, so with 7 titles and 5 arrays only 5 tabs
        // appear and getPageTitle never reads past either.
        return Math.min(titles.length, listJa.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null day gives an empty grid, and null entries are dropped, so an array of object,
        // null, object shows two slots.
        List<JSONObject> slots = new ArrayList<JSONObject>();
        JSONArray ja = listJa.get(position);
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    slots.add(obj);
                }
            }
        }
        GridView gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ScheduleAdapter(context, slots, R.layout.item_schedule));
        // The grid is both the added view and the returned key, which isViewFromObject compares by
        // identity and destroyItem removes.
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
