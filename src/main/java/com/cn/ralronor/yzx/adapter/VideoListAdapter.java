/*
 * Binds video records to recycled rows: cover image, title, like count, a paid marker, a like
 * icon, and space-joined lists of service and lecturer names. Only the first row shows the top
 * section. Taps on the item area and on the like area both call onViewClick with the row position,
 * so the receiver has to tell them apart by the view's id.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListAdapter extends QTBaseAdapter {

    public VideoListAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        // The else branch hides the section again when a view that once showed row 0 is recycled.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }

        final ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"),
                    ivImage, R.drawable.a39_6);

            aq.id(R.id.tvTitle).text(getStr(obj.optString("name"), ""));
            // The "" prefix turns the like count into a string. A missing zanNum shows 0.
            aq.id(R.id.tvZanNum).text("" + obj.optInt("zanNum"));

            // Only type 1 shows tvCanPay. Any other value, or a missing key, hides it.
            if (obj.optInt("type") == 1) {
                aq.id(R.id.tvCanPay).visible();
            } else {
                aq.id(R.id.tvCanPay).gone();
            }

            // optBoolean gives false for a missing key, so such rows show the d06_1 icon.
            boolean zan = obj.optBoolean("zan");
            if (zan) {
                aq.id(R.id.ivZan).image(R.drawable.d06);
            } else {
                aq.id(R.id.ivZan).image(R.drawable.d06_1);
            }

            String service = "";
            // Each object's name is joined with a trailing space and non-object entries are
            // skipped. A missing array leaves only the label.
            JSONArray ja = obj.optJSONArray("serviceList");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null) {
                        service += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvProject).text("项目：" + service);


            String masters = "";
            // Joined the same way as serviceList, so two lecturers A and B give "A B ".
            JSONArray masterJa = obj.optJSONArray("masterList");
            if (masterJa != null && masterJa.length() > 0) {
                for (int i = 0; i < masterJa.length(); i++) {
                    JSONObject sObj = masterJa.optJSONObject(i);
                    if (sObj != null) {
                        masters += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvMaster).text("主讲师：" + masters);

            // Clickers are attached again on each bind so a recycled row reports its current
            // position. Taps are dropped while no listener is set.
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onViewClick(v, position);
                    }
                }
            });

            aq.id(R.id.llZan).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onViewClick(v, position);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * onViewClick gets the tapped view and the row position, while Click gets only a view.
     */
    public interface ViewClickListener {
        void onViewClick(View view, int position);

        void Click(View view);
    }

    private ViewClickListener viewClickListener;

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
