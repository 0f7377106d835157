/*
 * Binds service record rows from JSON objects, showing name, creation time and a state icon, with
 * the top element shown only on the first row.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class ServiceRecordAdapter extends QTBaseAdapter {

	public ServiceRecordAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Visibility is set on every bind because recycled views keep whatever they showed last.
		if(position == 0){
			aq.id(R.id.top).visible();
		}else{
			aq.id(R.id.top).gone();
		}

		JSONObject obj = listObject.get(position);
		if (obj != null) {
			aq.id(R.id.tvName).text(obj.optString("name"));
			aq.id(R.id.tvCreateTime).text(obj.optString("createTime"));
			// Only state 1 gets cc103; any other value, or a missing state read as 0, gets cc104.
			if(obj.optInt("state") == 1){
				aq.id(R.id.ivState).image(R.drawable.cc103);
			}else{
				aq.id(R.id.ivState).image(R.drawable.cc104);
			}
		}

		return convertView;
	}
}
