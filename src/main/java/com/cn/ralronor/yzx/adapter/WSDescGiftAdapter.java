/*
 * Binds one row of a gift list: the gift picture, loaded from the image base address plus the
 * item's image field, and a label made of the gift name, "x" and the count. For example, name
 * "Lamp" with num 3 shows "Lampx3". The row's AQuery is cached in the view tag, so recycled rows
 * reuse it.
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

public class WSDescGiftAdapter extends QTBaseAdapter {

    private int seletPostion = -1;

    private int pbPosition = -1;

    public WSDescGiftAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);


    }

    public int getSeletPostion() {
        return seletPostion;
    }

    public void setPbPosition(int pbPosition) {
        this.pbPosition = pbPosition;
    }

    public int getPbPosition() {
        return pbPosition;
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // The AQuery is built once per view and kept in its tag.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            String imgUrl = obj.optString("image");
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + imgUrl, ivImage, R.drawable.a39);

            // A missing num reads as 0 through optInt, so the label ends in "x0".
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), "") + "x" + obj.optInt("num"));
        }
        return convertView;
    }

    public interface ViewClick {
        void onViewClick(JSONObject obj, int position, int index);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

}
