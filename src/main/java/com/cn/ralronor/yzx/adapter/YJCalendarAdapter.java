/*
 * Shows one line of text per JSON record, taken from its "content" field. The row's AQuery is
 * cached in the view tag, and the text is cleared when a record is null, so a recycled row keeps
 * nothing from an earlier item.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 宜忌
 *
 */
public class YJCalendarAdapter extends QTBaseAdapter {

    public YJCalendarAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        // The AQuery is built once per view and reused when the view is recycled.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvContent).text(obj.optString("content"));
        } else {
            aq.id(R.id.tvContent).text("");
        }
        return convertView;
    }
}
