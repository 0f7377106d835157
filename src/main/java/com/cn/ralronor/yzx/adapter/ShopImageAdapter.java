package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * The goods picture carousel: one page per {"image": path}. Holds the caller's list, so
 * refilling it and notifying redraws the pages.
 */
public class ShopImageAdapter extends JsonPagerAdapter {

    public ShopImageAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        super(context, listObject, layoutId);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    protected void bind(View view, int position) {
        JSONObject obj = listObject.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_image);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), imageView,
                    R.drawable.a39_19);
        }
    }
}
