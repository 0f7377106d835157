/*
 * Binds order rows: each JSON order shows its number, a status text chosen from "state", the total
 * from "count", one nested product row per entry in "list" and the summed item quantity. Depending
 * on state, the two action buttons are relabelled and report a type code through ViewClick (0
 * cancel, 1 pay, 2 view logistics, 3 confirm receipt), leaving the action itself to the listener.
 * Tapping the row opens HolyOrderDescAct with the whole order. Tapping a product image opens the
 * product screen, and tapping its refund label opens the refund screen.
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
import com.cn.ralronor.yzx.ui.five.act.HolyOrderDescAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ApplyRefundAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HOrderAdapter extends QTBaseAdapter {
	private ViewClick viewClick;

	public HOrderAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {
		// The AQuery wrapper is cached in the view's tag so a recycled convertView reuses it
		// instead of building a new one.
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		final JSONObject obj = listObject.get(position);
		LinearLayout llHOrderShop = (LinearLayout) aq.id(R.id.llHOrderShop)
				.getView();

		if (obj != null) {
			aq.id(R.id.tvOrderNo).text("订单:"
					+ getStr(obj.optString("orderNo"), ""));
			int state = obj.optInt("state");

			String stateStr = "";
			// Visibility is reset on every bind because the view may be recycled from an order
			// whose state hid these buttons.
			aq.id(R.id.btn1).visible();
			aq.id(R.id.btn2).visible();
			aq.id(R.id.llBtn).visible();
			switch (state) {
			// States 0, 1 and 3 share the awaiting-payment layout; any value outside 0 to 8 falls
			// to default and hides the button row.
			case 0:
			case 1:
			case 3:
				stateStr = "等待买家付款";

				aq.id(R.id.btn1).text("取消订单")
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null)
									viewClick.onViewClick(v, position, 0);
							}
						});
				aq.id(R.id.btn2).text("付款")
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null)
									viewClick.onViewClick(v, position, 1);
							}
						});
				break;
			case 2:
				stateStr = "等待卖家发货";

				aq.id(R.id.btn1).text("取消订单")
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null)
									viewClick.onViewClick(v, position, 0);
							}
						});
				// When awaiting shipment, btn2 and the whole llBtn row are hidden.
				aq.id(R.id.btn2).text("确认收货").gone();
				aq.id(R.id.llBtn).gone();
				break;
			case 4:
				stateStr = "卖家已发货";

				aq.id(R.id.btn1).text("查看物流")
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null)
									viewClick.onViewClick(v, position, 2);
							}
						});
				aq.id(R.id.btn2).text("确认收货")
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null)
									viewClick.onViewClick(v, position, 3);
							}
						});
				break;
			case 5:
				stateStr = "订单已完成";
				aq.id(R.id.llBtn).gone();
				break;
			case 6:
				stateStr = "正在退款中";
				aq.id(R.id.llBtn).gone();
				break;
			case 7:
				stateStr = "订单已退款";
				aq.id(R.id.llBtn).gone();
				break;
			case 8:
				stateStr = "订单已取消";
				aq.id(R.id.llBtn).gone();
				break;
			default:
				stateStr = "订单状态异常";
				aq.id(R.id.llBtn).gone();
				break;
			}
			aq.id(R.id.tvState).text(getStr(stateStr, ""));

			// optDouble gives NaN when "count" is absent, and the double is printed as is, so 12
			// shows as "12.0".
			aq.id(R.id.tvPriceCount).text(obj.optDouble("count")
					+ "");
			JSONArray list = obj.optJSONArray("list");
			JSONObject goods;
			int size = 0;

			if (list != null) {
				// Nested rows left over from a recycled view are cleared before this order's goods
				// are added.
				if (llHOrderShop != null)
					llHOrderShop.removeAllViews();
				int count = list.length(), num;
				if (count != 0) {
					for (int i = 0; i < count; i++) {
						goods = list.optJSONObject(i);
						if (goods == null)
							continue;
						num = goods.optInt("num");
						// The total is the sum of each item's "num", not the number of entries:
						// items with num 2 and 3 give "共5件商品". Null entries are skipped.
						size += num;
						addView(llHOrderShop, goods);
					}
				}
			}
			aq.id(R.id.tvCount).text("共" + size + "件商品");

			aq.id(R.id.llItem).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					// The order is passed to the detail screen as its JSON string under the key
					// "data".
					data.putString("data", obj.toString());
					BaseStartActivity(HolyOrderDescAct.class, data, 100);
				}
			});
		}
		return convertView;
	}

	/**
	 * Inflates one product row, fills in the SKU text, name, brief, price and "x" plus num, loads
	 * the image from CloubApi.SERVLET_URL_IMAGE plus the "image" path with a39_6 as placeholder,
	 * and appends the row when the container exists.
	 */
	private void addView(LinearLayout llHOrderShop, final JSONObject goods) {

		View view = View.inflate(context, R.layout.item_order_shop, null);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
		TextView tvApplyRefund = (TextView) view
				.findViewById(R.id.tvApplyRefund);

		TextView tvSku = (TextView) view.findViewById(R.id.tvSku);
		tvSku.setText(getStr(goods.optString("attributeNames"), ""));

		ImageHelper.load(context,
				CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage,
				R.drawable.a39_6);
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
				// The product screen gets the item's "goodsId", while the refund screen below gets
				// its own "id".
				data.putInt("id", goods.optInt("goodsId"));
				BaseStartActivity(ShopDescAct.class, data, 100);
			}
		});
		// 申请退款
		tvApplyRefund.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("id", goods.optInt("id"));
				BaseStartActivity(ApplyRefundAct.class, data, 100);
			}
		});

	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		void onViewClick(View view, int position, int type);
	}
}
