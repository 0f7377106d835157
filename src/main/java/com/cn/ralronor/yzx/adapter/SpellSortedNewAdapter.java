/*
 * Shows a flat list that mixes letter headers and name entries, telling them apart by "id". An id
 * of 0 marks a header showing its name, hidden when its "size" is 0. Any other id marks an entry.
 * Tapping an entry opens SurNameAct with type 1 and the item as JSON text.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.two.two.act.SurNameAct;

import java.util.List;

import org.json.JSONObject;

/**
 * 分类
 */
public class SpellSortedNewAdapter extends QTBaseAdapter  {
    public SpellSortedNewAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            int id = obj.optInt("id");
            // A missing "id" also reads as 0, so such an item is drawn as a header. For example,
            // {"id":0,"name":"A","size":3} shows header "A"; with size 0 both views are hidden and
            // the row is empty.
            if (id == 0) {//显示名字 没有内容
                int size = obj.optInt("size");
                aq.id(R.id.tvLetter).text(obj.optString("name")).visible();
                aq.id(R.id.llNameItem).gone();
                if (size == 0) {
                    aq.id(R.id.tvLetter).gone();
                }
            } else {//内容
                // Both views are set in each branch because a recycled row may have shown the
                // other kind.
                aq.id(R.id.tvLetter).gone();
                aq.id(R.id.llNameItem).visible();
                aq.id(R.id.tvName).text(obj.optString("name"));
            }
            // Every row gets the listener, but llNameItem is gone on header rows, so only entries
            // can be tapped.
            aq.id(R.id.llNameItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("type", 1);
                    data.putString("data", obj.toString());
                    BaseStartActivity(SurNameAct.class, data);
                }
            });
        }
        return convertView;
    }
}
