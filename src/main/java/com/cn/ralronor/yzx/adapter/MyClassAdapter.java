/*
 * Binds course rows for a list. Each JSONObject in listObject fills one row with an image, name,
 * like count, purchase badge, like icon, and the names joined from its serviceList and masterList
 * arrays. Row 0 also shows the top block, whose three filter labels are recolored through
 * updateView and reported to the registered ViewClickListener through Click. Taps on a row body or
 * its like area are reported through onViewClick with the row position. The AQuery wrapper is
 * cached in each row's tag so recycled rows reuse it. Clicks reach no one until
 * setViewClickListener has been called.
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

public class MyClassAdapter extends QTBaseAdapter {

    public MyClassAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    private ViewClickListener viewClickListener;

    /**
     * There are two callbacks. Click receives only the tapped filter label. onViewClick receives
     * the tapped llItem or llZan view plus its row position, so the receiver tells those two apart
     * by view id.
     */
    public interface ViewClickListener {
        void Click(View v);

        void onViewClick(View v, int position);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a convertView bound before already carries its AQuery in the tag,
        // so only a fresh view builds one. convertView is dereferenced directly, so it must be
        // non-null.
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // This effectively final copy lets the anonymous label listeners recolor through the same
        // AQuery that bound this row.
        final AQuery finalAq = aq;
        // Only the first row shows the top block. Every other row hides it, which also resets a
        // recycled view that was once row 0.
        if (position == 0){
            aq.id(R.id.top).visible();
        }else{
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null){
            //课程列表
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_6);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            // optInt yields 0 when zanNum is absent, so the count shows "0" rather than staying
            // blank.
            aq.id(R.id.tvZanNum).text(""+obj.optInt("zanNum"));
            if (obj.optInt("needBuy") == 1){
                //需要购买
                aq.id(R.id.tvNeedBuy).visible();
            }else{
                aq.id(R.id.tvNeedBuy).gone();

            }
            boolean zan = obj.optBoolean("zan");
            if (zan){
                aq.id(R.id.ivZan).image(R.drawable.d06);
            }else{
                aq.id(R.id.ivZan).image(R.drawable.d06_1);

            }
            // Each name is followed by a space, so services A and B give "A B ". Null entries are
            // skipped, and a missing or empty array leaves the text as just the prefix.
            String service = "";
            JSONArray ja = obj.optJSONArray("serviceList");
            if (ja != null && ja.length() > 0){
                for (int i = 0;i < ja.length();i++){
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null){
                        service += sObj.optString("name") + " ";
                    }
                }
            }

            aq.id(R.id.tvService).text("项目："+service);
            String masters = "";
            JSONArray masterJa = obj.optJSONArray("masterList");
            if (masterJa != null && masterJa.length() > 0){
                for (int i = 0;i < masterJa.length();i++){
                    JSONObject sObj = masterJa.optJSONObject(i);
                    if (sObj != null){
                        masters += sObj.optString("name") + " ";
                    }
                }
            }
            aq.id(R.id.tvMaster).text("主讲师："+masters);

        }
        // Listeners are set again on every bind because a recycled view moves to a new position.
        // Each new listener replaces the old one, so the captured position stays current.
        aq.id(R.id.llItem).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickListener != null){
                    viewClickListener.onViewClick(view,position);
                }
            }
        });
        // The label is recolored before the listener is told, so the selected color is already
        // showing when the receiver reacts.
        aq.id(R.id.tvAll).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(finalAq, v);
                if (viewClickListener != null){
                    viewClickListener.Click(v);
                }
            }
        });

        aq.id(R.id.tvNotBuy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(finalAq, v);
                if (viewClickListener != null){
                    viewClickListener.Click(v);
                }
            }
        });
        aq.id(R.id.tvNeedBuy1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(finalAq, v);
                if (viewClickListener != null){
                    viewClickListener.Click(v);
                }
            }
        });
        aq.id(R.id.llZan).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickListener != null){
                    viewClickListener.onViewClick(view,position);
                }
            }
        });

        return convertView;
    }

    /**
     * Resets all three filter labels to the normal color, then paints only the tapped one in the
     * selected color. For example, tapping tvNotBuy leaves tvAll and tvNeedBuy1 normal. Any other
     * view id leaves all three normal. The colors live only in these views, and creatView never
     * sets them, so a rebound row 0 keeps whatever colors its view already had.
     */
    private void updateView(AQuery aq, View v){
        int normalColor = context.getResources().getColor(R.color.color494949);
        int selectColor = context.getResources().getColor(R.color.colorB86811);
        aq.id(R.id.tvAll).textColor(normalColor);
        aq.id(R.id.tvNotBuy).textColor(normalColor);
        aq.id(R.id.tvNeedBuy1).textColor(normalColor);
        switch (v.getId()){
            case R.id.tvAll:
                aq.id(R.id.tvAll).textColor(selectColor);
                break;
            case R.id.tvNotBuy:
                aq.id(R.id.tvNotBuy).textColor(selectColor);
                break;
            case R.id.tvNeedBuy1:
                aq.id(R.id.tvNeedBuy1).textColor(selectColor);
                break;
        }
    }


    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
