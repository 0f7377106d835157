/*
 * Shows one name per row. A tap opens SurNameAct with type 1 and the whole item serialized as JSON
 * text. getList exposes the backing list so the grouped adapters can refill it in place.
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

public class SpellSortedItemAdapter extends QTBaseAdapter {

    public SpellSortedItemAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * This returns the live list, not a copy; changing it changes this adapter's rows.
     */
    public List<JSONObject> getList() {
        return listObject;
    }

    int type = 0;

    public void setType(int type) {
        this.type = type;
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
            aq.id(R.id.tvName).text(obj.optString("name"));
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("type", 1);
                    // The whole object is sent as a string, so SurNameAct gets every field, not
                    // just the name.
                    data.putString("data", obj.toString());
                    BaseStartActivity(SurNameAct.class, data);
                }
            });
        }
        return convertView;
    }

    //region 条目回调
    public interface ViewClick {
        void onViewClick(View v, int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
    //endregion
}
