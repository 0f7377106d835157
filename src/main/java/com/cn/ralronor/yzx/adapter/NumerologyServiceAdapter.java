/*
 * Binds service rows with an image and a name. Tapping a row opens ServiceDescAct with the item's
 * id stored in a Bundle under "id".
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class NumerologyServiceAdapter extends QTBaseAdapter {

    public NumerologyServiceAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The image URL is the server image prefix plus the item's image path. optString
            // yields "" for a missing key, so the URL becomes just the prefix.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_17);
            aq.id(R.id.tvName).text(obj.optString("name"));

            // The listener is replaced on each bind so a recycled view opens its current item. A
            // null item leaves the earlier listener in place.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("id", obj.optString("id"));
                    BaseStartActivity(ServiceDescAct.class, data);
                }
            });

        }

        return convertView;
    }
}
