/*
 * Binds JSON objects into image-only rows and makes each row open ShopDescAct with the object's
 * integer id under the key id. Only the first row shows the top section. The AQuery wrapper is
 * cached in the row view's tag so recycled views reuse it.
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
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class InformationLikeAdapter extends QTBaseAdapter {

	private ViewClick viewClick;

	public InformationLikeAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		if (position == 0) {
			aq.id(R.id.top).visible();
		} else {
			aq.id(R.id.top).gone();
		}

		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		final JSONObject obj = listObject.get(position);

		if (obj != null) {
			// The object's image path is appended to the server image base URL, and R.drawable.a39
			// is passed as an extra argument to the loader.
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage,R.drawable.a39);
			// The listener is set on the whole row view and replaced on each bind, so a recycled
			// row opens the item it currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// optInt gives 0 when id is missing, so such a row passes 0 to the screen.
					bundle.putInt("id", obj.optInt("id"));
					BaseStartActivity(ShopDescAct.class, bundle);
				}
			});
		}

		return convertView;
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		public void onViewClick(View view, int position);
	}

}
