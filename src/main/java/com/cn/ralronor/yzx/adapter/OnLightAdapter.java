package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * The lamp-lighting carousel: one lamp page per list item, numbered.
 */
public class OnLightAdapter extends PagerAdapter {

    private Context context;
    private List<JSONObject> listObject;
    private int layoutId;

    public OnLightAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        this.context = context;
        this.listObject = listObject;
        this.layoutId = layoutId;
    }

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
        ((TextView) view.findViewById(R.id.tvName)).setText("第" + (position + 1) + "盏");
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
