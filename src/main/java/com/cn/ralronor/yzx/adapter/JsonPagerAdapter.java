package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.json.JSONObject;

/**
 * What the JSON pagers share: one page per item of the caller's list, inflated from one layout
 * and filled by bind.
 */
public abstract class JsonPagerAdapter extends PagerAdapter {

    protected Context context;
    protected List<JSONObject> listObject;
    private int layoutId;

    public JsonPagerAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        this.context = context;
        this.listObject = listObject;
        this.layoutId = layoutId;
    }

    /** Fills the page of the position. */
    protected abstract void bind(View view, int position);

    @Override
    public int getCount() {
        return listObject.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        bind(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
