package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Meditation grades, one page each: the grade's background ("imageId", a drawable) and its name.
 * Holds the caller's list, so refilling it and notifying redraws the pages.
 */
public class MeditationAdapter extends JsonPagerAdapter {

    public MeditationAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        super(context, listObject, layoutId);
    }

    /**
     * Pages are rebuilt on every notifyDataSetChanged, so new data shows at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    protected void bind(View view, int position) {
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int imageId = obj.optInt("imageId");
            if (imageId != 0) {
                ((ImageView) view.findViewById(R.id.ivBg)).setImageResource(imageId);
            }
            ((TextView) view.findViewById(R.id.tvName)).setText(obj.optString("name"));
        }
    }
}
