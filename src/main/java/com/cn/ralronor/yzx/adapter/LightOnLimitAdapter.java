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

/**
 * Shows a single-choice list where each row has a name and a day count. The select button of the
 * row at selectPosition is shown as selected. Tapping a row stores its position and calls
 * notifyDataSetChanged, so every visible row rebinds and only the tapped row stays selected.
 */
public class LightOnLimitAdapter extends QTBaseAdapter{

	/**
	 * -1 means nothing is selected, since no row position equals it.
	 */
	private int selectPosition = -1;
	
	public LightOnLimitAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}
	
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
		if(aq==null){
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// The object is used without a null check, so every list entry must be non-null.
		JSONObject obj = listObject.get(position);
		
		aq.id(R.id.tvPrice).text(getStr(obj.optString("name"),""));
		// optInt gives 0 when day is missing, so such a row shows 0 with the day suffix.
		aq.id(R.id.tvDay).text(obj.optInt("day")+"天");//有效期
		
		ImageButton ibSelect = (ImageButton) aq.id(R.id.ibSelect).getView();
		// Set on every bind, so a recycled button loses a selection that belonged to another row.
		ibSelect.setSelected(selectPosition==position);
		
		aq.id(R.id.llItem).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the selected row again leaves it selected; a tap only ever moves the
				// selection.
				selectPosition = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
