package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class ShopImageAdapter extends PagerAdapter {

    private Context context;
    private List<JSONObject> listObject;
    private int layoutId;

    public ShopImageAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        this.context = context;
        this.listObject = listObject;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return listObject.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        JSONObject obj = listObject.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_image);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), imageView,
                    R.drawable.a39_19);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
