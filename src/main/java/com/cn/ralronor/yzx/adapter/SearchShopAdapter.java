/*
 * Binds search results, with the image, name, remark, price and sales count for each row. The top
 * header is visible only above the first row. Tapping a row opens ShopDescAct with the item id and
 * a type of 0.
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
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class SearchShopAdapter extends QTBaseAdapter {
    int type = 0;

    public SearchShopAdapter(Context context, List<JSONObject> listObject,
                             int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * The argument is inverted: 0 stores 1, and any other value stores 0.
     */
    public void setType(int type) {
        this.type = type == 0 ? 1 : 0;
    }


    @Override
    protected View creatView(final int position, View convertView,
                             ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The header is toggled on every bind because recycled views may carry its visibility from
        // another position.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_6);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvRemark).text(getStr(obj.optString("remark"), ""));
            // price is shown as a double, so 12 appears as "12.0".
            aq.id(R.id.tvPrice).text("" + obj.optDouble("price"));
            aq.id(R.id.tvSellCount).text("" + obj.optInt("sellCount"));
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", obj.optInt("id"));
                    // The bundle carries a fixed type of 0, whatever the type field holds.
                    bundle.putInt("type", 0);
                    BaseStartActivity(ShopDescAct.class, bundle);
                }
            });
        }
        return convertView;
    }


}
