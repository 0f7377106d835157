/*
 * Binds each address-selection row's title to the JSON "Name" field, reusing the AQuery helper
 * cached as the view's tag.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class SelectAddressAdapter extends QTBaseAdapter {
    public SelectAddressAdapter(Context context, List<JSONObject> listObject,
                                int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView,
                             ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);

        }
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The key is the capitalised "Name". A missing key gives optString's default instead
            // of an error, and a null item leaves the recycled title unchanged.
            aq.id(R.id.tvTitle).text(obj.optString("Name"));
        }
        return convertView;
    }

}
