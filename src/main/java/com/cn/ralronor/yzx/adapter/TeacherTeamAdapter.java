/*
 * Binds one teacher record from a list of JSON objects to a recycled row: avatar, name, title,
 * online status, level badge, service names and follow state. creatView caches an AQuery on the
 * row's tag so later binds reuse it. It reads each field with opt getters, so missing keys fall
 * back to 0 or empty text. A row tap opens MasterDesc1Act with the teacher's userId. Taps on the
 * follow and question controls go with the row position to the ViewClick set through setViewClick.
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

public class TeacherTeamAdapter extends QTBaseAdapter {

    public TeacherTeamAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        // convertView is used at once, so it must not be null. Its tag holds the AQuery made on
        // this view's first bind.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        // Only the first row shows the top section. The else branch hides it again when a view
        // that once showed row 0 is recycled.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }

        final ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final ImageView ivState = (ImageView) aq.id(R.id.ivState).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"),
                    ivImage, R.drawable.a39);

            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));

            int onLine = obj.optInt("onLine");
            // A missing onLine reads as 0 and gets the offline look. Any value other than 0 or 1,
            // such as 3, falls to the default and looks the same as 2.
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
            aq.id(R.id.ivLevel).image(level == 1 ? R.drawable.a18 : R.drawable.a17);

            String service = "";
            // Joins the name of each object in serviceList with a trailing space and skips
            // non-object entries, so [{name:A},{name:B}] gives "A B ". A missing or empty array
            // leaves only the label.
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

            int isCare = obj.optInt("isCare");
            // isCare 0, or a missing key, shows the unselected state. Any other value shows the
            // selected state with grey text.
            if (isCare == 0) {
                ivState.setSelected(false);
                aq.id(R.id.tvState).text(" 关注 ").textColor(context.getResources().getColor(R.color.colorB96714));
            } else {
                ivState.setSelected(true);
                aq.id(R.id.tvState).text("已关注").textColor(context.getResources().getColor(R.color.colorD0D0D0));
            }

            // Listeners are replaced on every bind, so a recycled row acts on its current obj and
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("mUid", obj.optString("userId") );
                    BaseStartActivity(MasterDesc1Act.class, data);
                }
            });

            // Follow and question taps both reach onViewClick, and the receiver must tell them
            // apart by the view's id. Taps are dropped while no ViewClick is set.
            aq.id(R.id.llFollow).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewClick != null) {
                        viewClick.onViewClick(view,position);
                    }
                }
            });

            aq.id(R.id.btnQuestion).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewClick != null) {
                        viewClick.onViewClick(view,position);
                    }
                }
            });

        }
        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View view,int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
