/*
 * Binds shop rows for a list, each built from one JSONObject with a "name" and a "goods" array.
 * Position 0 shows a list area of up to two goods using "recImage"; other positions show a grid of
 * up to four goods using "image", "name" and "remark". creatView resets the grid slots with Init0
 * to Init3, fills the slots that have entries, and sets each slot's visibility from the number of
 * goods, so empty slots are hidden rather than shown as placeholders. A ScrollListener, if set,
 * receives each bound position.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAdapter extends QTBaseAdapter {

	public ShopAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, final View convertView, ViewGroup parent) {

		// Cached in the view's tag so a recycled row skips creating a new AQuery.
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}

		// Fires on each bind, before any content is set.
		if(listener!=null){
			listener.scroll(position);
		}

		ImageView ivImage00 = (ImageView) aq.id(R.id.ivImage00).getView();
		ImageView ivImage01 = (ImageView) aq.id(R.id.ivImage01).getView();
		ImageView ivImage1 = (ImageView) aq.id(R.id.ivImage1).getView();
		ImageView ivImage2 = (ImageView) aq.id(R.id.ivImage2).getView();
		ImageView ivImage3 = (ImageView) aq.id(R.id.ivImage3).getView();
		ImageView ivImage4 = (ImageView) aq.id(R.id.ivImage4).getView();

		// Reset first so a recycled row does not keep an earlier row's text or enabled click
		// target in grid slots that are filled below only when an entry exists.
		Init0(aq, ivImage1);
		Init1(aq, ivImage2);
		Init2(aq, ivImage3);
		Init3(aq, ivImage4);

		JSONObject obj = listObject.get(position);
		if (obj != null) {
			aq.id(R.id.tvName).text(getStr( obj.optString("name"),""));
			aq.id(R.id.tvMore).clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					// SearchShopAct gets the row position rather than an id from the entry.
					data.putInt("position",position);
					BaseStartActivity(SearchShopAct.class, data);
				}
			});

			JSONArray ja = obj.optJSONArray("goods");
			if (ja != null) {
				final int len = ja.length();
				// Only one of llList and llGrid is shown per row, chosen by position alone.
				if(position==0){
					aq.id(R.id.llList).visible();
					aq.id(R.id.llGrid).gone();
					if(len>0){
						//0
						final JSONObject goods = ja.optJSONObject(0);
						if(goods!=null){
							// A present entry makes its container visible again, which matters
							// when a recycled row had it hidden.
							aq.id(R.id.llItem00).visible();
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + goods.optString("recImage"), ivImage00, R.drawable.a39_18);
						}else{
							// A null entry hides the container, but the base URL is still loaded
							// into the image and the click listener below is still attached.
							aq.id(R.id.llItem00).gone();
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE, ivImage00,  R.drawable.a39_18);
						}
						aq.id(R.id.ivImage00).clicked(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								Bundle data = new Bundle();
								data.putInt("id", goods.optInt("id"));
								// List-area clicks add type 0 with the id; grid clicks send only
								// the id.
								data.putInt("type", 0);
								BaseStartActivity(ShopDescAct.class, data);
							}
						});
					}else{
						aq.id(R.id.llItem00).gone();
					}
					if(len>1){
						//0
						final JSONObject goods = ja.optJSONObject(1);
						if(goods!=null){
							aq.id(R.id.llItem01).visible();
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("recImage"), ivImage01, R.drawable.a39_16);
							aq.id(R.id.ivImage01).clicked(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									Bundle data = new Bundle();
									data.putInt("type", 0);
									data.putInt("id", goods.optInt("id"));
									BaseStartActivity(ShopDescAct.class, data);
								}
							});
						}else{
							aq.id(R.id.llItem01).gone();
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE, ivImage01,  R.drawable.a39_16);
						}
					}else{
						aq.id(R.id.llItem01).gone();
					}
				}else{
					aq.id(R.id.llList).gone();
					aq.id(R.id.llGrid).visible();
					// Grid slots 1 and 3 use gone when empty; slots 2 and 4 use invisible in some
					// cases, which keeps their space in the layout, while gone removes it.
					if(len>0){
						//1
						final JSONObject goods = ja.optJSONObject(0);
						if(goods!=null){
							aq.id(R.id.llItem1).visible();
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage1, R.drawable.a39_6);

							aq.id(R.id.tvName1).text(getStr( goods.optString("name"),""));
							aq.id(R.id.tvDetails1).text(getStr( goods.optString("remark"),""));
							aq.id(R.id.llItem1).enabled(true).clicked(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									Bundle data = new Bundle();
									data.putInt("id", goods.optInt("id"));
									BaseStartActivity(ShopDescAct.class, data);
								}
							});
						}else{
							aq.id(R.id.llItem1).gone();
						}
					}else{
						aq.id(R.id.llItem1).gone();
					}

					if(len>1){
						//2
						final JSONObject goods = ja.optJSONObject(1);
						if(goods!=null){
							aq.id(R.id.llItem2).visible();
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage2, R.drawable.a39_6);
							aq.id(R.id.tvName2).text(getStr( goods.optString("name"),""));
							aq.id(R.id.tvDetails2).text(getStr( goods.optString("remark"),""));
							aq.id(R.id.llItem2).enabled(true).clicked(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									Bundle data = new Bundle();
									data.putInt("id", goods.optInt("id"));
									BaseStartActivity(ShopDescAct.class, data);
								}
							});
						}else{
							// A null second entry also keeps the slot's space by making it
							// invisible.
							aq.id(R.id.llItem2).invisible();
						}
					}else{
						// With len 1, slot 1 is filled and slot 2 is made invisible, so it still
						// takes space; with len 0, slot 2 is gone.
						if(len==1){
							aq.id(R.id.llItem2).invisible();
						}else {
							aq.id(R.id.llItem2).gone();
						}
					}

					if(len>2){
						//3
						final JSONObject goods = ja.optJSONObject(2);
						if(goods!=null){
							aq.id(R.id.llItem3).visible();
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage3, R.drawable.a39_6);
							aq.id(R.id.tvName3).text(getStr( goods.optString("name"),""));
							aq.id(R.id.tvDetails3).text(getStr( goods.optString("remark"),""));
							aq.id(R.id.llItem3).enabled(true).clicked(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									Bundle data = new Bundle();
									data.putInt("id", goods.optInt("id"));
									BaseStartActivity(ShopDescAct.class, data);
								}
							});
						}else{
							aq.id(R.id.llItem3).gone();
						}
					}else{
						aq.id(R.id.llItem3).gone();
					}

					if(len>3){
						//4
						final JSONObject goods = ja.optJSONObject(3);
						if(goods!=null){
							aq.id(R.id.llItem4).visible();
							// Slot 4 uses a39 as its drawable argument where slots 1 to 3 use
							// a39_6; Init3 matches this.
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage4, R.drawable.a39);
							aq.id(R.id.tvName4).text(getStr( goods.optString("name"),""));
							aq.id(R.id.tvDetails4).text(getStr( goods.optString("remark"),""));
							aq.id(R.id.llItem4).enabled(true).clicked(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									Bundle data = new Bundle();
									data.putInt("id", goods.optInt("id"));
									BaseStartActivity(ShopDescAct.class, data);
								}
							});
						}else{
							aq.id(R.id.llItem4).invisible();
						}
					}else{
						// Same rule for slot 4: len 3 leaves it invisible, while len 0 to 2 make
						// it gone. Example: len 3 gives slots 1 to 3 visible and slot 4 invisible.
						if(len==3){
							aq.id(R.id.llItem4).invisible();
						}else {
							aq.id(R.id.llItem4).gone();
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Init0 to Init3 reset grid slots 1 to 4: load the bare image base URL, set "--" text, and
	 * disable the item so it does not respond to clicks until creatView enables it for a real
	 * entry. Visibility is not changed here.
	 */
	private void  Init0( AQuery aq, ImageView ivImage1){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage1, R.drawable.a39_6);
		aq.id(R.id.tvName1).text("--");
		aq.id(R.id.tvDetails1).text("--");
		aq.id(R.id.llItem1).enabled(false);
	}

	private void  Init1( AQuery aq, ImageView ivImage2){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage2, R.drawable.a39_6);
		aq.id(R.id.tvName2).text("--");
		aq.id(R.id.tvDetails2).text("--");
		aq.id(R.id.llItem2).enabled(false);
	}

	private void  Init2( AQuery aq, ImageView ivImage3){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage3, R.drawable.a39_6);
		aq.id(R.id.tvName3).text("--");
		aq.id(R.id.tvDetails3).text("--");
		aq.id(R.id.llItem3).enabled(false);
	}

	private void  Init3( AQuery aq, ImageView ivImage4){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage4, R.drawable.a39);
		aq.id(R.id.tvName4).text("--");
		aq.id(R.id.tvDetails4).text("--");
		aq.id(R.id.llItem4).enabled(false);
	}

	/**
	 * Lets the list's owner learn which row is being bound.
	 */
	public interface ScrollListener {
		void scroll(int position);
	}

	private ScrollListener listener;

	/**
	 * Optional; creatView checks for null before calling.
	 */
	public void setListener(ScrollListener listener) {
		this.listener = listener;
	}


}
