/*
 * Binds each question-summary row from a JSON object: the master's nickname, the question time and
 * the master's head image. Only the first row shows the top view. The AQuery helper is kept in the
 * row's tag so that a reused row does not build it again.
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
 * 问答汇总
 */
public class AskTotalAdapter extends QTBaseAdapter {

    public AskTotalAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // A reused row already carries its AQuery in the tag. Only a new row gets one built and
        // stored here.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The top view is set both ways on every bind. A reused row that was once row 0 would
        // otherwise keep it visible.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        final JSONObject obj = listObject.get(position);
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        if (obj != null) {
            aq.id(R.id.tvName).text(obj.optString("masterNick"));
            aq.id(R.id.tvTime).text("问事时间: " + obj.optString("createTime"));
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("masterHead"), ivImage, R.drawable.a39);
        }
        return convertView;
    }
}
