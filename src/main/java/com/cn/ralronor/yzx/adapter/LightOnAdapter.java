/*
 * Binds JSON records into rows that show an image, a name, the first 11 characters of the creation
 * time and a wish line. A tap on a row opens MyLightAct with the full record as JSON text under
 * the key data. Only the first row shows the top section. The AQuery wrapper is cached in the row
 * view's tag so recycled views reuse it.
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
import com.cn.ralronor.yzx.ui.one.act.MyLightAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class LightOnAdapter extends QTBaseAdapter {

	public LightOnAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		if(position==0){
			aq.id(R.id.top).visible();
		}else{
			aq.id(R.id.top).gone();
		}
		
		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		final JSONObject obj = listObject.get(position);
		if (obj != null) {
			// 加载图像
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("blImage"), ivImage,R.drawable.icon_110);
			
			// getStr is given an empty default for name, keeping the text view empty when nothing
			// is available.
			aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
			//创建时间
			String createTime = obj.optString("createTime");
			// Empty times show nothing; otherwise characters 0 to 10 are kept, so a 19-character
			// timestamp shows its first 11 characters. Any non-empty value must have at least 11
			// characters, or substring throws.
			aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ? "" : createTime.substring(0, 11));
			//我的心愿
			aq.id(R.id.tvWish).text("我的心愿:"+getStr(obj.optString("wish"), ""));
			
			int state = obj.optInt("state");
			if(state == 1){
				aq.id(R.id.ivState).visible();
			}else if(state==2){
				aq.id(R.id.ivState).gone();
			}else{
				aq.id(R.id.ivState).visible();
			}
			aq.id(R.id.ivState).gone();
			// The listener is rebound on each call so a recycled row opens the record it currently
			// shows.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("data",obj.toString());
					BaseStartActivity(MyLightAct.class,bundle);
				}
			});
		}

		return convertView;
	}
}
