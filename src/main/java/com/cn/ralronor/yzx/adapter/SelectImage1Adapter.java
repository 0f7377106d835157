/*
 * Binds picked images, each a JSON object with a path, to item views and lets the host remove one
 * through the ViewClick callback. creatView caches an AQuery in the view tag, attaches a delete
 * handler that reports the item position, and shows either an empty slot or the loaded image.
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
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class SelectImage1Adapter extends QTBaseAdapter {

	public SelectImage1Adapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}

		JSONObject obj = listObject.get(position);
		ImageView ivImage = aq.id(R.id.ivImage).getImageView();
		ImageView ivDel = aq.id(R.id.ivDel).getImageView();
		// A new listener is set on every bind, so a recycled view always reports the position it
		// currently shows.
		ivDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(viewClick != null){
					viewClick.onViewClick(v, position);
				}
				
			}
		});
		
		if(obj != null){
			String path = obj.optString("path");
			System.out.println("position：" + position + ", path:" + path);
			// An empty path marks an empty slot: the delete button is hidden, and only the
			// background drawable shows because the image drawable is cleared right after being
			// set.
			if(StringUtils.isEmpty(path)){
				aq.id(R.id.ivDel).gone();
				
				ivImage.setBackgroundResource(R.drawable.ba04);
				ivImage.setImageResource(R.drawable.ba04);
				ivImage.setImageDrawable(null);
			}else{
				aq.id(R.id.ivDel).visible();
				// The background is reset to 0 so that a recycled empty slot's placeholder does
				// not stay behind the loaded image.
				ivImage.setBackgroundResource(0);
				ImageHelper.load(context, path, ivImage,R.drawable.a39);
			}
		}
		return convertView;
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	private ViewClick viewClick;
	
	public interface ViewClick {
		public void onViewClick(View view, int position);
	}
}
