/*
 * Binds only an avatar in each row. It loads the image named by "head" under the base image URL
 * into a CircleImageView, with a fallback drawable that HeadTool chooses from the row's userId; no
 * text or click handling is set.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PeopleAdapter extends QTBaseAdapter {

	public PeopleAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if(aq==null){
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		CircleImageView ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
		JSONObject obj = listObject.get(position);
		if(obj!=null){
			// A missing userId reads as 0 and is still passed to HeadTool.
			int userId = obj.optInt("userId");
			ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+ obj.optString("head"), ivImage, HeadTool.getInstance().Head(userId));
			
		}
		return convertView;
	}

}
