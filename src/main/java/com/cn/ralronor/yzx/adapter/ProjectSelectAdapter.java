/*
 * Binds each JSON record's name to a row with a selection marker, where at most the one row whose
 * index equals the stored selection shows as selected. The last row hides its bottom view.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class ProjectSelectAdapter extends QTBaseAdapter{

	/**
	 * A value of -1 means no row is selected.
	 */
	private int selectPosition = -1;

	public ProjectSelectAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	/**
	 * Only stores the index; rows show the change once they are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq=(AQuery) convertView.getTag();
		if(aq==null){
			aq=new AQuery(convertView);
			convertView.setTag(aq);
		}
		View viewBottom=aq.id(R.id.viewBottom).getView();
		// For a list of 4 items, only position 3 hides the bottom view.
		if(position==listObject.size()-1){
			viewBottom.setVisibility(View.GONE);
		}else{
			viewBottom.setVisibility(View.VISIBLE);
		}

		JSONObject obj=listObject.get(position);

		ImageView ivSelect=(ImageView) aq.id(R.id.ivSelect).getView();
		if(obj!=null){
			aq.id(R.id.tvName).text(obj.optString("name"));
			ivSelect.setSelected(selectPosition==position);
		}
		return convertView;
	}
}
