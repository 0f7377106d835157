/*
 * Binds cells that each show one image: the object's "image" path is appended to
 * CloubApi.SERVLET_URL_IMAGE and loaded with a39 as placeholder. Tapping the image reports the
 * cell's position through ViewClick, leaving the action to the listener.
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

public class ImageAdapter extends QTBaseAdapter {
	private ViewClick viewClick;

	public ImageAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		final JSONObject obj = listObject.get(position);

		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		if (obj != null) {
			String path = obj.optString("image");
			ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE + path, ivImage, R.drawable.a39);
			// The listener is replaced on each bind so a recycled cell reports the position it now
			// shows, not the one it was first built for.
			ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewClick != null)
						viewClick.onViewClick(v, position);
				}
			});
		}
		return convertView;
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		void onViewClick(View view, int position);
	}
}
