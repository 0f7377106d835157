/*
 * Binds lecturer records to recycled rows: avatar, name, title, service names, online status and
 * level badge. It has no top section, follow state or buttons. The only action is a row tap, which
 * starts MasterDesc1Act through the base adapter's BaseStartActivity, passing the record's userId
 * under the key "mUid".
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

public class VideoTeacherAdapter extends QTBaseAdapter {

    public VideoTeacherAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // The AQuery is cached in the row's tag on the first bind. convertView must not be null
        // because getTag is called on it directly.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"),
                    ivImage, R.drawable.a39);

            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));

            String service = "";
            // Joins each object's name from serviceList with a trailing space. A missing or empty
            // array leaves only the label.
            JSONArray ja = obj.optJSONArray("serviceList");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null) {
                        service += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvService).text("专业服务项目：" + service);

            int onLine = obj.optInt("onLine");
            // A missing onLine reads as 0 and gets the offline look. Values above 2 fall to the
            // default and share the look of 2.
            switch (onLine) {
                case 0:
                    aq.id(R.id.ivOnLine).background(R.drawable.ba27);
                    aq.id(R.id.tvOnLine).text("离线");
                    break;
                case 1:
                    aq.id(R.id.ivOnLine).background(R.drawable.ba25);
                    aq.id(R.id.tvOnLine).text("在线");
                    break;
                case 2:
                    aq.id(R.id.ivOnLine).background(R.drawable.ba26);
                    aq.id(R.id.tvOnLine).text("忙碌");
                    break;
                default:
                    aq.id(R.id.ivOnLine).background(R.drawable.ba26);
                    aq.id(R.id.tvOnLine).text("忙碌");
                    break;
            }

            int level = obj.optInt("level");
            // Level 1 shows a18, and every other value, including a missing one, shows a17.
            aq.id(R.id.ivLevel).image(level == 1 ? R.drawable.a18 : R.drawable.a17);

            // The listener captures the final obj, so it is set again on each bind. A missing
            // userId is passed as an empty string.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("mUid", obj.optString("userId") );
                    BaseStartActivity(MasterDesc1Act.class, data);
                }
            });

        }
        return convertView;
    }
}
