/*
 * Binds one row per JSONObject from QTBaseAdapter's list, which calls creatView for each position.
 * Each row shows the head image, name and title, an online-status icon and label, a level badge,
 * and a line of service names. Tapping the llItem area opens MasterDesc1Act for that row's userId.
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
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class OneTeacherAdapter extends QTBaseAdapter {

	public OneTeacherAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}
	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		// The AQuery is kept in the row's tag, so a recycled row reuses it instead of wrapping the
		// view again.
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		ImageView ivImage= (ImageView) aq.id(R.id.ivImage).getView();
		final JSONObject obj = listObject.get(position);
		if (obj != null) {
			ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+ obj.optString("head"), ivImage,
					R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"),""));
			aq.id(R.id.tvTitle).text(getStr(obj.optString("title"),""));
			int onLine= obj.optInt("onLine");
			// onLine values 0, 1 and 2 pick offline, online and busy. Any other value, such as 5,
			// is shown as busy, and a missing key reads as 0 and shows offline.
			switch (onLine) {
			case 0://0离线，1在线，2忙碌
				//离线
				aq.id(R.id.ivOnLine).background(R.drawable.ba27);
				aq.id(R.id.tvOnLine).text("离线");
				break;
			case 1://在线
				aq.id(R.id.ivOnLine).background(R.drawable.ba25);
				aq.id(R.id.tvOnLine).text("在线");
				break;
			case 2://2忙碌
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;
			default:
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;
			}
			int level = obj.optInt("level");
			// Only level 1 gets a18. Every other level, including a missing key read as 0, gets
			// a17.
			aq.id(R.id.ivLevel).image((level == 1)?(R.drawable.a18):(R.drawable.a17));
			String service="";
			JSONArray ja = obj.optJSONArray("serviceList");
			if (ja!=null&&ja.length()>0) {
				// Null entries are skipped, and each name is followed by a space, so names "A" and
				// "B" give "A B " with a trailing space.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject sObj = ja.optJSONObject(i);
					if (sObj!=null) {
						service=service+sObj.optString("name")+" ";
					}
				}
			}
			aq.id(R.id.tvService).text("专业服务项目："+service);
			aq.id(R.id.llItem).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The userId travels to MasterDesc1Act under the key "mUid". Because obj is
					// final, the listener keeps this row's own object.
					Bundle data = new Bundle();
					data.putString("mUid", obj.optString("userId"));
					BaseStartActivity(MasterDesc1Act.class, data);
				}
			});
		}
		return convertView;
	}

}
