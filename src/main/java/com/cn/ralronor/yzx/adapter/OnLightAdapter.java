/*
 * Lamp carousel built on JsonPagerAdapter, where each page gets only a one-based ordinal label and
 * the item's JSON is never read.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * The lamp-lighting carousel: one lamp page per list item, numbered.
 */
public class OnLightAdapter extends JsonPagerAdapter {

    public OnLightAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        super(context, listObject, layoutId);
    }

    /**
     * Position 0 shows 第1盏 and position 4 shows 第5盏; the label depends on the index alone.
     */
    @Override
    protected void bind(View view, int position) {
        ((TextView) view.findViewById(R.id.tvName)).setText("第" + (position + 1) + "盏");
    }
}
