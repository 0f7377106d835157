/*
 * Attaches an AQuery to each row's tag and returns the row as it was inflated, writing nothing
 * from listObject into it.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PopListViewAdapter extends QTBaseAdapter {

	public PopListViewAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if(aq == null){
			aq = new AQuery(convertView);
			convertView.setTag(aq);
			
		}
		return convertView;
	}
}
