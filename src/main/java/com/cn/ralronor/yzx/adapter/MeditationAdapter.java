package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Meditation grades, one page each: the grade's background ("imageId", a drawable) and its name.
 * Holds the caller's list, so refilling it and notifying redraws the pages.
 */
public class MeditationAdapter extends PagerAdapter {

    private Context context;
    private List<JSONObject> listObject;
    private int layoutId;

    public MeditationAdapter(Context context, List<JSONObject> listObject, int layoutId) {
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

    /**
     * Pages are rebuilt on every notifyDataSetChanged, so new data shows at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int imageId = obj.optInt("imageId");
            if (imageId != 0) {
                ((ImageView) view.findViewById(R.id.ivBg)).setImageResource(imageId);
            }
            ((TextView) view.findViewById(R.id.tvName)).setText(obj.optString("name"));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
