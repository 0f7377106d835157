/*
 * Binds a single-choice list of num/title rows and marks the row at selectPosition as selected.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class NumSelectAdapter extends QTBaseAdapter {

    public NumSelectAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * Holds the index of the chosen row, 0 by default. It is not checked against the list size, so
     * a value out of range selects no row.
     */
    private int selectPosition = 0;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Redraws all rows so the old selection is cleared and the new one is shown.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        ImageView ivSelect = (ImageView) aq.id(R.id.ivSelect).getView();
        // setSelected runs for every row, while the visible/invisible toggle below runs only for
        // non-null items. Both follow selectPosition.
        ivSelect.setSelected(selectPosition == position);
        final JSONObject obj = listObject.get(position);
        if (obj != null){

            aq.id(R.id.tvNum).text(""+obj.optInt("num"));
            aq.id(R.id.tvTitle).text(obj.optString("title"));
            if (selectPosition == position) {
                aq.id(R.id.ivSelect).visible();
            }else{
                aq.id(R.id.ivSelect).invisible();
            }
        }

        return convertView;
    }
}
