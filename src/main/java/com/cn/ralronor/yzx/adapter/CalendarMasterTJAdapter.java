/*
 * Holds the recommended-master rows for the calendar. It only caches an AQuery in each row's tag
 * and binds no data, so each row shows its layout as it is.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Calendar大师推荐
 */
public class CalendarMasterTJAdapter extends QTBaseAdapter {

    public CalendarMasterTJAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        return convertView;
    }

}
