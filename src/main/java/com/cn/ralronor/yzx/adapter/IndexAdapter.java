/*
 * Ensures each recycled row view carries a cached AQuery wrapper in its tag and returns the
 * inflated template as is; it reads the row's JSON object but sets nothing on the view.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class IndexAdapter extends QTBaseAdapter {
	public IndexAdapter(Context context, List<JSONObject> listObject, int listTemplateId) {
		super(context, listObject, listTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		JSONObject obj = listObject.get(position);
		return convertView;
	}
}
