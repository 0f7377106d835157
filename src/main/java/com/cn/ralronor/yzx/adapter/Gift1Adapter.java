/*
 * Gift grid rows showing image, name and a two-currency price. The highlight comes from each
 * record's own "select" flag, not from seletPostion. seletPostion and pbPosition are only stored
 * here for the caller to set and read. A tap passes the record, the current pbPosition and the
 * tapped row to the optional ViewClick.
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

import org.json.JSONObject;

public class Gift1Adapter extends QTBaseAdapter {
    private ViewClick viewClick;
    /**
     * -1 means no selection; creatView never reads it.
     */
    private int seletPostion = -1;
    /**
     * -1 until setPbPosition is called. It is passed unchanged into every click callback.
     */
    private int pbPosition = -1;

    public Gift1Adapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    public int getSeletPostion() {
        return seletPostion;
    }

    public void setPbPosition(int pbPosition) {
        this.pbPosition = pbPosition;
    }

    public void setSeletPostion(int seletPostion) {
        this.seletPostion = seletPostion;
    }

    public int getPbPosition() {
        return pbPosition;
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);//初始化控件列表(优化listview)
            convertView.setTag(aq);
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // A missing flag reads as false. To move the highlight, the caller must change the
            // flags in the records and refresh the list.
            boolean select = obj.optBoolean("select");
            if (select) {
                aq.id(R.id.llSelect).background(R.drawable.shape_rect_9);
            } else {
                aq.id(R.id.llSelect).background(R.color.transparent);
            }

            String imgUrl = obj.optString("image");

            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + imgUrl, ivImage, R.drawable.a39);
            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));

            // A price of 10 and an askPrice2 of 5 display as "10缘分/5青龙币". A missing field leaves
            // just the unit text.
            String priceYF = obj.optString("price") + "缘分";
            String priceQLB = obj.optString("askPrice2") + "青龙币";

            aq.id(R.id.tvPrice).text(priceYF + "/" + priceQLB);
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        // pbPosition is read when the tap happens, so it reflects the latest
                        // setter call. position is the bind-time row index, passed as the
                        // seletPostion argument.
                        viewClick.onViewClick(obj, pbPosition, position);
                    }
                }
            });
        }

        return convertView;
    }

    public interface ViewClick {
        void onViewClick(JSONObject obj, int pbPosition, int seletPostion);
    }

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
