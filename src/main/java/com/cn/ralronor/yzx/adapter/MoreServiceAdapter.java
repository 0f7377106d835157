/*
 * Binds each item's icon resource and title from its JSONObject, using the QTBaseAdapter row hook
 * and an AQuery cached on the row's tag.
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

public class MoreServiceAdapter extends QTBaseAdapter {


    public MoreServiceAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        // obj is not null-checked here, so a null entry throws NullPointerException.
        JSONObject obj = listObject.get(position);

        // icon is read as a drawable resource id, and a missing value gives 0.
        aq.id(R.id.ivIcon).image(obj.optInt("icon"));

        aq.id(R.id.tvTitle).text(obj.optString("title"));

        return convertView;
    }
}
