/*
 * Shows one order's details, starting from the order JSON passed in the launching Bundle under
 * data and then refreshing it from the server. showData draws the passed copy at once. Load asks
 * for the detail (responseId 0) on first view, on restart and after a child screen returns 101;
 * showOgData then redraws the address, times and goods rows and merges the server order into the
 * field obj. The order state chooses the action buttons (cancel, pay, logistics, confirm receipt)
 * and whether each goods row offers a refund. Cancel and confirm post requests 1 and 2, and a
 * success code of 1 closes the screen.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.five2.act.ApplyRefundAct;
import com.cn.ralronor.yzx.ui.five.five2.act.HolyRefundDescAct;
import com.cn.ralronor.yzx.ui.five.v5.HolyPayOrderAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolyOrderDescAct extends QTBaseActivity implements android.view.View.OnClickListener{

	/**
	 * Order JSON from the launching Bundle; it stays null if the string is empty or is not valid
	 * JSON, in which case showData only shows a toast and Load sends nothing.
	 */
	private JSONObject obj;
	private LinearLayout llGoods;
	private MyDialog.Builder builder;
	/**
	 * Order state read by addView, so it must be set before rows are built because it decides
	 * whether each row shows its refund entry.
	 */
	int state;

	@Override
	public int bindLayout() {
		return R.layout.a_holy_orderdesc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			if (!StringUtils.isEmpty(str)) {
				try {
					obj = new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("订单详情", "", true);
		llGoods = (LinearLayout) aq.id(R.id.llGoods).getView();
		aq.id(R.id.llService).clicked(this);
		aq.id(R.id.ivRight).gone();

		showData();
		Load();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llService:
				BaseStartActivity(ServiceAct.class);
				break;
		}
	}

	private void showData() {
		if (obj == null) {
			showToast("订单数据异常");
			return ;
		}
		aq.id(R.id.tvOrderNo).text("订单:" + getStr(obj.optString("orderNo"), ""));
		aq.id(R.id.tvOrderNo1).text(getStr(obj.optString("orderNo"), ""));
		// Assigned before the rows are added because addView reads it.
		state = obj.optInt("state");
		JSONArray list = obj.optJSONArray("list");
		int size = 0;
		if (list != null) {
			if (llGoods != null) {
				llGoods.removeAllViews();
			}
			int count = list.length();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					JSONObject goods = list.optJSONObject(i);
					if (goods != null) {
						// Sums quantities rather than rows: goods with num 2 and 3 give 共5件商品.
						size += goods.optInt("num");
						addView(llGoods, goods);
					}
				}
			}
		}
		aq.id(R.id.tvGoodsNum).text("共" + size + "件商品");
		// optDouble turns the total into a double before it is printed, so a count of 12 shows as
		// 12.0.
		aq.id(R.id.tvCount).text(obj.optDouble("count") + "");

		// States 0, 1 and 3 get cancel plus pay, and 4 gets logistics plus confirm receipt. State
		// 2 hides both buttons and offers refunds per goods row instead; every other state hides
		// the whole button bar.
		switch (state) {
			case 0:
			case 1:
			case 3:
				aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showCancelOrderTip("是否确认取消订单?", obj,0);
					}
				});
				aq.id(R.id.btn2).text("付款").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle data = new Bundle();
						data.putString("data", obj.toString());
						// Opens the pay screen with request code 101, so a successful return
						// reloads the detail.
						data.putInt("type", 9);
						BaseStartActivity(HolyPayOrderAct.class, data, 101);
					}
				});
				break;
			case 2:
				aq.id(R.id.btn1).text("取消订单").background(R.drawable.a33).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showCancelOrderTip("是否确认取消订单?", obj,0);
					}
				});
				aq.id(R.id.btn2).text("确认收货").gone();
				aq.id(R.id.btn1).gone();
				break;

			case 4:
				aq.id(R.id.btn1).text("查看物流").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toLogistices(obj);
					}
				});
				aq.id(R.id.btn2).text("确认收货").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showCancelOrderTip("是否确认收货?", obj,1);
					}
				});

				break;
			case 5:
				aq.id(R.id.llBtn).gone();
				break;
			case 6:
				aq.id(R.id.llBtn).gone();
				break;
			case 7:
				aq.id(R.id.llBtn).gone();
				break;
			case 8:
				aq.id(R.id.llBtn).gone();
				break;
			default:
				aq.id(R.id.llBtn).gone();
				break;
		}


	}

	protected void toLogistices(JSONObject obj) {
		Bundle data = new Bundle();
		// The logistics screen gets the numeric id and the full order JSON.
		data.putInt("orderId", obj.optInt("id"));
		data.putString("data", obj.toString());
		BaseStartActivity(LogisticsAct.class, data);
	}

	private void showCancelOrderTip(final String tip, final JSONObject obj, final int type) {
		TipTitleView tipView = new TipTitleView();
		tipView.setData(tip,"提示");
		tipView.show(act);
		tipView.setListener(new TipTitleView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
					case R.id.btnSubmit:
						// type 0 cancels and type 1 confirms receipt; the same dialog serves both,
						// and only its submit button acts.
						if (type == 0) {
							LoadCancelOrder(obj);
						} else if (type == 1) {
							LoadConfirmOrder(obj);
						}
						break;
				}
			}
		});
	}

	private void addView(LinearLayout llHOrderShop, final JSONObject goods) {
		View view = View.inflate(act, R.layout.item_order_shop, null);
		DebugUtil.error("state:" + state);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		LinearLayout llRefund = (LinearLayout) view.findViewById(R.id.llRefund);
		TextView tvApplyRefund = (TextView) view.findViewById(R.id.tvApplyRefund);
		TextView tvSku = (TextView) view.findViewById(R.id.tvSku);
		tvSku.setText(getStr(goods.optString("attributeNames"),""));
		final int goodsState = goods.optInt("state");
		if (state == 2) {//此状态下可以申请退款
			llRefund.setVisibility(View.VISIBLE);

			String stateStr = "待退款, 查看详情";
			// Row refund state: 0 can apply, 1 is pending, 2 agreed, 3 refunded, 4 refused; any
			// other value keeps the pending label set above.
			switch (goodsState) {
				case 0:
					stateStr = "申请退款";
					break;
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
			}
			tvApplyRefund.setText(stateStr);
		} else {
			llRefund.setVisibility(View.GONE);
		}
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);

		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage, R.drawable.a39);
		tvName.setText(getStr(goods.optString("name"), ""));
		tvRemark.setText(getStr(goods.optString("goodsBrief"), ""));
		tvPrice.setText(goods.optDouble("price") + "");
		tvNum.setText("x" + goods.optInt("num"));

		// Rows are still built when the container is null, but they are only attached to a
		// non-null container.
		if (llHOrderShop != null) {
			llHOrderShop.addView(view);
		}

		tvApplyRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (goodsState == 0) {//申请退款
					Bundle data = new Bundle();
					data.putInt("id", goods.optInt("id"));
					// Request code 101 makes onActivityResult reload the order after a refund
					// application; the refund detail screen is opened without a result.
					BaseStartActivity(ApplyRefundAct.class, data, 101);
				} else {//查看退款详情
					Bundle data = new Bundle();
					data.putInt("id", goods.optInt("id"));
					BaseStartActivity(HolyRefundDescAct.class, data);
				}
			}
		});
	}


	// 订单详情
	private void Load() {
		if (obj == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// The order id is sent as a string, while toLogistices sends it as an int.
		params.put("orderId", obj.optString("id"));
		qtHttpClient.ajaxPost(0, CloubApi.ogDetail, params, dataConstructor);
	}

	/**
	 * 取消订单
	 * @param obj
	 */
	private void LoadCancelOrder(JSONObject obj) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderId", obj.optString("id"));
		int state = obj.optInt("state");
		// The endpoint depends on the state stored in obj, which after a detail load is the server
		// state copied in by mergeOrder. Both endpoints reply under responseId 1, so they share
		// the same success handling, and a state outside 0 to 3 sends nothing.
		switch (state) {
			case 0:
			case 1:
			case 3:
				qtHttpClient.ajaxPost(1, CloubApi.ogCancel, params, dataConstructor);
				break;
			case 2:
				qtHttpClient.ajaxPost(1, CloubApi.ogRefund, params, dataConstructor);
				break;
		}
	}

	private void LoadConfirmOrder(JSONObject obj) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderId", obj.optString("id"));
		// responseId 2: on success with code 1 the screen closes.
		qtHttpClient.ajaxPost(2, CloubApi.ogSure, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int responseId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (responseId) {
				case 0:
					showOgData(data);
					break;
				case 1:
					showToast(desc);
					if (code == 1) {
						// The code 1 check means a failed cancel only toasts the server's desc and
						// leaves the screen open.
						aq.id(R.id.llBtn).gone();
						aq.id(R.id.tvState).text("订单已取消");
						finish();
					}
					break;
				case 2:
					showToast(desc);
					if (code == 1) {
						finish();
					}
					break;

			}
		}

		@Override
		public void start(int responseId) {
			// Every request id shows the loading indicator here, and end hides it again.
			showLoading();
		}

		@Override
		public void fail(int responseId, JSONObject data, String errorMsg) {
		}

		@Override
		public void end(int responseId) {
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int responseId, JSONObject data, AjaxStatus status) {
		}
	};

	/**
	 * 订单详情
	 * @param data
	 */
	protected void showOgData(JSONObject data) {
		// This local obj shadows the field; the server order is merged into the field so cancel
		// and confirm use the current data.
		JSONObject obj = data.optJSONObject("data");
		if (obj != null) {
			JSONObject address = obj.optJSONObject("address");
			showAddress(address);

			JSONObject order = obj.optJSONObject("order");
			showOrder(order);
			state = order.optInt("state");
			mergeOrder(order);

			// Refund rows here use the state field taken from the server order.
			llGoods.removeAllViews();
			JSONArray ja = obj.optJSONArray("list");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.optJSONObject(i);
					addView(llGoods, item);
				}
			}
		}
	}

	private void mergeOrder(JSONObject order) {
		// Copies every key of the server order onto obj, overwriting keys with the same name and
		// keeping keys found only in obj; for example, obj {id, state 1, list} merged with {id,
		// state 4} keeps list and ends with state 4.
		Iterator<String> keys = order.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				obj.put(key, order.opt(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showOrder(JSONObject order) {
		String createTime = order.optString("createTime");
		String timeEnd = order.optString("timeEnd");
		aq.id(R.id.tvCreateTime).text(getStr(createTime, ""));

		// The payment time row and the delivery time row each appear only when the server sends a
		// non-empty value for them.
		if (!StringUtils.isEmpty(timeEnd)) {
			aq.id(R.id.tvPayTime).text(getStr(timeEnd, ""));
			aq.id(R.id.llPayTime).visible();
		} else {
			aq.id(R.id.llPayTime).gone();
		}
		String deliveryTime = order.optString("deliveryTime");
		if (StringUtil.isEmpty(deliveryTime)) {
			aq.id(R.id.tvDeliveryTime).gone();
			aq.id(R.id.llDeliveryTimellDeliveryTime).gone();
		} else{
			aq.id(R.id.tvDeliveryTime).visible().text(getStr(deliveryTime,""));
			aq.id(R.id.llDeliveryTimellDeliveryTime).visible();
		}

		int state = order.optInt("state");
		// Only adjusts the button bar: 2 and 5 hide it and 4 relabels the buttons. The click
		// handlers stay the ones showData bound from the passed order's state.
		switch (state) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				aq.id(R.id.llBtn).gone();
				break;
			case 3:
				break;
			case 4:
				aq.id(R.id.btn1).text("查看物流");
				aq.id(R.id.btn2).text("确认收货");
				break;
			case 5:
				aq.id(R.id.llBtn).gone();
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
		}
	}

	/**
	 * 地址
	 * @param addressObj
	 */
	private void showAddress(JSONObject addressObj) {
		// A missing address leaves the address views unchanged.
		if (addressObj != null) {
			aq.id(R.id.tvAddressName).text("收货人：" + getStr(addressObj.optString("name"),""));
			// An areaCode of 86 and a mobile of 123 show as +86 123.
			aq.id(R.id.tvAddressMobile).text("+" + addressObj.optString("areaCode") + " " + getStr(addressObj.optString("mobile"),""));
			String sheng = getStr(addressObj.optString("sheng"),"");
			String shi = getStr(addressObj.optString("shi"),"");
			String qu = getStr(addressObj.optString("qu"),"");
			String address = getStr(addressObj.optString("address"),"");
			// The four address parts are joined with no separator.
			aq.id(R.id.tvAddress).text("地址：" + sheng + shi + qu + address);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					// Request 100 passes its result data on to this screen's caller and closes;
					// 101, from the pay screen or a refund application, reloads the detail.
					setResult(Activity.RESULT_OK, data);
					finish();
					break;
				case 101:
					Load();
					break;
			}
		}
	}
}
