/*
 * Shows a single-choice list of service providers from JSON objects, with online state, level,
 * avatar, name, title and a service line, and marks the chosen row. selectPosition holds the
 * chosen index and can be set or read by the host. aQuery lets a click move the indicator without
 * rebinding. setType changes whether the service line joins serviceList names or shows
 * serviceName.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceObjectAdapter extends QTBaseAdapter {

	private int selectPosition = -1;
	private int type = 0;

	public ServiceObjectAdapter(Context context, List<JSONObject> listObject,int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	/**
	 * Assigning this does not redraw visible rows; rows pick it up on their next bind.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Holds the AQuery of the view currently showing the selected row, so its indicator can be cleared without refreshing
	 * the whole list.
	 */
	AQuery	aQuery;
	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		
		// Visibility is set both ways on every bind because a recycled view keeps whatever it
		// showed last.
		if(position == 0){
			aq.id(R.id.top).visible();
		}else{
			aq.id(R.id.top).gone();
		}

		final AQuery aqu = aq;
		
		ImageView ivSelect = aq.id(R.id.ivSelect).getImageView();
		// A recycled view bound to another position is reset here, so only the row at
		// selectPosition shows as selected.
		if(selectPosition == position){
			ivSelect.setSelected(true);
			aQuery = aq;
			
		}else{
			ivSelect.setSelected(false);
		}
		
		ImageView ivImage = aq.id(R.id.ivImage).getImageView();
		final JSONObject obj = listObject.get(position);
		if(obj != null){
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
			aq.id(R.id.ivLevel).image(level == 1 ? R.drawable.a18 : R.drawable.a17);
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivImage, R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
			aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
			// Type 2 shows the single serviceName. Any other type, including the default 0, lists
			// the serviceList names, each followed by a space, after the label.
			if(type != 2){
				String service = "";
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
				aq.id(R.id.tvService).text("专业服务项目：" + service);
			}else{
				aq.id(R.id.tvService).text(getStr(obj.optString("serviceName"), ""));
			}
			
			// The click clears the remembered indicator first, then marks this row and remembers
			// its AQuery; aqu is a final copy so the listener can capture it. Clicking the
			// selected row again clears and re-sets the same indicator, so it stays selected.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(aQuery != null){
						aQuery.id(R.id.ivSelect).getImageView().setSelected(false);
					}
					selectPosition = position;
					aqu.id(R.id.ivSelect).getImageView().setSelected(true);
					aQuery = aqu;
				}
			});
		}

		return convertView;
	}
}
