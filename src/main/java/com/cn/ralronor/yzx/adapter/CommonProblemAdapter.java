/*
 * Lists common-question titles. A tap on a row opens CommonProblemDescAct with that question's id
 * in a Bundle. The AQuery helper is cached in the row's tag.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.five.five2.act.CommonProblemDescAct;

import java.util.List;

import org.json.JSONObject;

/**
 * 常见问题
 */
public class CommonProblemAdapter extends QTBaseAdapter {

    public CommonProblemAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // obj is final so the click handler below can read this row's id when it is tapped.
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // The id is read with optInt at tap time, so an object without "id" sends 0 to
                    // the detail screen.
                    data.putInt("id", obj.optInt("id"));
                    // BaseStartActivity comes from QTBaseAdapter and is given the target class and
                    // the Bundle.
                    BaseStartActivity(CommonProblemDescAct.class, data);
                }
            });
        }
        return convertView;
    }
}
