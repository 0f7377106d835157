/*
 * Binds video category records to recycled rows and wires three filter tabs, tvAll, tvNotBuy and
 * tvNeedBuy1, found in each row's layout. A tab tap first recolors that row's tabs through
 * updateView so only the tapped one is highlighted, then passes the view to
 * ViewClickListener.Click. Taps on the item area and the like area go to onViewClick with the row
 * position. Record fields come from opt getters, so missing values show as 0 or empty text.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

public class VideoTypeAdapter extends QTBaseAdapter {

    public VideoTypeAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // aq is reassigned above, so the listeners below capture this final copy to reach the same
        // row's views.
        final AQuery aq1 = aq;
        final ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"),
                    ivImage, R.drawable.a39_6);

            // A missing name leaves only the "项目名称:" prefix.
            aq.id(R.id.tvName).text("项目名称:" + getStr(obj.optString("name"), ""));
            aq.id(R.id.tvZanNum).text("" + obj.optInt("zanNum"));

            // Only needBuy 1 shows tvNeedBuy. A value of 0 or a missing key hides it.
            if (obj.optInt("needBuy")==1){
                aq.id(R.id.tvNeedBuy).visible();
            }else {
                aq.id(R.id.tvNeedBuy).gone();
            }
            String service = "";
            // Each object's name is joined with a trailing space, so [{name:A},{name:B}] gives "A
            // B ". Non-object entries are skipped.
            JSONArray ja = obj.optJSONArray("serviceList");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null) {
                        service += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvService).text("项目：" + service);


            String masters = "";
            // Lecturer names are joined the same way. A missing array leaves only the "主讲师："
            // label.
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
        }

        // Attached outside the null check, so these listeners are set even when the record at this
        // position is null. Taps are dropped while no listener is set.
        aq.id(R.id.llItem).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(v, position);
                }
            }
        });

        // Recolor first, then notify. The three tab handlers differ only in the view they pass, so
        // Click must tell the tabs apart by the view's id.
        aq.id(R.id.tvAll).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(aq1, v);
                if (viewClickListener != null) {
                    viewClickListener.Click(v);
                }
            }
        });

        aq.id(R.id.tvNotBuy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(aq1, v);
                if (viewClickListener != null) {
                    viewClickListener.Click(v);
                }
            }
        });

        aq.id(R.id.tvNeedBuy1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(aq1, v);
                if (viewClickListener != null) {
                    viewClickListener.Click(v);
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
        return convertView;
    }

    /**
     * Resets all three tabs to the normal color, then highlights the one whose id matches v, so
     * exactly one stays highlighted. A view with any other id leaves all three normal. Only the
     * row bound to the given aq changes.
     */
    private void updateView(AQuery aq, View v) {
        int normalColor = ContextCompat.getColor(context, R.color.color494949);
        int selectColor = ContextCompat.getColor(context, R.color.colorB86811);
        aq.id(R.id.tvAll).textColor(normalColor);
        aq.id(R.id.tvNotBuy).textColor(normalColor);
        aq.id(R.id.tvNeedBuy1).textColor(normalColor);
        switch (v.getId()) {
            case R.id.tvAll:
                aq.id( R.id.tvAll).textColor( selectColor);
                break;
            case R.id.tvNotBuy:
                aq.id( R.id.tvNotBuy).textColor( selectColor);
                break;
            case R.id.tvNeedBuy1:
                aq.id( R.id.tvNeedBuy1).textColor( selectColor);
                break;
            default:
                break;
        }
    }

    /**
     * onViewClick carries the row position for item and like taps. Click carries only the tapped
     * tab view.
     */
    public interface ViewClickListener {
        void onViewClick(View view, int position);

        void Click(View view);
    }

    private ViewClickListener viewClickListener;

    /**
     * Until this is called, every tap handler in the row checks for null and does nothing.
     */
    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
