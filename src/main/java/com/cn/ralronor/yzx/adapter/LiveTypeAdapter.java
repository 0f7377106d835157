/*
 * Binds JSON records into rows with an image, a labelled service name, a title, a labelled host
 * name and an online count, and shows tvCanPay only when type is 1. Only the first row shows the
 * top section. Item taps go to the registered ViewClick with the row position and 0 as type. The
 * AQuery wrapper is cached in the row view's tag so recycled views reuse it.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class LiveTypeAdapter extends QTBaseAdapter {

	/**
	 * Read when a row is clicked; while it is null, taps do nothing.
	 */
	private ViewClick viewClick;

	public LiveTypeAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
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
			aq.id(R.id.llState).visible();
		}else{
			aq.id(R.id.top).gone();
		}
		
		
		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		JSONObject obj = listObject.get(position);
		if (obj != null) {
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage,R.drawable.a39_6);
			// Any other type, including a missing one read as 0, hides tvCanPay; the hide is
			// explicit because views are recycled.
			if(obj.optInt("type")==1){
				aq.id(R.id.tvCanPay).visible();
			}else{
				aq.id(R.id.tvCanPay).gone();
			}
			// The label prefix is fixed text, so it still shows when serviceName is empty.
			aq.id(R.id.tvService).text("项目："+getStr(obj.optString("serviceName"),""));
			//主题名称
			aq.id(R.id.tvTitle).text(getStr(obj.optString("title"),""));
			//主持人
			aq.id(R.id.tvTeacher).text("主讲师："+getStr(obj.optString("userName"),""));
			//在线
			aq.id(R.id.tvCount).text(""+obj.optInt("olNum"));
			// Rebound on each call with the current position, so a recycled row reports its new
			// index.
			aq.id(R.id.llItem).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (viewClick != null) {
						viewClick.onViewClick(v, position, 0);
					}
				}
			});
		}

		return convertView;
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		/**
		 * type lets a receiver tell where a tap came from; this adapter always sends 0.
		 */
		public void onViewClick(View view, int position, int type);
	}
}
