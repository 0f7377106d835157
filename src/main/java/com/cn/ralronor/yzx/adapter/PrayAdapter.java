/*
 * Pages through one ViewPager page per JSONObject. Each page view is inflated once and cached by
 * position in mViews, then rebound on every instantiateItem. First all image slots are reset to
 * default drawables; then, on every page but the last, the item's background, ivJoss image and
 * offering images are applied. Taps on the vases, dishes, censer, cup and ivJoss go out through
 * ViewClick with the page position and a slot code.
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
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class PrayAdapter extends PagerAdapter {
	private List<JSONObject> listObject=new ArrayList<JSONObject>();

	private int layoutId;
	// Maps each page position to its view. destroyItem only detaches the view from the container,
	// so the cached view is reused when that position is instantiated again.
	protected SparseArray<View> mViews;

	private ViewClick viewClick;
	private Context context;
	public PrayAdapter(Context context, List<JSONObject> listObject, int layoutId) {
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
		return view == object;
	}
	@Override
	public int getItemPosition(Object object) {
		int size = listObject.size();
		if(size>0){
			return POSITION_NONE;
		}else{
			return super.getItemPosition(object);
		}
    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mViews.get(position);
		if (view == null) {
			// The view is inflated with no parent and is attached later by container.addView.
			view = LayoutInflater.from(container.getContext()).inflate(layoutId, null);
			mViews.put(position, view);
		}
		AQuery aq = new AQuery(view);
		ImageView ivJoss= (ImageView) aq.id(R.id.ivJoss).getView();
		ImageView ivBg= (ImageView) aq.id(R.id.ivBg).getView();
		ImageView ivCandle_l= (ImageView) aq.id(R.id.ivCandle_l).getView();
		ImageView ivCandle_r= (ImageView) aq.id(R.id.ivCandle_r).getView();
		ImageView ivCenser= (ImageView) aq.id(R.id.ivCenser).getView();
		ImageView ivVase_l= (ImageView) aq.id(R.id.ivVase_l).getView();
		ImageView ivVase_r= (ImageView) aq.id(R.id.ivVase_r).getView();
		ImageView ivDish_l= (ImageView) aq.id(R.id.ivDish_l).getView();
		ImageView ivDish_r= (ImageView) aq.id(R.id.ivDish_r).getView();
		ImageView ivCup= (ImageView) aq.id(R.id.ivCup).getView();
		// The reset runs before the data branch, so a cached page drops images applied from
		// earlier data. Each call goes through LoadImage with the slot's default drawable.
		LoadImage(ivCandle_l,R.drawable.abcde08);
		LoadImage(ivCandle_r,R.drawable.abcde08);
		LoadImage(ivVase_l,R.drawable.abcde03);
		LoadImage(ivVase_r,R.drawable.abcde03);
		LoadImage(ivDish_l,R.drawable.abcde02);
		LoadImage(ivDish_r,R.drawable.abcde02);
		LoadImage(ivCenser,R.drawable.abcde07);
		LoadImage(ivCup,R.drawable.abcde06);
		LoadImage(ivJoss,R.drawable.abcde01);
		// The final position never reads its JSON and keeps only the defaults. With three items,
		// pages 0 and 1 show data and page 2 shows the default set.
		if (position!=(listObject.size()-1)) {//加载最后一个之前的供品数据
			JSONObject obj = listObject.get(position);
			if(obj!=null){
				ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+ obj.optString("image"), ivJoss,
						R.drawable.abcde01);
				int church = obj.optInt("church");
				// Only church 1 selects i24. Any other value, including a missing key read as 0,
				// selects i26.
				if (church!=1) {
					aq.id(R.id.ivBg).background(R.drawable.i26);
				}else {
					aq.id(R.id.ivBg).background(R.drawable.i24);
				}
				JSONArray offeringUses = obj.optJSONArray("offeringUses");
				if (offeringUses!=null&&offeringUses.length()>0) {
					for (int i = 0; i < offeringUses.length(); i++) {
						JSONObject use = offeringUses.optJSONObject(i);
						if (use==null) {
							continue;
						}
						String img = use.optString("image");
						// Entries without an image are skipped, so their slot keeps its default.
						if (StringUtils.isEmpty(img)) {
							continue;
						}
						int offeringType = use.optInt("offeringType");
						// offeringType 1 to 4 fill the vases, dishes, censer and cup, and unknown
						// types are ignored. The left and right vase, and the left and right dish,
						// share one image each.
						switch (offeringType) {
						case 1://花瓶
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivVase_l, R.drawable.abcde03);
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivVase_r, R.drawable.abcde03);
							
							break;
						case 2://果盘
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivDish_l, R.drawable.abcde02);
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivDish_r, R.drawable.abcde02);
							
							break;
						case 3://香炉
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivCenser, R.drawable.abcde07);
							
							break;
						case 4://净水杯
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + use.optString("image"), ivCup, R.drawable.abcde06);
							
							break;

						default:
							break;
						}
					}
				}
			}
			// Pages with data get abcde05 candles in place of the abcde08 set during the reset.
			LoadImage(ivCandle_l,R.drawable.abcde05);
			LoadImage(ivCandle_r,R.drawable.abcde05);
		}
		// Slot codes sent to ViewClick are vases 0, dishes 1, censer 2, cup 3 and ivJoss 4. They
		// are offset from offeringType: a vase click sends 0 while vase offerings carry 1, and so
		// on through the cup, which sends 3 against 4.
		aq.id(R.id.ivVase_l).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,0);
				}
			}
		});
		aq.id(R.id.ivVase_r).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,0);
				}
			}
		});
		aq.id(R.id.ivDish_l).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,1);
				}
			}
		});
		aq.id(R.id.ivDish_r).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,1);
				}
			}
		});
		aq.id(R.id.ivCenser).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,2);
				}
			}
		});
		aq.id(R.id.ivCup).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,3);
				}
			}
		});
		aq.id(R.id.ivJoss).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClick!=null) {
					viewClick.onViewClick(v,position,4);
				}
			}
		});
		// The view is added and returned as the page key, which matches the identity check in
		// isViewFromObject.
		container.addView(view);
		return view;
	}
	private void LoadImage(ImageView image,int dra) {
		// Passes only the base image URL, with dra as the fallback drawable.
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE, image, dra);
	}

	
	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick{
		/**
		 * type carries the slot code sent by the click handlers in instantiateItem.
		 */
		void onViewClick(View v,int position,int type);
	}
}
