/*
 * Binds each JSON record to a row showing a product image, name and labelled remark. Tapping the
 * row opens ShopDescAct with the record's id in a Bundle.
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
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class RecommendShopAdapter extends QTBaseAdapter{

	public RecommendShopAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq=(AQuery) convertView.getTag();
		if(aq==null){
			aq=new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Only the first row shows the top view; the else branch hides it again on recycled rows.
		if(position==0){
			aq.id(R.id.top).visible();
		}else{
			aq.id(R.id.top).gone();
		}

		ImageView ivImage=(ImageView) aq.id(R.id.ivImage).getView();
		// The record is final so the click listener below can capture it and read its id when
		// tapped.
		final JSONObject obj=listObject.get(position);
		if(obj!=null){
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE+obj.optString("image"), ivImage, R.drawable.a39_6);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
			// The remark always follows a fixed label, so an empty remark still shows the label.
			aq.id(R.id.tvRemark).text("圣品功效:"+getStr(obj.optString("remark"), ""));
			aq.id(R.id.llItem).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data=new Bundle();
					// A record without an id passes 0, the fallback of optInt.
					data.putInt("id", obj.optInt("id"));
					BaseStartActivity(ShopDescAct.class, data);
				}
			});
		}
		return convertView;
	}

}
