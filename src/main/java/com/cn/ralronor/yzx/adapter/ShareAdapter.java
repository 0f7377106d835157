/*
 * Binds share targets, each a JSON object with an img number and a title, to rows whose AQuery is
 * cached in the view's tag.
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

public class ShareAdapter extends QTBaseAdapter {

	public ShareAdapter(Context context, List<JSONObject> listObject,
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

		JSONObject obj = listObject.get(position);
		if(obj != null){
			// img is read with optInt, so a missing or non-numeric value gives 0.
			aq.id(R.id.ivIcon).image(obj.optInt("img"));
			aq.id(R.id.tvTitle).text(obj.optString("title"));
		}
		return convertView;
	}
}
