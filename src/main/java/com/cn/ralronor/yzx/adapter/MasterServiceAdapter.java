/*
 * Lists service names, one per row, and hides the bottom view on the last row. Row taps are
 * forwarded to an optional ServiceViewClick with the row's position. Rows come through the
 * QTBaseAdapter creatView hook, with an AQuery cached on each row's tag.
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

public class MasterServiceAdapter extends QTBaseAdapter {

    private ServiceViewClick serviceViewClick;

    public void setServiceViewClick(ServiceViewClick serviceViewClick){
        this.serviceViewClick = serviceViewClick;
    }

    public interface ServiceViewClick{
        void onViewClick(View v, int position);
    }

    public MasterServiceAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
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
            aq.id(R.id.tvService).text(obj.optString("name"));
            // Only the last index hides viewBottom. With three items, position 2 hides it while 0
            // and 1 show it.
            if (position == listObject.size() -1 ){
                aq.id(R.id.viewBottom).gone();
            }else {
                aq.id(R.id.viewBottom).visible();
            }
        }

        // The listener is attached again on every bind, so a recycled row reports its current
        // position. It is attached even when the item is null, and it does nothing until
        // setServiceViewClick supplies a callback.
        aq.id(R.id.llItem).clicked(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (serviceViewClick != null){
                    serviceViewClick.onViewClick(v,position);
                }
            }});

        return convertView;
    }


}
