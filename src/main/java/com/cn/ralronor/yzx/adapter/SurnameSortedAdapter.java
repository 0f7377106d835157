/*
 * Shows surname rows with pinyin above the surname, and gives the surname view a special font on
 * each bind.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.utils.FontUtils;

import java.util.List;

import org.json.JSONObject;

public class SurnameSortedAdapter extends QTBaseAdapter {
    public SurnameSortedAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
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
        TextView tvSurname = (TextView) aq.id(R.id.tvSurname).getView();
        // The font is applied on every bind, even when the item is null, so recycled views always
        // carry it.
        FontUtils.setCMTFonts(context, tvSurname);
        if (obj != null) {
            // Missing "pinyin" or "name" keys come back from optString as empty strings before
            // getStr is applied.
            aq.id(R.id.tvSpell).text(getStr(obj.optString("pinyin"), ""));
            aq.id(R.id.tvSurname).text(getStr(obj.optString("name"), ""));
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
