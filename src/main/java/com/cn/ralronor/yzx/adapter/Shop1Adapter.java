/*
 * Binds shop rows for a list, each built from one JSONObject with a "name" and a "goods" array.
 * The row at position 0 shows a list area with up to two goods using their "recImage"; every other
 * row shows a grid area with up to four goods using "image", "name" and "remark". creatView first
 * resets the four grid slots through Init0 to Init3, then fills only the slots that have an entry,
 * so filled slots get text and an enabled click target while the rest stay at "--" and disabled.
 * An optional ScrollListener is told the position of each row being bound.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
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

public class Shop1Adapter extends QTBaseAdapter {

	public Shop1Adapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, final View convertView, ViewGroup parent) {

		// The AQuery wrapper is cached in the view's tag so a recycled row reuses it instead of
		// creating a new one on each bind.
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}

		// Called on every bind, before any content is set, so the listener sees each position as
		// it is shown, including again when a row scrolls back into view.
		if(listener!=null){
			listener.scroll(position);
		}

		ImageView ivImage00 = (ImageView) aq.id(R.id.ivImage00).getView();
		ImageView ivImage01 = (ImageView) aq.id(R.id.ivImage01).getView();
		ImageView ivImage1 = (ImageView) aq.id(R.id.ivImage1).getView();
		ImageView ivImage2 = (ImageView) aq.id(R.id.ivImage2).getView();
		ImageView ivImage3 = (ImageView) aq.id(R.id.ivImage3).getView();
		ImageView ivImage4 = (ImageView) aq.id(R.id.ivImage4).getView();

		// The reset must run before filling: rows are recycled, and a grid slot with no matching
		// goods entry would otherwise keep the text and click target of an earlier row. ivImage00
		// and ivImage01 are not reset here.
		Init0(aq, ivImage1);
		Init1(aq, ivImage2);
		Init2(aq, ivImage3);
		Init3(aq, ivImage4);

		// If the entry is null, or has no "goods" array, the row keeps only the placeholders set
		// by the Init calls.
		JSONObject obj = listObject.get(position);
		if (obj != null) {
			aq.id(R.id.tvName).text(getStr( obj.optString("name"),""));
			aq.id(R.id.tvMore).clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// SearchShopAct receives the row position, not an id from the entry.
					Bundle data = new Bundle();
					data.putInt("position",position);
					BaseStartActivity(SearchShopAct.class, data);
				}
			});


			JSONArray ja = obj.optJSONArray("goods");
			if (ja != null) {
				final int len = ja.length();
				// Row 0 uses the list layout and reads only goods 0 and 1; all other rows use the
				// grid and read goods 0 to 3, so any further entries are ignored.
				if(position==0){
					aq.id(R.id.llList).visible();
					aq.id(R.id.llGrid).gone();
					if(len>0){
						//0
						final JSONObject goods = ja.optJSONObject(0);
						if(goods!=null){
							// A null entry still loads an image, using the bare image base URL
							// with the a39_18 resource as the drawable argument.
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + goods.optString("recImage"), ivImage00, R.drawable.a39_18);
						}else{
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE, ivImage00,  R.drawable.a39_18);
						}
						aq.id(R.id.ivImage00).clicked(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								// The click listener is attached even for a null entry, so this
								// guard makes the click do nothing in that case.
								if(goods==null){
									return;
								}
								Bundle data = new Bundle();
								// Type 0 is put only for list-area clicks; grid clicks send the id
								// alone.
								data.putInt("id", goods.optInt("id"));
								data.putInt("type", 0);
								BaseStartActivity(ShopDescAct.class, data);
							}
						});
					}
					if(len>1){
						//0
						final JSONObject goods = ja.optJSONObject(1);
						if(goods!=null){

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
							ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE, ivImage01,  R.drawable.a39_16);
						}
					}
				}else{
					aq.id(R.id.llList).gone();
					aq.id(R.id.llGrid).visible();
					// Each of the four grid checks is independent: with len 2, slots 1 and 2 are
					// filled while slots 3 and 4 keep "--" and stay disabled from the reset.
					if(len>0){
						//1
						final JSONObject goods = ja.optJSONObject(0);
						if(goods!=null){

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
						}
					}

					if(len>1){
						//2
						final JSONObject goods = ja.optJSONObject(1);
						if(goods!=null){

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
						}
					}

					if(len>2){
						//3
						final JSONObject goods = ja.optJSONObject(2);
						if(goods!=null){

							// Slots 3 and 4 load through a Callback whose onSuccess sets the
							// returned drawable on the slot's own ImageView; onError leaves the
							// view as it is.
							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage3,new ImageHelper.Callback() {
								@Override
								public void onSuccess(GlideDrawable resource) {
									ivImage3.setImageDrawable(resource);
								}

								@Override
								public void onError() {

								}
							},true,R.drawable.a39_6,R.drawable.a39_6);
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
						}
					}

					if(len>3){
						//4
						final JSONObject goods = ja.optJSONObject(3);
						if(goods!=null){

							ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage4, new ImageHelper.Callback() {
								@Override
								public void onSuccess(GlideDrawable resource) {
									ivImage4.setImageDrawable(resource);
								}

								@Override
								public void onError() {

								}
							},true,R.drawable.a39,R.drawable.a39);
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
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Init0 to Init3 share one pattern for grid slots 1 to 4: load the bare image base URL, show
	 * "--" for name and details, and disable the item so it does not respond to clicks until
	 * creatView enables it for a real entry.
	 */
	private void  Init0( AQuery aq, ImageView ivImage1){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage1,new ImageHelper.Callback() {
			@Override
			public void onSuccess(GlideDrawable resource) {
				ivImage1.setImageDrawable(resource);
			}

			@Override
			public void onError() {

			}
		},true,R.drawable.a39_6,R.drawable.a39_6);
		aq.id(R.id.tvName1).text("--");
		aq.id(R.id.tvDetails1).text("--");
		aq.id(R.id.llItem1).enabled(false);
	}

	private void  Init1( AQuery aq, ImageView ivImage2){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage2,new ImageHelper.Callback() {
			@Override
			public void onSuccess(GlideDrawable resource) {
				ivImage2.setImageDrawable(resource);
			}

			@Override
			public void onError() {

			}
		},true,R.drawable.a39_6,R.drawable.a39_6);
		aq.id(R.id.tvName2).text("--");
		aq.id(R.id.tvDetails2).text("--");
		aq.id(R.id.llItem2).enabled(false);
	}

	private void  Init2( AQuery aq, ImageView ivImage3){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage3,new ImageHelper.Callback() {
			@Override
			public void onSuccess(GlideDrawable resource) {
				ivImage3.setImageDrawable(resource);
			}

			@Override
			public void onError() {

			}
		},true,R.drawable.a39_6,R.drawable.a39_6);
		aq.id(R.id.tvName3).text("--");
		aq.id(R.id.tvDetails3).text("--");
		aq.id(R.id.llItem3).enabled(false);
	}

	private void  Init3( AQuery aq, ImageView ivImage4){
		ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE,ivImage4,new ImageHelper.Callback() {
			@Override
			public void onSuccess(GlideDrawable resource) {
				ivImage4.setImageDrawable(resource);
			}

			@Override
			public void onError() {

			}
		},true,R.drawable.a39,R.drawable.a39);
		aq.id(R.id.tvName4).text("--");
		aq.id(R.id.tvDetails4).text("--");
		aq.id(R.id.llItem4).enabled(false);
	}

	/**
	 * Implemented by the owner of the list to learn which row is being bound.
	 */
	public interface ScrollListener {
		void scroll(int position);
	}

	private ScrollListener listener;

	/**
	 * May be left unset; creatView checks for null before calling.
	 */
	public void setListener(ScrollListener listener) {
		this.listener = listener;
	}


}
