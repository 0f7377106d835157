/*
 * Shows titled image buttons, at most one of them selected at a time. seletPostion starts at 0, so
 * the first item is selected before any tap. A tap stores the tapped position, redraws through
 * notifyDataSetChanged so every bound row recomputes its selected state, and then notifies the
 * ViewClick listener.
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

/**
 * 选择生肖
 *
 */
public class ZodiacAdapter extends QTBaseAdapter {

    private int seletPostion = 0;

    public ZodiacAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);


    }

    public int getSeletPostion() {
        return seletPostion;
    }

    public void setSeletPostion(int seletPostion) {
        this.seletPostion = seletPostion;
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
            // The selected state is set on every bind, so a recycled view drops an earlier
            // selection.
            ibImage.setSelected(position == seletPostion);
            aq.id(R.id.tvTitle).text(obj.optString("title"));
        }
        // The click listener is attached even when the record is null, and then the listener
        // receives null from the list. Its index argument is always 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletPostion = position;
                notifyDataSetChanged();
                if (viewClick != null) {
                    viewClick.onViewClick(listObject.get(position), position, 0);
                }
            }
        });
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
