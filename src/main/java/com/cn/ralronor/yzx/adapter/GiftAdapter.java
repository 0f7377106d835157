/*
 * Decorates rows by index alone, cycling through three background drawables and marking only the
 * first row's ibSelect as selected. No field of the list's records is read.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class GiftAdapter extends QTBaseAdapter {
    public GiftAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        ImageView imageView = ((ImageView) aq.id(R.id.imageView).getView());
        // Positions 0, 3, 6… get y1; positions 1, 4… get y2; positions 2, 5… get y3.
        if (position % 3 == 0) {
            imageView.setBackgroundResource(R.drawable.y1);
        } else if (position % 3 == 1) {
            imageView.setBackgroundResource(R.drawable.y2);
        } else {
            imageView.setBackgroundResource(R.drawable.y3);
        }

        ImageButton ibSelect = (ImageButton) aq.id(R.id.ibSelect).getView();

        // Set both ways so a recycled view that was row 0 does not stay selected.
        if (position == 0) {
            ibSelect.setSelected(true);
        } else {
            ibSelect.setSelected(false);
        }

        return convertView;
    }

}
