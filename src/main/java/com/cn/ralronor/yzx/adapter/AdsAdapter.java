/*
 * Feeds a ViewPager of ad banners from JSON objects, each page showing an image loaded from the
 * server image URL. Each position's view is inflated once and cached in mViews, so instantiateItem
 * adds the same view again and destroyItem only detaches it. A tap first tells the optional
 * ItemClickListener. It then picks a detail screen from the object's type field and passes the ids
 * value in the key and form that screen reads.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewPagers Adapter
 */
public class AdsAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page views keyed by position. Entries are never removed, so each position keeps its view for
     * the life of the adapter.
     */
    protected SparseArray<View> mViews;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    private int layoutId;

    public AdsAdapter(Context context, List<JSONObject> listObject, int layoutId) {
        this.context = context;
        // The caller's list object itself is kept, so getCount follows later changes made to that
        // list.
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
        // instantiateItem returns the page view itself, so a page matches its key by identity.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached view for this position leaves the container but stays in mViews for reuse.
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = mViews.get(position);
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(layoutId, null);
            mViews.put(position, view);
        }
        AQuery aq = new AQuery(view);
        final JSONObject obj = listObject.get(position);
        ImageView imageView = aq.id(R.id.iv_item_image).getImageView();
        // The image is bound on every instantiate, cached views included.
        ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), imageView, R.drawable.a39_19);
        container.addView(view);
        /**事件监听*/
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The external listener runs before the routing, so it cannot stop the screen
                    // from opening.
                    itemClickListener.onItemClick(container, v, position);
                }
                Intent intent = new Intent();
                Bundle data = new Bundle();
                //type 类型 1H5详情；2产品详情 3视频 4直播,5大师,6为寺庙
                switch (obj.optInt("type")) {
                    case 1:
                        JSONObject jsonObj1 = new JSONObject();
                        try {
                            // On JSONException the stack trace is printed and the empty JSON
                            // object is still passed on.
                            jsonObj1.put("id", obj.optInt("ids"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.setClass(context, H5Act.class);
                        data.putString("data", jsonObj1.toString());
                        break;
                    case 2:
                        intent.setClass(context, ShopDescAct.class);
                        data.putInt("id", obj.optInt("ids"));
                        break;
                    case 3:
                        intent.setClass(context, VideoPlayAct.class);
                        data.putInt("id", obj.optInt("ids"));
                        break;
                    case 4:
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("id", obj.optInt("ids"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.setClass(context, LivePlayAct.class);
                        data.putString("data", jsonObj.toString());
                        break;
                    case 5:
                        intent.setClass(context, MasterDesc1Act.class);
                        data.putString("mUid", obj.optString("ids"));
                        break;
                    case 6:
                        intent.setClass(context, TempleServiceDescAct.class);
                        data.putInt("id", obj.optInt("ids"));
                        break;
                    case 7:
                        intent.setClass(context, ServiceDescAct.class);
                        data.putString("id", obj.optString("ids"));
                        break;

                }
                // An unknown or missing type leaves the intent with no component, so no screen
                // starts.
                if (intent.getComponent() != null) {
                    intent.putExtras(data);
                    context.startActivity(intent);
                }

            }
        });
        return view;
    }

    private ItemClickListener itemClickListener;

    /**
     * Optional; when it is null only the notification is skipped, and the routing still runs.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(ViewGroup container, View view, int position);
    }
}
