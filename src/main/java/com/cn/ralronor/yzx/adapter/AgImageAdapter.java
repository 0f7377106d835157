/*
 * Feeds a ViewPager with image pages built from JSON objects, each showing a name and an image
 * from the server image URL. It uses the same per-position view cache as the ad banner pager.
 * Views are inflated once, added again on instantiate and only detached on destroy. Pages have no
 * click handling.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AgImageAdapter extends PagerAdapter {

    private Context context;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    private int layoutId;
    protected SparseArray<View> mViews;

    public AgImageAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        this.context = context;
        this.listObject = listObject;
        this.layoutId = layoutId;

        mViews = new SparseArray<View>();
    }

    @Override
    public int getCount() {
        return listObject.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages match their keys by identity, because instantiateItem returns the view itself.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in mViews, so the next instantiate for this position reuses it.
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = mViews.get(position);
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(layoutId, null);
            mViews.put(position, view);
        }
        // The view is added before binding, so a null list entry still gives an attached page that
        // shows whatever it last held, or nothing if new.
        container.addView(view);
        AQuery aq = new AQuery(view);

        ImageView ivImage = aq.id(R.id.ivImage).getImageView();

        JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvName).text(obj.optString("name"));
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_6);
        }

        return view;
    }

}
