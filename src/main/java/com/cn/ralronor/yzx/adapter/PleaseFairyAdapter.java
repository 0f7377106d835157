/*
 * Binds a row with an image and a name from a JSONObject. Tapping anywhere on the row opens
 * BuddhismDescAct with the whole object serialized as a string.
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
import com.cn.ralronor.yzx.ui.one.act.BuddhismDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PleaseFairyAdapter extends QTBaseAdapter {

	public PleaseFairyAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		ImageView ivImage= (ImageView) aq.id(R.id.ivImage).getView();
		final JSONObject obj = listObject.get(position);
		if (obj != null) {
			ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+ obj.optString("image"), ivImage,
					R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"),""));
			// The listener sits on convertView itself, so any part of the row responds, and it
			// captures this row's final obj.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					// The receiver gets the entire JSON as text under "data", and 100 is passed as
					// the extra argument to BaseStartActivity.
					data.putString("data", obj.toString());
					BaseStartActivity(BuddhismDescAct.class, data,100);
				}
			});
		}
		return convertView;
	}
}
