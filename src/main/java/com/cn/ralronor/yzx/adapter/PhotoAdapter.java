/*
 * Shows photos held as local file paths in the "image" field, decoding each into a reduced bitmap.
 * Taps on a row's ivDel view are reported through the PhotoViewClick callback registered with
 * setViewClick.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class PhotoAdapter extends QTBaseAdapter {
	private PhotoViewClick viewClick;

	public PhotoAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		JSONObject obj = listObject.get(position);
		if(obj!=null){
			String path = obj.optString("image");
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig= Bitmap.Config.ARGB_4444;
			// Sample size 4 keeps one pixel in four along each side, and ARGB_4444 uses two bytes
			// per pixel, so a 4000x3000 file decodes to 1000x750, about 1.5 MB. If the file cannot
			// be decoded, decodeFile returns null and the view gets no bitmap.
			opts.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(path,opts);
			ivImage.setImageBitmap(bitmap);
			aq.id(R.id.ivDel).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps made before setViewClick is called are ignored, and the type sent here
					// is always 0.
					if (viewClick!=null) {
						viewClick.onViewClick(v, position, 0);
					}
				}
			});
		}
		return convertView;
	}
	
	public void setViewClick(PhotoViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface PhotoViewClick{
		void onViewClick(View v,int position,int type);
	}

}
