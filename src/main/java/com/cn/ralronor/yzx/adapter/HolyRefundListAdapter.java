/*
 * Binds refund records into list rows: each record shows its order number, a single product row
 * built from the record itself, and a button labelled with the refund state that opens
 * HolyRefundDescAct with the record's "id". Only the first row shows the top header. btn1, llSum
 * and tvState are hidden on every row.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.five.five2.act.HolyRefundDescAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONObject;

public class HolyRefundListAdapter extends QTBaseAdapter {
	public HolyRefundListAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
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
		// The header is toggled on every bind so a recycled first-row view does not carry it into
		// later positions.
		if (position == 0) {
			aq.id(R.id.top).visible();
		} else {
			aq.id(R.id.top).gone();
		}
		LinearLayout llHOrderShop = (LinearLayout) aq.id(R.id.llHOrderShop).getView();
		final JSONObject obj = listObject.get(position);
		
		aq.id(R.id.btn1).gone();
		aq.id(R.id.btn2).visible();
		
		aq.id(R.id.llSum).gone();
		aq.id(R.id.tvState).gone();
		if (obj != null) {
			aq.id(R.id.tvOrderNo).text("订单:"
					+ getStr(obj.optString("orderNo"), ""));
			int state = obj.optInt("state");
			// States 1 to 4 map to pending, agreed, refunded and refused; any other value keeps
			// this pending text.
			String stateStr = "待退款, 查看详情";
			switch (state) {
			case 1:
				stateStr = "待退款, 查看详情";
				break;
			case 2:
				stateStr = "已同意退款, 查看详情";
				break;
			case 3:
				stateStr = "已退款, 查看详情";
				break;
			case 4:
				stateStr = "拒绝退款, 查看详情";
				break;

			default:
				break;
			}
			aq.id(R.id.btn2).text(stateStr);
			// Rows left in a recycled view are cleared first. The record is then passed as its own
			// goods entry, so "name", "image", "price", "num" and "goodsId" are read from the
			// top-level object.
			llHOrderShop.removeAllViews();
			addView(llHOrderShop, obj);
			aq.id(R.id.btn2).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("id", obj.optInt("id"));
					BaseStartActivity(HolyRefundDescAct.class, data);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Builds one product row like the order list's but without an apply-refund label, and appends
	 * it when the container exists; tapping the image opens ShopDescAct with "goodsId".
	 */
	private void addView(LinearLayout llHOrderShop, final JSONObject goods) {

		View view = View.inflate(context, R.layout.item_order_shop, null);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);

		TextView tvSku = (TextView) view.findViewById(R.id.tvSku);
		tvSku.setText(getStr(goods.optString("attributeNames"), ""));
		
		ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage, R.drawable.a39_6);
		tvName.setText(getStr(goods.optString("name"), ""));
		tvRemark.setText(getStr(goods.optString("goodsBrief"), ""));
		tvPrice.setText(goods.optDouble("price") + "");
		tvNum.setText("x" + goods.optInt("num"));
		
		if (llHOrderShop != null)
			llHOrderShop.addView(view);
		
		ivImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("id", goods.optInt("goodsId"));
				BaseStartActivity(ShopDescAct.class, data, 100);
			}
		});
	}
}
