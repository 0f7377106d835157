/*
 * Fills each row of a logistics trace list from a JSONObject, showing its context and time text
 * and a state icon that differs between the first row and the rest. Rows come through the
 * QTBaseAdapter creatView hook, and an AQuery for the row is kept on the row's tag so that
 * recycled rows reuse it.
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
 *
 * 物流适配器
 *
 */
public class LogisticsAdapter extends QTBaseAdapter {

    public LogisticsAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        JSONObject obj = listObject.get(position);

        if (obj != null) {
            aq.id(R.id.tvContext).text(getStr(obj.optString("context"), ""));  //内容
            aq.id(R.id.tvTime).text(getStr(obj.optString("time"), ""));
        }

        // Row 0 gets f43 and every later row gets f44. Both branches set the image, so a recycled
        // row never keeps the other icon.
        if (position == 0) {
            aq.id(R.id.ivState).image(R.drawable.f43);
        } else {
            aq.id(R.id.ivState).image(R.drawable.f44);
        }

        return convertView;
    }
}
