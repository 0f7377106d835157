/*
 * Binds shopping-cart rows from JSON objects. The static ShopCartAct.state picks the row layout:
 * edit shows the quantity editor and comp shows the "xN" count. Taps on the row, minus and plus
 * are passed to an OperateListener with the cart item id and position. A tap on the picture opens
 * ShopDescAct for that product. Each notifyDataSetChanged raises notifyCount, and creatView reads
 * that count to decide whether to reload pictures.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.four.act.ShopCartAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCartAdapter extends QTBaseAdapter {

    /**
     * Counts notifyDataSetChanged calls. creatView loads every item image while this equals
     * exactly 1; after that only a row that shows another product's picture (or none) loads its
     * own, so later refreshes leave the pictures that are already shown untouched.
     * setNotifyCount can set the counter back to 0.
     */
    private int notifyCount = 0;

    /**
     * Passing 0 makes the next notifyDataSetChanged bring the count to 1, so that refresh reloads
     * every picture. For example, set 0, then notify gives 1 and all rows reload; notify again
     * gives 2, and only rows whose picture URL changed reload.
     */
    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }

    public ShopCartAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * The counter is raised before the base refresh, so rows rebuilt after this refresh already
     * see the new value.
     */
    @Override
    public void notifyDataSetChanged() {
        notifyCount++;
        super.notifyDataSetChanged();
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // convertView is used as given and is not null-checked. The AQuery wrapper kept in its tag
        // is reused, so a recycled row is wrapped only once.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final ImageButton ibSelect = (ImageButton) aq.id(R.id.ibSelect).getView();
        final JSONObject obj = listObject.get(position);
        // Both branches set both views, because a recycled row may still carry the other mode's
        // visibility. Any other state changes neither view.
        switch (ShopCartAct.state) {
            case edit:
                aq.id(R.id.llEdit).visible();
                aq.id(R.id.tvNum).gone();
                break;
            case comp:
                aq.id(R.id.llEdit).gone();
                aq.id(R.id.tvNum).visible();
                break;
        }
        if (obj != null) {
            // A missing "select" key reads as false, so the row shows unselected.
            boolean select = obj.optBoolean("select");
            ibSelect.setSelected(select);
            aq.id(R.id.tvSku).text(getStr(obj.optString("attributeNames"), ""));
            String image = CloubApi.SERVLET_URL_IMAGE + obj.optString("image");
            // The full URL is the server prefix plus the "image" value. When it equals the URL
            // stored on the view, the load is skipped and the current picture is kept.
            if (notifyCount == 1 || !image.equals(ivImage.getTag(R.id.ivImage))) {
                // The row's view remembers whose picture it shows, for when it is recycled.
                ivImage.setTag(R.id.ivImage, image);
                ImageHelper.load(context, image, ivImage, R.drawable.a39_6);
            }
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvRemark).text(getStr(obj.optString("remark"), ""));
            // optDouble gives 12.0 for a stored 12, so the text reads "12.0". A missing price
            // gives NaN.
            aq.id(R.id.tvPrice).text(obj.optDouble("price") + "");
            // The same "num" fills both views: "x3" in tvNum for comp mode and "3" in etNumber for
            // edit mode. Whichever mode is active, the shown value is current.
            aq.id(R.id.tvNum).text("x" + obj.optInt("num"));
            aq.id(R.id.etNumber).text(obj.optInt("num") + "");
            // Listeners are set again on every bind because they capture this row's obj and
            // position. A recycled view would otherwise act on the item it showed before.
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        // This passes the cart entry's "id", not "goodsId"; only the picture tap
                        // uses goodsId.
                        operateListener.select(obj.optInt("id"), position);
                    }
                }
            });
            aq.id(R.id.ivImage).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("id", obj.optInt("goodsId"));
                    BaseStartActivity(ShopDescAct.class, data);
                }
            });
            aq.id(R.id.tvMin).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        // tvMin sends type 0 and tvAdd sends type 1. The listener decides what
                        // each does to the quantity.
                        operateListener.updateNum(obj.optInt("id"), position, 0);
                    }
                }
            });
            aq.id(R.id.tvAdd).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        operateListener.updateNum(obj.optInt("id"), position, 1);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 操作接口
     */
    public interface OperateListener {
        void select(int id, int position);

        void updateNum(int id, int position, int type);
    }

    /**
     * While this is null, row, minus and plus taps do nothing; the picture tap still opens the
     * product page.
     */
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }
}
