/*
 * Binds one row per JSONObject: image, name, a time line, the desire text, a day count and a
 * completion mark, with the top view shown only on the first row. Tapping the row opens
 * PrayCourseDescAct with the row's JSON, the same way PleaseFairyAdapter opens its detail screen.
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
import com.cn.ralronor.yzx.ui.one.act.PrayCourseDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PrayCourseAdapter extends QTBaseAdapter {

	public PrayCourseAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Both branches run on each bind because rows are recycled across positions.
		if (position == 0) {
			aq.id(R.id.top).visible();
		}else {
			aq.id(R.id.top).gone();
		}
		ImageView ivImage= (ImageView) aq.id(R.id.ivImage).getView();
		final JSONObject obj = listObject.get(position);
		if (obj != null) {
			ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+ obj.optString("image"), ivImage,
					R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"),""));
			String createTime = obj.optString("createTime");
			// Keeps up to the first 11 characters of createTime. An empty time leaves only the prefix.
			aq.id(R.id.tvTime).text("恭请于"+(StringUtils.isEmpty(createTime)?"":createTime.substring(0, Math.min(11, createTime.length()))));
			aq.id(R.id.tvWish).text("我的心愿:"+getStr(obj.optString("desire"),""));
			// A missing num reads as 0 and shows "已祈福0天".
			aq.id(R.id.tvPastNum).text("已祈福"+obj.optInt("num")+"天");
			// Only state 1 shows ivComplete. Any other value hides it, which also clears the mark
			// left on a recycled row.
			if (obj.optInt("state")==1) {//完成
				aq.id(R.id.ivComplete).visible();
			}else {//未完成
				aq.id(R.id.ivComplete).gone();
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					// The whole object is serialized under "data", and 100 is passed as the extra
					// argument to BaseStartActivity.
					data.putString("data", obj.toString());
					BaseStartActivity(PrayCourseDescAct.class, data,100);
				}
			});
		}
		return convertView;
	}



}
