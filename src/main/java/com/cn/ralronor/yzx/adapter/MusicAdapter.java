/*
 * Lists item names and highlights the row at selectPosition with the colorB86816 text color and
 * the vv38 background. Other rows get color4A4645 and vv37. Rows come through the QTBaseAdapter
 * creatView hook.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class MusicAdapter extends QTBaseAdapter {


    /**
     * Package-private and defaults to 0, so the first row starts highlighted. Writing the field
     * directly skips the redraw that the setter performs.
     */
    int selectPosition;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public MusicAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        JSONObject obj = listObject.get(position);

        if (obj != null) {
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            // Both branches set the color and the background, so recycled rows drop a stale
            // highlight. A null item leaves whatever the recycled view last showed.
            if (position==selectPosition){
                aq.id(R.id.tvName).textColor(ContextCompat.getColor(context,R.color.colorB86816));
                aq.id(R.id.ivState).background(R.drawable.vv38);
            }else {
                aq.id(R.id.tvName).textColor(ContextCompat.getColor(context,R.color.color4A4645));
                aq.id(R.id.ivState).background(R.drawable.vv37);
            }
        }
        return convertView;
    }
}
