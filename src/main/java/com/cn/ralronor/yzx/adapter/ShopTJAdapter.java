/*
 * Shows product rows and reveals the top header view only on the first row. The picture is loaded
 * again on every bind. A tap opens ShopDescAct with the product id. When a ViewClick is
 * registered, it is told first, and the bundle also carries type 4 and the order sub-item id from
 * "osgId".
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

public class ShopTJAdapter extends QTBaseAdapter {

    public ShopTJAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The else branch is needed because a recycled view that once held row 0 would otherwise
        // keep its header visible.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The picture loads on every bind, with no check against what the view already shows,
            // unlike the cart adapter.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_6);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            // The remark always gets the fixed label prefix, even when the remark itself is empty.
            aq.id(R.id.tvRemark).text("圣品功效:" + getStr(obj.optString("remark"), ""));
            aq.id(R.id.tvPrice).text(obj.optDouble("price") + "");
            aq.id(R.id.tvSellCount).text(obj.optInt("sellCount") + "");
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("id", obj.optInt("id"));
                    // With a callback, the bundle holds id, type 4 and orderId. Without one, it
                    // holds only id. The callback runs before the activity starts.
                    if(viewClick!=null){
                        viewClick.onViewClick(v,position);
                        data.putInt("type", 4);
                        data.putInt("orderId", obj.optInt("osgId"));//订单子项ID
                    }
                    BaseStartActivity(ShopDescAct.class,data);
                }
            });
        }
        return convertView;
    }

    //region 条目回调
    public interface ViewClick {
        void onViewClick(View v, int position);
    }

    /**
     * When null, a tap only opens the product page with its id.
     */
    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
    //endregion
}
