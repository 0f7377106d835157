/*
 * Binds tribute shop items to recycled rows: a rotating background, a server image, and price and
 * name labels whose text depends on whether the item is free. Counts and price come from opt
 * getters, so missing keys count as zero and show the free form. Row taps go with their position
 * to the ViewClick set through setViewClick.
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

public class TributeShopAdapter extends QTBaseAdapter {

    public TributeShopAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        ImageView imageView = (ImageView) aq.id(R.id.imageView).getView();
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();

        // Three-way rotation by position: 0 and 3 get i31, 1 and 4 get i30, 2 and 5 get i29.
        if (position % 3 == 0) {
            imageView.setBackgroundResource(R.drawable.i31);
        } else if (position % 3 == 1) {
            imageView.setBackgroundResource(R.drawable.i30);
        } else {
            imageView.setBackgroundResource(R.drawable.i29);
        }

        JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage,
                    R.drawable.a39);

            int myNum = obj.optInt("myNum");
            String myNumStr;
            // Both branches give "x" followed by the count, so 0 gives "x0" and 3 gives "x3".
            if (myNum == 0) {
                myNumStr = "x0";
            } else {
                myNumStr= "x"+myNum;
            }

            int num = obj.optInt("num");
            String numStr;
            // A zero or missing num leaves no count after the price, while 2 gives "2个".
            if (num==0){
                numStr ="";
            }else {
                numStr = num+"个";
            }

            double price = obj.optDouble("price", 0);
            // Compares exactly with 0. A missing or zero price shows the free label and the bare
            // name, so the x-count appears only on priced items. With price 5 and num 2 the label
            // reads "5.0缘分2个", because a double keeps its decimal when joined to a string.
            if (price == 0) {
                aq.id(R.id.tvPrice).text("免费");
                aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
            } else {
                aq.id(R.id.tvPrice).text(price+"缘分"+numStr);
                aq.id(R.id.tvName).text(getStr(obj.optString("name"), "")+myNumStr);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        viewClick.onViewClick(v,position);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View view, int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

}
