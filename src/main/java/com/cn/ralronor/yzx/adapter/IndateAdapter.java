/*
 * Lists validity periods as single-choice rows: each shows "time天/price元" from its JSON object,
 * and tapping a row stores its position and redraws the list so only that row's ibSelect is
 * selected.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class IndateAdapter extends QTBaseAdapter {

	public IndateAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	/**
	 * Index of the chosen row; -1 means none is chosen, so no button shows as selected.
	 */
	private int selectPosition = -1;

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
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

		String time = obj.optString("time");
		String price = obj.optString("price");
		// For time "30" and price "9.9" the label reads "30天/9.9元"; missing keys become empty
		// strings through optString.
		aq.id(R.id.tvName).text(getStr(time, "") + "天/" + price
				+ "元");
		ImageButton ibSelect = (ImageButton) aq.id(R.id.ibSelect).getView();
		ibSelect.setSelected(selectPosition == position);
		aq.id(R.id.llItem).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
