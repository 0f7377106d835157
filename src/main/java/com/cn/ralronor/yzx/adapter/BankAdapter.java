/*
 * Shows a list of banks as a single-choice list. A checkbox marks the row at selectPosition.
 * Tapping a row or calling setSelectPosition stores the new index and redraws the list. That
 * redraw rebinds every visible row, so only the chosen row stays checked.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 设置银行
 */
public class BankAdapter extends QTBaseAdapter {
    /**
     * Index of the chosen bank. It starts at -1, so no checkbox is checked until a row is tapped
     * or set.
     */
    private int selectPosition = -1;
    public BankAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    public void setSelectPosition(int selectPosition) {
        // The list is redrawn after the change so the checkboxes follow the new index.
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        CheckBox cbCheck = (CheckBox) aq.id(R.id.cbCheck).getView();
        // The check state is set on every bind from selectPosition, so a reused row does not keep
        // its old check.
        cbCheck.setChecked(selectPosition == position);
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
            aq.id(R.id.tvBank).text(obj.optString("name"));
            // The listener catches the final position of this row. A tap stores it and redraws,
            // which unchecks the row chosen before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
}
