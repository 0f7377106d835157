/*
 * Sells recharge packages and starts their payment. On start it fetches the package list for
 * `type` into a grid. Tapping a package needs the agreement checkbox and opens a payment-method
 * picker. That picker stores `payType` and asks the server to create the order. The order response
 * launches either an Alipay task on a worker thread, whose result returns through `mHandler`, or a
 * WeChat request, whose result arrives as a `Constant.PAY_ACTION` broadcast to `PayReceiver`. On
 * success both paths set `RESULT_OK` and finish. The static `Constant.pay_type` is set to the
 * recharge value before either launch, so the receiver can tell recharge payments from others.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.RechargeAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.widget.PayView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缘分充值
 * 
 *
 */
public class RechargeAct extends QTBaseActivity implements View.OnClickListener {

	/**
	 * Taken from the "type" extra and left at 0 if there are no extras. It picks the title, is
	 * given to the adapter and is sent with the list request.
	 */
	private int type;
	private WithScrollGridView gridView;
	private RechargeAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * -1 means no method chosen yet. It is written by the picker callback just before the order
	 * request and read again when that response arrives. A value other than 0 or 1 starts no
	 * payment.
	 */
	private int payType = -1;
	private IWXAPI wxApi;
	/**
	 * Registered in `initReceiver` and unregistered in `onDestroy`, so each screen instance owns
	 * exactly one registration.
	 */
	private PayReceiver payReceiver;

	@Override
	public int bindLayout() {
		return R.layout.a_recharge;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			type = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		String title = "缘分充值";
		if (type == 1) {
			title = "青龙币充值";
		}
		setTitle(title, "", true);
		gridView = ((WithScrollGridView) aq.id(R.id.gridView).getView());
		aq.id(R.id.tvDeal).clicked(this);
		// The grid and adapter are set up before `Load()` because `ListData` calls
		// `adapter.notifyDataSetChanged()` when the list response arrives.
		initGridView();
		initWx();
		Load();
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.tvDeal: // 充值协议
			data.putInt("type", 2);
			BaseStartActivity(UseAct.class, data);
			break;
		}

	}

	// 微信支付初始化
	private void initWx() {
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		// The API must be registered with the app id before `payWx` can send requests through
		// `wxApi`.
		wxApi.registerApp(Constant.WX_APP_ID);
		initReceiver();
	}

	private void initReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		// The WeChat result does not come back through this screen's callbacks; it only reaches
		// this receiver as a broadcast with this action.
		act.registerReceiver(payReceiver, filter);
	}

	private void initGridView() {
		if (adapter == null) {
			adapter = new RechargeAdapter(act, listObject, R.layout.item_recharge);
			adapter.setType(type);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the `JSONObject`s held in `listObject`, each carrying at least "price"
				// and "id" for the following steps.
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				// The agreement checkbox gates every purchase; while it is unchecked, a tap only
				// shows a toast.
				boolean cbDeal = aq.id(R.id.cb).isChecked();
				if (!cbDeal) {
					showToast("请先同意充值协议");
					return;
				}
				if (obj != null) {
					showPay(obj);
				}
			}
		});
	}

	public void showPay(final JSONObject obj) {
		PayView payView = new PayView();
		payView.setType(1);
		// The picker shows the package's "price" as a double; a missing price gives NaN from
		// `optDouble`.
		payView.showPay(act, obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {

			@Override
			public void onSelectListener(int payType) {
				if (payType == -1) {
					showToast("请先选择支付方式");
				} else {
					// The callback parameter shadows the field, hence the qualified assignment.
					// Storing it here lets the response handler choose the payment channel later.
					RechargeAct.this.payType = payType;
					LoadCreateOrder(obj);
				}
			}
		});
	}

	private void Load() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// Request id 0 routes the response to `ListData`.
		qtHttpClient.ajaxPost(0, CloubApi.rechargeList, params, dataConstructor);
	}

	private void LoadCreateOrder(JSONObject obj) {
		if (payType == -1) {
			showToast("请先选择支付方式");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", obj.optInt("id"));
		params.put("payType", payType);// 0支付宝 1微信
		// Request id 1 routes the response to the payment branch of `success`. Only the package
		// "id" and the chosen method are sent.
		qtHttpClient.ajaxPost(1, CloubApi.rechargePayWay, params, dataConstructor);
	}

	/**
	 * Shared by both requests and dispatched on `ajaxId`. `start` and `end` bracket each request
	 * with the loading indicator, and `fail` does nothing, so a failed request only hides the
	 * indicator.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				// Marks the pending payment as a recharge before anything is launched, so
				// `PayReceiver` acts on the coming broadcast.
				Constant.pay_type = Constant.pay_type_recharge;
				if (code == 1) {
					switch (payType) {
					case 0:
						payAlipay(data);
						break;

					case 1:
						payWx(data);
						break;
					}
				} else {
					showToast(desc);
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
		}
	};

	protected void ListData(JSONObject data) {
		// The list is cleared first, so a missing or empty "data" array leaves the grid empty.
		// Entries that are not objects are skipped.
		listObject.clear();
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					listObject.add(obj);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void payWx(JSONObject obj) {
		// Here "data" is an object holding the signed WeChat request fields, while the Alipay
		// branch reads "data" as a plain order string.
		JSONObject json = obj.optJSONObject("data");
		if (json != null) {
			PayReq req = new PayReq();
			req.appId = json.optString("appid");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = json.optString("package");
			req.sign = json.optString("sign");
			req.extData = "app data";
			showToast("正在调起支付");
			// Completion is reported later through the `PAY_ACTION` broadcast, not by this call.
			wxApi.sendReq(req);
		} else {
			showToast("返回错误");
		}
	}

	private void payAlipay(JSONObject obj) {
		final String orderInfo = obj.optString("data"); // 订单信息
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(act);
				// `payV2` blocks until the user finishes, so it runs on the worker thread. Its
				// result map is passed to `mHandler` so the UI work happens on the main thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调起支付宝
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * `SDK_PAY_FLAG` tags the Alipay result message. The other three are compared with the
	 * broadcast's "data" extra, and only `PAY_SUCCESS` is acted on.
	 */
	private static final int SDK_PAY_FLAG = 1001;
	private static final int PAY_SUCCESS = 0;
	private static final int PAY_CANCEL = -2;
	private static final int PAY_ERROR = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					// Lets the caller that started this screen for a result know the recharge
					// succeeded.
					act.setResult(RESULT_OK);
					finish();
				} else {
					showToast("支付失败");
				}
				break;
			}
			default:
				break;
			}
		}
	};

	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other payment purposes are ignored. For example, "data" 0 sets
			// `RESULT_OK` and finishes, -2 keeps the screen open, and a missing extra defaults to
			// -1 and also keeps it open.
			if (Constant.pay_type == Constant.pay_type_recharge) {
				int data = intent.getIntExtra("data", -1);
				if (data == PAY_SUCCESS) {// 支付成功
					act.setResult(RESULT_OK);
					finish();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in `initWx`.
		unregisterReceiver(payReceiver);
	}

}
