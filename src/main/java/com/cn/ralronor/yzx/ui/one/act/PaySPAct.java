/*
 * Shows an order confirmation screen for the goods passed in the launching bundle, then creates
 * and pays the order. initParms parses the goods array and chosen SKU, and initView renders them,
 * computes the total into price and fetches the first saved address. The type field picks which
 * create-order request the pay button sends. Address loading and order creation go through
 * dataConstructor; coupon pricing and password payment go through HttpTool and listener, each with
 * its own request ids. priceTmp holds the amount due after any coupon or card and decides whether
 * toPay asks for the pay password or opens PayGoodsAct.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.AddressManageAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.four.ShopCartDataHelper;
import com.cn.ralronor.yzx.ui.one.v5.SelectCouponsAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 选购后确认订单
 *
 */
public class PaySPAct extends QTBaseActivity implements View.OnClickListener {
	private ShopCartDataHelper helper;
	private View viewTop;
	/**
	 * Purchase source: 0 is the cart; 1 to 4 are the single-goods flows named in onClick, which
	 * price from skuObj instead of per-item data.
	 */
	private int type = 0;
	/**
	 * Sent as orderId, mUserId or osgId depending on type, so its meaning changes with the flow.
	 */
	private int orderId = 0;
	/**
	 * ids holds the cart ids for type 0 and the goods id for the other types; goodsIds is only
	 * used as the goods id in cart mode.
	 */
	private String ids, dataStr, goodsIds;
	private JSONObject skuObj, addressObj, couponsObj;
	private JSONArray ja;
	/**
	 * price is the undiscounted total set by showData; priceTmp starts equal to it and is replaced
	 * by coupon or card results.
	 */
	private double price;
	private double priceTmp;
	private PayPwdPopupWindow payPwd;
	/**
	 * Order number returned by order creation, reused when paying by password.
	 */
	private String orderNo;
	/**
	 * Quantity from the bundle; only read for types 1 to 4, otherwise it stays 0.
	 */
	private int num;
	private LinearLayout llGoods;

	@Override
	public int bindLayout() {
		return R.layout.a_pay_sp_1;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			ids = parms.getString("ids");
			goodsIds = parms.getString("goodsIds");
			dataStr = parms.getString("data");
			type = parms.getInt("type");
			if (type == 1) {
				num = parms.getInt("num");
			}
			if (type == 2 || type == 3 || type == 4) {
				orderId = parms.getInt("orderId");
				num = parms.getInt("num");
			}

			String sku = parms.getString("sku");
			if (!StringUtils.isEmpty(dataStr)) {
				try {
					ja = new JSONArray(dataStr);
					if (!StringUtil.isEmpty(sku)) {
						skuObj = new JSONObject(sku);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("确认订单", "", true);
		helper = ShopCartDataHelper.getIntance();
		viewTop = aq.id(R.id.viewTop).getView();
		aq.id(R.id.btnPay).clicked(this);
		aq.id(R.id.llAddress).clicked(this);
		aq.id(R.id.llSelectCoupon).clicked(this);
		llGoods = (LinearLayout) aq.id(R.id.llGoods).getView();
		// Load runs before showData, but the address arrives asynchronously, so showData never
		// depends on addressObj.
		Load();
		showData();
	}

	/**
	 * 显示购买信息
	 */
	private void showData() {
		// Clears old rows so a repeated call does not duplicate goods.
		llGoods.removeAllViews();
		if (ja != null && ja.length() != 0) {
			int size = 0;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					View view = addGoodsView(obj);
					llGoods.addView(view);
					// This num is local to the loop and counts a missing or zero quantity as 1,
					// e.g. quantities 0 and 2 give "共3件商品".
					int num = obj.optInt("num");
					if (num == 0) {
						num = 1;
					}
					size = size + num;
				}
			}
			aq.id(R.id.tvGoodsNum).text("共" + size + "件商品");
			if (type == 0) {// 购物车
				price = helper.getPrice();
				aq.id(R.id.tvPrice1).text("" + price);
			} else {// 工具类快买
				// Uses the num field from the bundle, not the per-row count; for example, an SKU
				// price of 12.5 and num 3 passes 37.5 to StringUtil.m2.
				price = StringUtil.m2(skuObj.optDouble("price") * num);
				// Overwrites the per-item price that setGoods wrote into tvPrice1 for each row.
				aq.id(R.id.tvPrice1).text("" + price);
			}
			priceTmp = price;
		} else {
			// With no goods to confirm, the screen closes at once.
			finish();
		}
	}

	/**
	 * 购物车列表添加
	 *
	 * @param obj
	 * @return
	 */
	private View addGoodsView(JSONObject obj) {
		View view = View.inflate(act, R.layout.pay_sp_shop, null);
		if (obj != null) {
			// In the non-cart flows, the row's price and attributeNames are taken from the chosen
			// SKU, so setGoods shows SKU values.
			if ((type == 1 || type == 2 || type == 3 || type == 4) && obj != null) {
				double price = skuObj.optDouble("price");
				try {
					obj.put("price", price);
					// Writes back the quantity, turning a missing num into an explicit 0.
					obj.put("num", obj.optInt("num"));
					obj.put("attributeNames", skuObj.optString("attributeNames"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			setGoods(view, obj);
		}
		return view;
	}

	/**
	 * 显示商品信息
	 *
	 * @param view
	 * @param obj
	 */
	private void setGoods(View view, JSONObject obj) {
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
		TextView tvSku = (TextView) view.findViewById(R.id.tvSku);
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
		double price = 0;
		if (type == 0) {
			price = obj.optDouble("price");
		} else {
			price = skuObj.optDouble("price");
		}
		tvName.setText(getStr(obj.optString("name"), ""));
		tvRemark.setText(getStr(obj.optString("remark"), ""));
		tvPrice.setText("" + price);
		int num = obj.optInt("num");
		tvNum.setText("x" + (num == 0 ? 1 : num));
		tvSku.setText(obj.optString("attributeNames"));
		// Writes into the shared total label; showData replaces this value once all rows are
		// added.
		aq.id(R.id.tvPrice1).text("" + price);
	}

	@Override
	public void onClick(View v) {
		Bundle data;
		switch (v.getId()) {
			case R.id.llAddress:
				data = new Bundle();
				data.putInt("type", 1);
				// The address picker's result comes back in onActivityResult under ADDRESS.
				BaseStartActivity(AddressManageAct.class, data, ADDRESS);
				break;
			case R.id.btnPay:
				if (type == 0) {// 购物车
					// Every create request uses ajax id 1, so success hands any of them to toPay
					// when code is 1.
					LoadCreate();
				} else if (type == 1) {// 大师快买
					LoadCreate1();
				} else if (type == 2) {// 大师推荐
					LoadCreateRecommand();
				} else if (type == 3) {// 大师私信
					LoadCreateByAsk();
				} else if (type == 4) {// 大师直播
					LoadCreateByLive();
				}

				break;
			case R.id.llSelectCoupon:
				toSelectCoupons();
				break;

		}

	}

	/**** begin http ****/
	private void Load() {
		LoadAddress();
	}

	/**
	 * 加载地址
	 */
	private void LoadAddress() {
		// Asks for a single page of one entry, so only the first saved address is used as the
		// default.
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", 1);
		params.put("pageSize", 1);
		qtHttpClient.ajaxPost(0, CloubApi.addressPage, params, dataConstructor);
	}

	/**
	 * 购物车下单
	 */
	private void LoadCreate() {
		// Each create method refuses to send until an address is known, because addressId comes
		// from addressObj.
		if (addressObj == null) {
			showToast("请先选择收货地址");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("ids", ids);
			params.put("addressId", addressObj.optInt("id"));
			qtHttpClient.ajaxPost(1, CloubApi.ogCreateCard, params, dataConstructor);
		}
	}

	/**
	 * 商城商品下单
	 */
	private void LoadCreate1() {
		if (addressObj == null) {
			showToast("请先选择收货地址");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("goodsId", ids);
			params.put("addressId", addressObj.optInt("id"));
			params.put("num", num);
			// skuObj must have been parsed in initParms for the non-cart flows, since its id is
			// sent here.
			params.put("goodsSkuId", skuObj.optInt("id"));
			qtHttpClient.ajaxPost(1, CloubApi.ogCreate, params, dataConstructor);
		}
	}

	/**
	 * 推荐商品下单
	 */
	private void LoadCreateRecommand() {
		if (addressObj == null) {
			showToast("请先选择收货地址");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("goodsId", ids);
			params.put("orderId", orderId);
			params.put("addressId", addressObj.optInt("id"));
			params.put("num", num);
			params.put("goodsSkuId", skuObj.optInt("id"));
			qtHttpClient.ajaxPost(1, CloubApi.ogCreateByMaster, params, dataConstructor);
		}
	}

	/**
	 * 私人定制下单
	 */
	private void LoadCreateByAsk() {
		if (addressObj == null) {
			showToast("请先选择收货地址");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("goodsId", ids);
			// The orderId field is sent as the master user id in this flow.
			params.put("mUserId", orderId);
			params.put("addressId", addressObj.optInt("id"));
			params.put("num", num);
			params.put("goodsSkuId", skuObj.optInt("id"));
			qtHttpClient.ajaxPost(1, CloubApi.ogCreateByAsk, params, dataConstructor);
		}
	}

	/**
	 * 直播商品下单
	 */
	private void LoadCreateByLive() {
		if (addressObj == null) {
			showToast("请先选择收货地址");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			// Here the same field is sent as osgId, with no goodsId.
			params.put("osgId", orderId);
			params.put("addressId", addressObj.optInt("id"));
			params.put("num", num);
			params.put("goodsSkuId", skuObj.optInt("id"));
			qtHttpClient.ajaxPost(1, CloubApi.ogCreateByServiceLive, params, dataConstructor);
		}
	}

	/**** end http ****/

	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// dataConstructor treats code 1 as success, unlike the HttpTool responses handled in
			// analysis.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
				case 0:
					if (code == 1) {
						AddressData(data);
					} else {
						showToast(desc);
					}
					break;
				case 1:
					// The server message is shown for failure and success alike; only code 1 moves
					// on to payment.
					showToast(desc);
					if (code == 1) {
						toPay(data);
					}
					break;
			}

		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();

		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// dataSuccess always shows the login screen.
			showLogin();
		}
	};

	/**
	 * Request code for the address picker; SELECTCOUPON below uses 1, and PayGoodsAct is started
	 * with 100.
	 */
	private final int ADDRESS = 102;

	protected void AddressData(JSONObject data) {
		// Reset first so a response with no usable entry leaves no stale address; if "data" is
		// missing, the views are not updated.
		addressObj = null;
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					if (obj != null) {
						// Stops at the first non-null list entry.
						showAddress(obj);
						return;
					}
				}
			}
			showAddress(null);
		}
	}

	private void showAddress(JSONObject data) {
		addressObj = data;
		// Both panels are hidden first so exactly one of them ends up visible.
		aq.id(R.id.llAddressData).gone();
		aq.id(R.id.llAddressNull).gone();
		if (addressObj != null) {
			aq.id(R.id.llAddressData).visible();
			aq.id(R.id.tvAddressName).text("收货人：" + getStr(addressObj.optString("name"), ""));
			aq.id(R.id.tvAddressMobile)
					.text("+" + addressObj.optString("areaCode") + " " + getStr(addressObj.optString("mobile"), ""));
			String sheng = getStr(addressObj.optString("sheng"), "");
			String shi = getStr(addressObj.optString("shi"), "");
			String qu = getStr(addressObj.optString("qu"), "");
			String address = getStr(addressObj.optString("address"), "");
			aq.id(R.id.tvAddress).text("地址：" + sheng + shi + qu + address);
		} else {
			aq.id(R.id.llAddressNull).visible();
		}
	}

	private final int SELECTCOUPON = 1;
	private int couponType = 0;// 0优惠券。 1体验卡。 2不使用

	private void toSelectCoupons() {
		Bundle data = new Bundle();
		data.putInt("type", 5);
		if (type == 0) {
			data.putString("goodsId", goodsIds);
		} else {
			data.putString("goodsId", ids);
		}
		// The coupon screen gets the undiscounted total, not priceTmp.
		data.putDouble("count", price);
		BaseStartActivity(SelectCouponsAct.class, data, SELECTCOUPON);
	}

	private void toPay(JSONObject obj) {
		orderNo = obj.optString("data");
		// A zero amount due, e.g. after a free card, skips PayGoodsAct and pays with the password
		// against the order just created.
		if (priceTmp == 0) {
			showPayPwd();
		} else {
			Bundle data = new Bundle();
			data.putDouble("price", priceTmp);
			if (couponsObj != null) {
				// Coupons are identified by "id" and cards by "card", as in LoadPay.
				if (couponType == 0) {
					data.putString("couponId", couponsObj.optString("id"));
				} else {
					data.putString("couponId", couponsObj.optString("card"));
				}
			}
			data.putString("orderId", orderNo);
			BaseStartActivity(PayGoodsAct.class, data, 100);
			// Closing here means the result from request 100 is never received by this screen.
			finish();
		}

	}

	/**
	 * 输入密码
	 */
	private void showPayPwd() {
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置,", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {

				@Override
				public void onSelectListener(View v, int state) {
				}

				@Override
				public void onResult(String pwd) {
					LoadPay(pwd);
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that is not OK from the address screen reloads the default address.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECTCOUPON:
					if (data != null) {
						String str = data.getStringExtra("data");
						// This local type is the coupon kind and shadows the purchase-source
						// field; 2 means no coupon, 0 a coupon, anything else a card.
						int type = data.getIntExtra("type", 0);
						couponType = type;
						if (!StringUtil.isEmpty(str)) {
							try {
								JSONObject item = new JSONObject(str);
								// Clearing only happens when the returned string is non-empty and
								// parses as JSON.
								if (type == 2) {
									showCouponsCard(null);
								} else if (type == 0) {
									// Coupons are priced by the server through LoadUseCoupon,
									// while cards carry their final amount and are applied
									// locally.
									showCoupons(item);
								} else {
									showCouponsCard(item);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case ADDRESS:
					if (data != null) {
						String str = data.getExtras().getString("data");
						if (!StringUtils.isEmpty(str)) {
							try {
								addressObj = new JSONObject(str);
								showAddress(addressObj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// An OK result without address data reloads the default address.
							LoadAddress();
						}
					}
					break;
			}
		} else if (requestCode == ADDRESS) {
			LoadAddress();
		}
	}

	/**
	 * 显示优惠券
	 *
	 * @param obj
	 */
	private void showCoupons(JSONObject obj) {
		// Stored before the request so LoadUseCoupon can send its id and analysis can label it.
		couponsObj = obj;
		LoadUseCoupon();
	}

	/**
	 * 显示体验卡
	 *
	 * @param obj
	 */
	private void showCouponsCard(JSONObject obj) {
		couponsObj = obj;
		if (obj != null) {
			// count is taken as the amount still due after the card, so it becomes priceTmp
			// directly.
			double count = obj.optDouble("count");
			String discount = obj.optString("discount");
			// A discount text containing "免费" is shown unchanged; any other is shown as a
			// deduction, e.g. "5" becomes "-5元".
			if (discount.contains("免费")) {
				aq.id(R.id.tvCoupons).text(discount);
			} else {
				aq.id(R.id.tvCoupons).text("-" + discount + "元");
			}
			aq.id(R.id.tvPrice1).text("" + count);
			priceTmp = count;
		} else {
			// With no card, the label and priceTmp go back to the undiscounted total.
			aq.id(R.id.tvCoupons).text("");
			aq.id(R.id.tvPrice1).text("" + price);
			priceTmp = price;
		}
	}

	/**
	 * 优惠券设置信息数据
	 *
	 * @param obj
	 */
	private void showCoponsData(JSONObject obj) {
		double proportion = obj.optDouble("proportion");
		double money = obj.optDouble("money");
		String tipStr = "";
		int ticket_type = obj.optInt("ticket_type");
		// The label is built from doubles, so proportion 8.5 shows "8.5折" and money 10 shows
		// "-10.0元"; an unknown ticket_type leaves it empty.
		switch (ticket_type) {
			case 1:
				tipStr = proportion + "折";
				break;
			case 2:
				tipStr = "-" + money + "元";
				break;
			case 3:
				tipStr = "-" + money + "元";
				break;
			case 4:
				tipStr = "免费";
				break;
		}
		aq.id(R.id.tvCoupons).text(tipStr);
	}

	/**
	 * 添加商品-计算优惠价
	 */
	private void LoadUseCoupon() {
		String sessionId = UserData.getInstance().getSessionId();
		// Without a session, the screen closes instead of pricing the coupon.
		if (StringUtil.isEmpty(sessionId)) {
			showToast("");
			finish();
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			params.put("count", "" + price);
			if (type == 0) {
				params.put("goodsId", goodsIds);
			} else {
				params.put("goodsId", ids);
			}
			// The request is only sent when a coupon is stored; price stays the base for the
			// calculation.
			if (couponsObj != null) {
				params.put("couponId", "" + couponsObj.optString("id"));
				HttpTool.getInstance(act).HttpLoad(0, CloubApi.couponCountMoney, params, listener);
			}
		}
	}

	/**
	 * 付款
	 *
	 * @param payPwd
	 */
	private void LoadPay(String payPwd) {
		Map<String, String> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("payType", "2");
		String couponId = couponsObj == null ? null
				: (couponType == 0 ? couponsObj.optString("id") : couponsObj.optString("card"));
		if (couponsObj != null && !StringUtil.isEmpty(couponId)) {
			params.put("couponId", couponId);
		}
		params.put("payPwd", payPwd);
		params.put("orderNo", orderNo);
		// Uses request id 1 in the HttpTool id space, which analysis maps to payment.
		HttpTool.getInstance(act).HttpLoad(1, CloubApi.ogPayWay, params, listener);
	}

	ResultListener listener = new ResultListener() {

		@Override
		public void state(int id, boolean isStartOrEnd) {
			// Each callback is posted to the UI thread so loading views, toasts and labels can be
			// touched no matter which thread HttpTool calls from.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isStartOrEnd) {
						showLoading();
					} else {
						hiddenLoading();
					}
				}
			});
		}

		@Override
		public void fail(final int id, Call call, Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("服务器异常");
				}
			});
		}

		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}

	};

	/**
	 * 解析
	 *
	 * @param id
	 * @param obj
	 */
	private void analysis(int id, JSONObject obj) {
		int code = obj.optInt("code");
		String desc = obj.optString("msg");
		// Code 2 sends the user to login for either request, before the id is checked.
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
				case 0:
					// For coupon pricing, success is code 0 and "data" is the discounted amount,
					// which becomes priceTmp.
					if (code == 0) {
						priceTmp = obj.optDouble("data");
						aq.id(R.id.tvPrice1).text("" + priceTmp);
						showCoponsData(couponsObj);
					} else {
						// A failed calculation drops the coupon entirely, so payment will not send
						// it.
						showCouponsCard(null);
						showToast(desc);
					}
					break;
				case 1:
					showToast(desc);
					// Payment success is code 1 and moves to the order list.
					if (code == 1) {
						ToOrder(0, 2);

					}
					break;

			}
		}

	}

	/**
	 * 跳转到订单
	 *
	 * @param type
	 * @param state
	 */
	private void ToOrder(int type, int state) {
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putInt("state", state);
		// The new screen gets type and state in its bundle, and this one is closed so back does
		// not return to a paid order.
		BaseStartActivity(MyOrderAct.class, data);
		finish();
	}

}
