/*
 * Binds activity list rows from JSON objects: an image, the name, the sign-up count, the
 * start-to-end time and a state icon. Tapping a row opens the activity detail screen with the
 * row's id. Each row view caches its AQuery wrapper in its tag.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class ActivityAdapter extends QTBaseAdapter {

    public ActivityAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        // The AQuery is kept in the view tag so a recycled row reuses it instead of wrapping the
        // view again; convertView must be non-null because its tag is read directly.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // Only the first row shows the top view; every other row hides it, which also resets
        // recycled rows.
        if(position == 0){
            aq.id(R.id.top).visible();
        }else{
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_17);
            aq.id(R.id.tvTitle).text(obj.optString("name"));
            // For example, a count of 12 shows as 12人已报名.
            aq.id(R.id.tvNum).text(obj.optInt("count") + "人已报名");

            aq.id(R.id.tvTime).text(obj.optString("startTime") + " 至 " + obj.optString("endTime"));
            // State 1 picks bb41; any other value, including a missing state that optInt reads as
            // 0, picks bb42.
            if (obj.optInt("state") != 1) {
                aq.id(R.id.ivState).image(R.drawable.bb42);
            } else {
                aq.id(R.id.ivState).image(R.drawable.bb41);

            }

            // The listener is replaced on every bind, so it captures this row's object, and it
            // passes the id under the key id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (obj != null) {
                        Bundle data = new Bundle();
                        data.putInt("id", obj.optInt("id"));
                        BaseStartActivity(ActivityDescAct.class, data);
                    }
                }
            });
        }

        return convertView;
    }


}
