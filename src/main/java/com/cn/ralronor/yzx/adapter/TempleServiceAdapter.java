/*
 * Binds temple service entries to recycled rows. Each row gets one of three rotating backgrounds,
 * an image loaded from the server and a name, and a row tap goes with its position to the
 * ViewClick set through setViewClick.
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

public class TempleServiceAdapter extends QTBaseAdapter {

    public TempleServiceAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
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

        // Backgrounds cycle with the position modulo 3: positions 0 and 3 get s1, 1 and 4 get s2,
        // 2 and 5 get s3. This runs before the null check, so a null record still gets a
        // background.
        if (position % 3 == 0) {
            imageView.setBackgroundResource(R.drawable.s1);
        } else if (position % 3 == 1) {
            imageView.setBackgroundResource(R.drawable.s2);
        } else {
            imageView.setBackgroundResource(R.drawable.s3);
        }

        JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage,
                    R.drawable.e25);

            aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));

            // Set again on each bind so a recycled row reports its current position. Taps are
            // ignored until a ViewClick is set.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        viewClick.OnViewClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ViewClick {
        void OnViewClick(View view, int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
