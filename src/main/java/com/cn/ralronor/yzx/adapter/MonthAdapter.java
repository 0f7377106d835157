/*
 * Shows a list of titled items and keeps exactly one selected. Tapping a row stores its position
 * in seletPostion and redraws the list, so only that row's ibImage is in the selected state.
 * Callers can read or preset the selection through the getter and setter.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class MonthAdapter extends QTBaseAdapter {


    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick){
        this.viewClick = viewClick;
    }

    private int seletPostion = 0;

    public int getSeletPostion() {
        return seletPostion;
    }

    /**
     * Does not redraw by itself. Call notifyDataSetChanged afterwards if the list is already on
     * screen.
     */
    public void setSeletPostion(int seletPostion) {
        this.seletPostion = seletPostion;
    }

    public MonthAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        ImageButton ibImage = (ImageButton) aq.id(R.id.ibImage).getView();
        JSONObject obj = listObject.get(position);

        if (obj != null) {
            // Set on every bind, to true or false, so recycled rows lose an old selection.
            ibImage.setSelected(position == seletPostion);
            aq.id(R.id.tvTitle).text(obj.optString("title"));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row replaces the whole selection, and notifyDataSetChanged rebinds
                // the visible rows to show it.
                seletPostion = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface ViewClick {

        void onViewClick(JSONObject obj,int position,int index);
    }
}
