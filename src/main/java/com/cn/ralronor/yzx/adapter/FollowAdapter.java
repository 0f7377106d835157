/*
 * Binds followed-master records: avatar, name, title, the service names joined from serviceList,
 * and a level badge. Tapping the row opens MasterDesc1Act with userId passed as mUid. The follow
 * button only forwards the view and position to the optional ViewClick, leaving the follow action
 * to the caller.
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
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowAdapter extends QTBaseAdapter {
    private ViewClick viewClick;

    public FollowAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);//初始化控件列表(优化listview)
            convertView.setTag(aq);
        }

        // Only row 0 shows the top view. The else branch resets recycled views that were row 0.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivImage, R.drawable.a39);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));

            String service = "";
            JSONArray ja = obj.optJSONArray("serviceList");
            // Each service name gets a trailing space, so services A and B give "A B ". A missing
            // or empty list leaves only the prefix text, and null entries are skipped.
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null) {
                        service += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvService).text("专业服务项目：" + service);

            int level = obj.optInt("level");
            // A level of 1 shows a18. Any other value, including a missing level that optInt reads
            // as 0, shows a17.
            aq.id(R.id.ivLevel).image(level == 1 ? R.drawable.a18 : R.drawable.a17);

            // Set directly on convertView and replaced on each bind, so the tap always uses this
            // row's obj.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    // optString also turns a numeric userId into its string form.
                    data.putString("mUid", obj.optString("userId"));
                    BaseStartActivity(MasterDesc1Act.class, data);
                }
            });

            aq.id(R.id.btnFollow).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        viewClick.onViewClick(v, position);
                    }
                }
            });
        }

        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View v, int position);
    }

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
