/*
 * Binds practice message rows from JSON objects, showing an icon picked from Constant.msgTypes by
 * msgType, plus the message, creation time and score text.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.utils.Constant;

import java.util.List;

import org.json.JSONObject;

public class MyPracticeAdapter extends QTBaseAdapter {

    public MyPracticeAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }
    private ViewClick viewClick;
    public interface ViewClick {
        void OnViewClick(View v, int position);
    }
    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        if (obj != null){
            // msgType is treated as 1-based. Subtracting 1 and clamping negatives to 0 sends a
            // missing key (read as 0) to the first entry, and the modulo wraps large values. For
            // example, with 4 entries, msgType 6 gives index 5 % 4 = 1.
            int msgType = obj.optInt("msgType")-1;
            if (msgType < 0){
                msgType = 0;
            }
            aq.id(R.id.ivImage).background(Constant.msgTypes[msgType%Constant.msgTypes.length]);
            aq.id(R.id.tvMessage).text(getStr(obj.optString("message"),""));
            aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"),""));
            aq.id(R.id.tvScore).text(""+obj.optInt("score"));


        }

        return convertView;
    }

    /**
     * Replaces any earlier ViewClick; creatView does not call it.
     */
    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
