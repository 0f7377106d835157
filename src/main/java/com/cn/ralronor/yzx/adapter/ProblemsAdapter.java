/*
 * Binds each JSON record to a list row showing a user's avatar, name, Base64-decoded message,
 * creation time and a reply-state icon, and passes taps on the row to a listener the owner
 * registers. Rows are recycled, so every bound view is set on each pass.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class ProblemsAdapter extends QTBaseAdapter{

	public ProblemsAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		// The AQuery is kept in the view's tag so a recycled row reuses it instead of creating a
		// new one.
		AQuery aq=(AQuery) convertView.getTag();
		if(aq==null){
			aq=new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Only the first row shows the top view; the else branch matters because a recycled row
		// that was once first would otherwise keep it visible.
		if(position==0){
			aq.id(R.id.top).visible();
		}else{
			aq.id(R.id.top).gone();
		}

		JSONObject obj=listObject.get(position);
		ImageView ivImage=(ImageView) aq.id(R.id.ivImage).getView();
		if(obj!=null){
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE+obj.optString("userHead"), ivImage, R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(obj.optString("userName"), ""));
			aq.id(R.id.tvMessage).text(getStr(Base64Tool.decode(obj.optString("message")), ""));
			String createTime=obj.optString("createTime");
			if(!StringUtils.isEmpty(createTime)){
				aq.id(R.id.tvTime).text(createTime);
			}else{
				// Clearing the time stops a recycled row from showing the previous record's time.
				aq.id(R.id.tvTime).text("");
			}
			int image;
			// Only 1 and 2 select h46; 0 and any other value, including the 0 that optInt returns
			// for a missing key, select h45.
			switch (obj.optInt("isReply")) {
				case 0:
				default:
					image=R.drawable.h45;
					break;
				case 1:
				case 2:
					image=R.drawable.h46;
					break;
			}
			aq.id(R.id.ivType).image(image);
			aq.id(R.id.llItem).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are dropped until setViewClick has been called.
					if(viewClick!=null){
						viewClick.onViewClick(v, position);
					}
				}
			});
		}
		return convertView;
	}
    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    public interface ViewClick {
         void onViewClick(View clickView, int position);
    }

}
