package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.act.EditLightOnWishAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Supplies ViewPager pages, one per JSON object, each inflated from layoutId and showing audience,
 * effect, description, image and a count line. Inflated pages are kept in mViews by position, so
 * instantiateItem reuses a page's view when it is created again and destroyItem only detaches it.
 * The button on each page checks login through the hosting QTBaseActivity and, if logged in,
 * starts EditLightOnWishAct with the object's id and image path. getItemPosition always returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page.
 */
public class LightOnWishAdapter extends PagerAdapter{

	/**
	 * The constructor replaces this with the caller's list, and getCount reads its size each time.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private Context context;
	/**页面ID*/
	private int layoutId;
	/**
	 * Maps page position to its inflated view; entries are never removed, so views for every
	 * visited page stay referenced.
	 */
	protected SparseArray<View> mViews;
	
	
	public LightOnWishAdapter(Context context,List<JSONObject> listObject,int layoutId) {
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
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the pager's key object and the view are
		// compared by identity.
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view for this position, which is the same view instantiateItem
		// returned for it.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		if(view == null){
			// Inflated with a null parent because it is added to the container explicitly below.
			view = LayoutInflater.from(container.getContext()).inflate(layoutId, null);
			mViews.put(position, view);
		}
		
		// Data is rebound on every instantiateItem, so a reused page view shows the current list
		// contents.
		AQuery aq = new AQuery(view);
		
		container.addView(view);
		
		ImageView ivLight = (ImageView) aq.id(R.id.ivLight).getView();
		final JSONObject obj = listObject.get(position);
		
		if(obj!=null){
			aq.id(R.id.tvAudience).text(obj.optString("audience"));//服务对象
			aq.id(R.id.tvEffect).text(obj.optString("effect"));//功效
			aq.id(R.id.tvDescribe).text(obj.optString("describe"));//描述
			//图像
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivLight, R.drawable.a39);
			
			//已有XXX人点灯
			aq.id(R.id.tvNumber).text("已有"+obj.optInt("number")+"人点灯");
			
			aq.id(R.id.btnLightOnWish).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// context must be a QTBaseActivity or this cast throws; the intent starts only
					// when its login check returns true.
					if(((QTBaseActivity)context).isLogin(true,false)){
						Intent intent = new Intent(context,EditLightOnWishAct.class);
						Bundle bundle = new Bundle();
						bundle.putString("lampId", obj.optString("id"));
						bundle.putString("image", obj.optString("image"));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void startUpdate(View container) {
		super.startUpdate(container);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
