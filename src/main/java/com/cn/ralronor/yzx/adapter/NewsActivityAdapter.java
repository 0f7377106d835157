/*
 * Binds news and activity rows with an image, a shortened time, the title, the content, and an
 * unread marker driven by the read flag. Tapping a row hides its marker at once and opens
 * NewsDescAct with the item's id stored in a Bundle under "id". The marker is hidden only in the
 * view, while the JSON item keeps its read value. A later rebind of that row therefore shows the
 * marker again unless read is 1.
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
import com.cn.ralronor.yzx.ui.one.act.NewsDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class NewsActivityAdapter extends QTBaseAdapter {

    public NewsActivityAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The click listener captures this copy so a tap can hide ivRead in this same row.
        final AQuery finalAq = aq;
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null){
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
            String createTime = obj.optString("createTime");
            // Only the first 11 characters of createTime are shown, and only when it is longer
            // than 11. Shorter or empty values clear tvTime.
            if (!StringUtils.isEmpty(createTime) && createTime.length() > 11){
                aq.id(R.id.tvTime).text(createTime.substring(0,11));
            } else {
                aq.id(R.id.tvTime).text("");
            }

            aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
            aq.id(R.id.tvContent).text(getStr(obj.optString("content"), ""));
            // A read value of 1 hides the marker with invisible, which keeps its space in the
            // layout. Any other value, including a missing key read as 0, shows it.
            if (obj.optInt("read") == 1){
                aq.id(R.id.ivRead).invisible();
            }else{
                aq.id(R.id.ivRead).visible();
            }
            // The listener is set only when obj is non-null, so a recycled view bound to a null
            // entry keeps the previous item's listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalAq.id(R.id.ivRead).invisible();
                    Bundle data = new Bundle();
                    data.putString("id",obj.optString("id"));
                    BaseStartActivity(NewsDescAct.class,data);
                }
            });

        }

        return convertView;
    }
}
