/*
 * Fills rows describing service providers from JSON objects: avatar, name, title, online state,
 * level badge, joined service names and follow state. Clicks on the follow area and on the item
 * area go to the ViewClick callback with the row position. A click on the row view itself opens
 * MasterDesc1Act with the provider's userId and the whole object as a JSON string in a Bundle.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDescMasterAdapter extends QTBaseAdapter {

	public ServiceDescMasterAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		
		ImageView ivImage = aq.id(R.id.ivImage).getImageView();
		
		final JSONObject obj = listObject.get(position);
		if(obj != null){
			// The avatar URL is CloubApi.SERVLET_URL_IMAGE followed by the head value.
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivImage, R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
			aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
			String service = "";
			// Each service name gets a trailing space; for example, entries named A and B give "A
			// B ". A missing or empty serviceList leaves only the label, and entries that are not
			// objects are skipped.
			JSONArray ja = obj.optJSONArray("serviceList");
			if(ja != null && ja.length() > 0){
				JSONObject sObj;
				for (int i = 0; i < ja.length(); i++) {
					sObj = ja.optJSONObject(i);
					if(sObj != null){
						service += sObj.optString("name") + " ";
					}
				}
			}
			
			// 0, 1 and 2 map to offline, online and busy. A missing field reads as 0 and so shows
			// offline, and any other value falls back to busy.
			int onLine = obj.optInt("onLine");
			switch (onLine) {
			case 0:
				//离线 
				aq.id(R.id.ivOnLine).background(R.drawable.ba27);
				aq.id(R.id.tvOnLine).text("离线");
				break;
			case 1:
				//在线 
				aq.id(R.id.ivOnLine).background(R.drawable.ba25);
				aq.id(R.id.tvOnLine).text("在线");
				break;
			case 2:
				//忙碌 
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;

			default:
				//忙碌 
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;
			}
			
			int level = obj.optInt("level");
			// Only level 1 gets the a18 badge; every other value, including a missing one, gets
			// a17.
			aq.id(R.id.ivLevel).image(level == 1 ? R.drawable.a18 : R.drawable.a17);
			
			aq.id(R.id.tvService).text("专业服务项目：" + service);
			
			int isCare = obj.optInt("isCare");
			// Only isCare 1 shows the followed label; any other value shows the follow prompt in
			// the other color.
			if(isCare == 1){
				aq.id(R.id.ivIsCare).image(R.drawable.d02);
				aq.id(R.id.tvIsCare).text("已关注").textColor(context.getResources().getColor(R.color.colorD0D0D0));
			}else{
				aq.id(R.id.ivIsCare).image(R.drawable.d03);
				aq.id(R.id.tvIsCare).text(" 关注 ").textColor(context.getResources().getColor(R.color.colorB96714));
			}
			
			// llFollow and llItem report through the same callback, so the receiver tells them
			// apart by the view passed in.
			aq.id(R.id.llFollow).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(viewClick != null){
						viewClick.onViewClick(v, position);
					}
				}
			});
			
			aq.id(R.id.llItem).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(viewClick != null){
						viewClick.onViewClick(v, position);
					}
				}
			});
			
			// obj is final, so this listener sends the object bound at this call.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle mBundle = new Bundle();
					mBundle.putString("mUid", obj.optString("userId"));
					mBundle.putString("service", obj.toString());
					BaseStartActivity(MasterDesc1Act.class, mBundle);
				}
			});
		}

		return convertView;
	}

	
	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	private ViewClick viewClick;
	
	public interface ViewClick {
		public void onViewClick(View view, int position);
	}

}
