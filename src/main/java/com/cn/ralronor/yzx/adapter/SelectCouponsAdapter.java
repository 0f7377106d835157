/*
 * Binds coupon choices, held as JSON objects, to list rows and keeps one selection across recycled
 * row views. creatView reuses an AQuery cached in each row's tag, marks the row whose position
 * equals selectedPosition, and builds the coupon label from ticket_type. A row click moves the
 * selection and reports the new position through the ViewClick callback set with setViewClick.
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

import java.util.List;

import org.json.JSONObject;

public class SelectCouponsAdapter extends QTBaseAdapter {

	public SelectCouponsAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		final ImageView select = aq.id(R.id.select).getImageView();
		select.setSelected(position == selectedPosition);
		// A recycled view can still hold an old selection: if oldSelect points at this view but it
		// now shows another position, the reference is dropped so a later click does not clear the
		// wrong row.
		if (position == selectedPosition) {
			oldSelect = select;
		} else if (oldSelect == select) {
			oldSelect = null;
		}
		JSONObject obj = listObject.get(position);
		if (obj != null) {
			aq.id(R.id.llItem).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the row that is already selected does nothing, so the callback
					// fires only when the selection changes.
					if(position != selectedPosition){
						select.setSelected(true);
						if(oldSelect != null && oldSelect != select){
							oldSelect.setSelected(false);
						}
						// The selection is remembered by position; oldSelect is the view currently showing it.
						oldSelect = select;
						selectedPosition = position;
						if(viewClick != null){
							viewClick.onViewClick(v, position);
						}
					}
				}
			});
			int ticket_type = obj.optInt("ticket_type");
			double proportion = obj.optDouble("proportion");
			double money = obj.optDouble("money");
			String typeStr = "折扣券：" + proportion + "折";
			// Type 0 depends on position: the last row reads as entering a coupon code, and any
			// other row as using no discount. Unknown types keep the discount label set above; for
			// example, proportion 8.5 gives 折扣券：8.5折.
			switch (ticket_type) {
			case 0:
				if(position == listObject.size() - 1){
					typeStr = "使用优惠券码";
				}else{
					typeStr = "不使用优惠";
				}
				break;
			case 1:
				typeStr = "折扣券：" + proportion + "折";
				break;
			case 2:
				typeStr = "余额券：" + money;
				break;
			case 3:
				typeStr = "代金券：" + money;
				break;
				
			case 4:
				typeStr = "现金券：免费";
				break;
			}
			
			aq.id(R.id.tvText).text(typeStr);
			
		}
		return convertView;
	}
	
	public interface ViewClick {
		public void onViewClick(View view, int position);
	}

	private ViewClick viewClick;

	private ImageView oldSelect;

	/**
	 * -1 means nothing is selected, so no row matches until the first click.
	 */
	private int selectedPosition = -1;

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}
}
