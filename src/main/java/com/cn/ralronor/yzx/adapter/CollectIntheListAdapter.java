/*
 * Binds each favourite product row with its image, name, remark, price and sales count. Only the
 * first row shows the top view. The AQuery helper is cached in the row's tag.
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
 * 收藏-产品列表
 */
public class CollectIntheListAdapter extends QTBaseAdapter {
    public CollectIntheListAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The top view is set both ways on every bind so that a reused former row 0 hides it.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The product rows pass drawable a39_6 to the image load, not the a39 used in the bank
            // and question rows.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_6);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvRemark).text(getStr(obj.optString("remark"), ""));
            // The price is read as a double and turned into text by concatenation, so a price of
            // 12 shows "12.0".
            aq.id(R.id.tvPrice).text(obj.optDouble("price")+"");
            // A missing sellCount reads as 0 through optInt and shows "0".
            aq.id(R.id.tvSellCount).text(obj.optInt("sellCount")+"");
        }
        return convertView;
    }
}
