/*
 * Shows address and code rows as a single-choice list. The row at selectPosition is drawn in
 * homepage_normal and all others in color666666. A tap first tells the optional ViewClick, then
 * moves the selection and calls notifyDataSetChanged so every visible row redraws with the right
 * colours.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class DescriptionAdapter extends QTBaseAdapter{
	/**
	 * Starts at 0, so the first row is highlighted before any tap.
	 */
	private int selectPosition = 0;
	private ViewClick viewClick;
	public interface ViewClick{
		void onViewClick(View v, int position);
	}
	
	public void setViewClick(ViewClick viewClick){
		this.viewClick=viewClick;
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}
	public DescriptionAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);//初始化控件列表(优化listview)
			convertView.setTag(aq);
		}
		
		final JSONObject item = listObject.get(position);
		if(item != null){
			aq.id(R.id.tvAddress).text(getStr(item.optString("address"),""));
			aq.id(R.id.tvCode).text(getStr(item.optString("code"),""));
			// Both branches set both colours so a recycled row that was highlighted is reset.
			if(selectPosition == position){
				aq.id(R.id.tvAddress).textColor(ContextCompat.getColor(context, R.color.homepage_normal));
				aq.id(R.id.tvCode).textColor(ContextCompat.getColor(context, R.color.homepage_normal));
			}else{
				aq.id(R.id.tvAddress).textColor(ContextCompat.getColor(context, R.color.color666666));
				aq.id(R.id.tvCode).textColor(ContextCompat.getColor(context, R.color.color666666));
			}
			
			aq.id(R.id.llItem).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before selectPosition changes, so getSelectPosition called
					// inside it still returns the previous row.
					if(viewClick != null){
						viewClick.onViewClick(v, position);
					}
					selectPosition = position;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
}
