/*
 * Binds one wish card per JSON record: a header on the first row only, an image, a name, the time,
 * the masked wisher name with the wish text, the id, the blessing count and a bless button. The
 * button's style depends on whether the record is already blessed. Tapping the card opens
 * WishSquareDescAct with the record's JSON string under "data". Tapping the button is forwarded to
 * the ViewClick listener with the row position.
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
import com.cn.ralronor.yzx.ui.one.act.WishSquareDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 许愿广场
 */

public class WishSquareAdapter extends QTBaseAdapter {

    public WishSquareAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The placeholder argument here is 0, not a drawable resource.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, 0);
            String lName = obj.optString("lName");
            aq.id(R.id.tvName).text(getStr(lName, ""));

            String createTime = obj.optString("createTime");
            // The first 16 characters of createTime are shown, and an empty value shows nothing.
            aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ? "" : createTime.substring(0, 16));

            // Only the first character of pName is shown, followed by "*". An empty pName shows
            // nothing.
            String pName = obj.optString("pName");
            String name = getStr(StringUtils.isEmpty(pName) ? "" : pName.subSequence(0, 1) + "*", "");
            int sex = obj.optInt("sex");
            aq.id(R.id.tvWish).text(name + "的心愿:" + getStr(obj.optString("wish"), ""));

            int lampOnId = obj.optInt("lampOnId");
            aq.id(R.id.tvId).text("许愿id: " + lampOnId);

            aq.id(R.id.tvWishName).text("许愿人:" + name);
            // sex 0 picks 他 (him) and any other value picks 她 (her); a missing blessNum shows as
            // 0.
            aq.id(R.id.tvBlessNum).text("已有" + obj.optInt("blessNum") + "人为" + (sex == 0 ? "他" : "她") + "祈福");

            boolean hadClifford = obj.optBoolean("hadClifford");
            // Both branches set the background and the label, so a recycled row is always reset.
            if (hadClifford) {
                aq.id(R.id.btnByWish).background(R.drawable.c02).text("已为他祈福");
            } else {
                aq.id(R.id.btnByWish).background(R.drawable.c03).text("为他祈福");
            }

            // Set on every bind, so a recycled view opens the record it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到详情
                    Bundle data = new Bundle();
                    data.putString("data", obj.toString());
                    BaseStartActivity(WishSquareDescAct.class, data);
                }
            });
            // Taps do nothing until a listener is set through setViewClick.
            aq.id(R.id.btnByWish).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewClick != null) {
                        viewClick.onViewClick(view, position);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View view, int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
