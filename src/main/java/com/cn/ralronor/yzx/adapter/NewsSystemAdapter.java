/*
 * Binds notification rows by inflating one of two inner layouts into flContent, chosen by
 * contentType: 1 uses item_newact and any other value uses item_newsys. Text is filled through the
 * row's AQuery after the inner view has been added, so the looked-up ids exist in the tree. The fz
 * field drives an unread dot. Tapping a row hides that dot and opens NewsDescAct with the item id.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.act.NewsDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class NewsSystemAdapter extends QTBaseAdapter {

    public NewsSystemAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }
    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final AQuery finalAq = aq;
        FrameLayout flContent = (FrameLayout) aq.id(R.id.flContent).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null){
            int contentType = obj.optInt("contentType");

            //item系统通告和item新闻活动
            int layoutId = R.layout.item_newsys;
            if (contentType == 1){
                layoutId = R.layout.item_newact;
            }
            // A new inner view is inflated on every bind and the old one is removed. Recycled rows
            // therefore never keep the other type's layout, at the cost of one inflation per bind.
            View view = View.inflate(context,layoutId,null);
            flContent.removeAllViews();
            flContent.addView(view);
            if (contentType == 0){
                String createTime = obj.optString("createTime");
                // For contentType 0 the time keeps its first 16 characters, so a non-empty
                // createTime must be at least that long.
                aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ?  "": createTime.substring(0,16));
                // Content is parsed as HTML, so tags in the text render as formatting instead of
                // appearing literally.
                aq.id(R.id.tvContent).text(Html.fromHtml(getStr(obj.optString("content"), "")));
            }else{
                ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
                ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
                String createTime = obj.optString("createTime");
                // Activity-type items keep only 11 characters of the time instead of 16.
                aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ?  "": createTime.substring(0,11));
                aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
                aq.id(R.id.tvContent).text(Html.fromHtml(getStr(obj.optString("content"), "")));
            }
            // An fz value of 0, which is also what a missing key reads as, shows tvNoticeNum. Any
            // other value hides it while keeping its space.
            int read = obj.optInt("fz");
            if (read == 0){
                aq.id(R.id.tvNoticeNum).visible();
            }else{
                aq.id(R.id.tvNoticeNum).invisible();
            }
            // The listener is replaced on every bind, so a recycled view always opens the id of
            // its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalAq.id(R.id.tvNoticeNum).invisible();
                    Bundle data = new Bundle();
                    data.putString("id",obj.optString("id"));
                    BaseStartActivity(NewsDescAct.class,data);
                }
            });



        }

        return convertView;
    }


}
