/*
 * Lists month titles and highlights the one at index month - 1 with larger, bold text in a
 * different colour. setMonth only stores the value, so the new highlight appears on the next bind
 * or refresh.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class EveryDaySignMonthAdapter extends QTBaseAdapter{

	/**
	 * One-based month mapped to a zero-based row: the default 1 highlights position 0, and
	 * setMonth(3) highlights position 2.
	 */
	int month = 1;
	public EveryDaySignMonthAdapter(Context context,
			List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);//初始化控件列表(优化listview)
			convertView.setTag(aq);
		}

		JSONObject obj = listObject.get(position);

		TextView tv = (TextView) aq.id(R.id.tvText).getView();
		if (obj != null) {
			aq.id(R.id.tvText).text(obj.optString("title"));

			// Each branch sets colour, size and typeface: 16sp bold for the current month, 12sp
			// normal for the rest. This fully resets a recycled view.
			if(position == (month-1)){
				tv.setTextColor(ContextCompat.getColor(context, R.color.colorB86816));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}else{
				tv.setTextColor(ContextCompat.getColor(context, R.color.colorBB6518));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		}

		return convertView;
	}

}
