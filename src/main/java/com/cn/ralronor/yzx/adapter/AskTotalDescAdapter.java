/*
 * Binds each product bought within a question's detail. A row shows the product image and a label
 * made from the name and the quantity. The AQuery helper is cached in the row's tag.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 问事详情     购买产品列表
 */
public class AskTotalDescAdapter extends QTBaseAdapter {

    public AskTotalDescAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The image URL is the server image prefix followed by the item's "image" value. a39
            // is passed as the drawable for the load.
            ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
            String imgUrl  = obj.optString("image");
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + imgUrl, ivImage, R.drawable.a39);
            // The name and quantity join as name, " x" and num, so "Tea" with 2 gives "Tea x2". A
            // missing num reads as 0 through optInt.
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), "")+" x"+obj.optInt("num"));
        }
        return convertView;
    }

}
