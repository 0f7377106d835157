/*
 * Binds title rows wrapped in 【 】 brackets and gives the row whose index equals the stored
 * position a separate highlight color.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class NamesItemAdapter extends QTBaseAdapter {

    public NamesItemAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * Holds the index of the highlighted row, 0 by default. setPosition does not refresh the list
     * itself, so rows pick up a new value only when they are next bound.
     */
    int position = 0;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvTitle).text("【" + obj.optString("title") + "】");
            // The parameter shadows the field, so this.position is needed to compare against the
            // highlighted index. Both branches set a color, so a recycled view never keeps a stale
            // highlight.
            if (position == this.position) {
                aq.id(R.id.tvTitle).textColor(ContextCompat.getColor(context, R.color.colorA85E1D));
            } else {
                aq.id(R.id.tvTitle).textColor(ContextCompat.getColor(context, R.color.color4E4B46));
            }
        }
        return convertView;
    }
}
