/*
 * Binds each JSON record to a row that shows only a circular head image. HeadTool supplies the
 * placeholder for rows whose image has not loaded.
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

public class RewardListAdapter extends QTBaseAdapter{

	public RewardListAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		// The AQuery is kept in the view's tag so a recycled row reuses it.
		AQuery aq=(AQuery) convertView.getTag();
		if(aq==null){
			aq=new AQuery(convertView);
			convertView.setTag(aq);
		}

		CircleImageView ivImage=(CircleImageView) aq.id(R.id.ivImage).getView();
		JSONObject obj=listObject.get(position);
		if(obj!=null){
			// The image path is appended to CloubApi.SERVLET_URL_IMAGE; a missing "head" key adds
			// an empty string, since optString falls back to "".
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE+obj.optString("head"), ivImage, HeadTool.getInstance().Head(0));
		}
		return convertView;
	}

	public static int selectPosition=0;
    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    public interface ViewClick {
         void onViewClick(View clickView, int position);
    }

}
