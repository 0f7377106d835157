/*
 * Shows a paged list of one member's videos, fetched ten at a time, and lets a logged-in user like
 * a video or open it. Opening a video of type 1 runs a pay flow: a preview dialog, a
 * payment-method chooser, an optional payment-password popup, then an order request. Free videos
 * open the player directly. Every request shares dataConstructor, which sorts replies by request
 * id (0 list, 1 like, 3 order). After a successful order, balance types open the player at once,
 * Alipay goes through mHandler and WeChat through PayReceiver, and each path ends in ToDesc. The
 * fields pageNumber, selectPosition, selectId, payType and payPending carry state from a user
 * action to its asynchronous reply.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.VideoListAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表
 * 
 */
public class HotVideoFgm extends QTBaseFragment {

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private VideoListAdapter adapter;
	/**
	 * Current page, starting at 1. Load-more raises it, and fail() lowers it again when a later
	 * page's request fails.
	 */
	private int pageNumber = 1;
	private List<JSONObject> listObject = new ArrayList<>();
	/**
	 * Row index used by both the like flow and the pay flow. The like reply toggles the row at
	 * this index.
	 */
	private int selectPosition;
	/**
	 * Video id that ToDesc opens once payment completes.
	 */
	private int selectId;
	/**
	 * Set only when a WeChat request is sent. PayReceiver acts only while it is true and then
	 * clears it, so one broadcast opens the player once.
	 */
	private boolean payPending;
	/**
	 * Chosen payment method. Types 2 to 4 need the payment password, while 0 and 1 go to the SDKs.
	 * It is kept in a field because LoadCreateOrder and the order reply both read it later.
	 */
	private int payType = 0;
	View viewTop;
	private String mUid;

	private IWXAPI wxApi;

	private PayReceiver payReceiver;
	PayVideoView payVideoView;

	private static final int PAY_SUCCESS = 0;
	private static final int PAY_ERROR = -1;
	private static final int PAY_CANCEL = -2;

	@Override
	public int bindLayout() {
		return R.layout.l_listview;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			mUid = parms.getString("mUid");
		}
	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
				.getView();
		viewTop = aq.id(R.id.viewTop).getView();
		initListView();
		initWx();
	}

	private void initWx() {
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		wxApi.registerApp(Constant.WX_APP_ID);
		initReceiver();
	}

	private void initReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		// Paired with the unregister in onDestroyView; without it, PayReceiver never sees the
		// payment broadcast.
		act.registerReceiver(payReceiver, filter);
	}

	/**
	 * 视频列表
	 */
	private void initListView() {
		if (adapter == null) {
			adapter = new VideoListAdapter(act, listObject,
					R.layout.item_master_video);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);

		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// LoadData clears the list again for page 1 and also notifies the adapter.
				listObject.clear();
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Raised before the request; fail() undoes this for request 0, so the next
				// load-more retries the same page.
				pageNumber++;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		adapter.setViewClickListener(new VideoListAdapter.ViewClickListener() {
			@Override
			public void Click(View v) {
			}

			@Override
			public void onViewClick(View v, int position) {
				// Positions past the loaded rows are ignored.
				if (position >= listObject.size()) {
					return;
				}
				final JSONObject obj = listObject.get(position);
				if (isLogin(true)) {
					switch (v.getId()) {
					// 付费视频先支付，否则直接播放
					case R.id.llItem:
						int type = obj.optInt("type");
						// Type 1 marks a paid video. Its position and id are stored so ToDesc can
						// open it after payment.
						if (type == 1) {
							selectPosition = position;
							selectId = obj.optInt("id");
							showPayLook(obj);
						} else {
							Bundle data = new Bundle();
							data.putInt("id", obj.optInt("id"));
							BaseStartActivity(VideoPlayAct.class, data);
						}
						break;
					// 点赞
					case R.id.llZan:
						LoadZan(obj.optInt("id"), position);
						break;
					}
				}
			}
		});
	}

	/**
	 * First pay step: a preview dialog whose click passes the same row on to showPay.
	 */
	public void showPayLook(final JSONObject obj) {
		payVideoView = new PayVideoView();
		payVideoView.show(act, obj);
		payVideoView.setViewClick(new PayVideoView.ViewClick() {
			@Override
			public void onViewClick(View view) {
				showPay(obj);
			}
		});
	}

	/**
	 * Second pay step: a method chooser showing the row's price. The chosen method is stored in
	 * payType before any order is created.
	 */
	public void showPay(final JSONObject obj) {
		PayView payView = new PayView();
		payView.showPay(act, obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {
			@Override
			public void onSelectListener(int payType) {
				HotVideoFgm.this.payType = payType;
				if (payType == 2 || payType == 3 || payType == 4) {
					showPayPwd(obj);
				} else {
					// Methods other than 2 to 4 need no password, so the order is created with an
					// empty string.
					LoadCreateOrder(obj.optInt("id"), "");
				}
			}
		});
	}

	private void showPayPwd(final JSONObject obj) {
		// Without a payment password on record, only a tip is shown and no order is made.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onSelectListener(View v, int state) {
				}

				@Override
				public void onResult(String pwd) {
					LoadCreateOrder(obj.optInt("id"), pwd);
				}
			});
		}
	}

	PayPwdPopupWindow payPwd;

	@Override
	public void onDestroyView() {
		act.unregisterReceiver(payReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1, replacing the whole list.
		pageNumber = 1;
		LoadData(pageNumber);
	}

	/**
	 * 获取视频列表
	 */
	private void LoadData(int pageNumber) {
		// Page 1 empties the list and notifies right away, so old rows are gone while the reply is
		// pending.
		if (pageNumber == 1) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("mUid", mUid);
		params.put("ob", 1);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.videoPageByMId, params,
				dataConstructor);
	}

	/**
	 * 点赞
	 */
	private void LoadZan(int id, int position) {
		// Stored so the like reply (id 1) knows which row to update.
		this.selectPosition = position;
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(1, CloubApi.videoZan, params, dataConstructor);
	}

	/**
	 * 创建视频订单
	 */
	private void LoadCreateOrder(int id, String payPwd) {
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// The password is sent only for types 2 to 4; payType itself is always sent.
		if (payType == 2 || payType == 3 || payType == 4) {
			params.put("payPwd", payPwd);
		}
		params.put("payType", payType);
		qtHttpClient.ajaxPost(3, CloubApi.videoCreateOrder, params,
				dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	/**
	 * --------------------数据结构-------------------
	 **/

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// For like and order replies, code 1 is treated as success.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			// 获取视频列表
			case 0:
				ListData(data);
				break;
			// 点赞
			case 1:
				showToast(desc);
				if (code == 1) {
					// Updates the row locally instead of reloading. For example, zan false with
					// zanNum 7 becomes zan true with 8, and a second success turns it back to
					// false with 7.
					JSONObject obj = listObject.get(selectPosition);
					boolean zan = obj.optBoolean("zan");
					try {
						obj.put("zan", !zan);
						obj.put("zanNum", (zan ? -1 : 1) + obj.optInt("zanNum"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// 创建视频订单
			case 3:
				if (code == 1) {
					// Marks the shared pay type as video so PayReceiver accepts the payment
					// broadcast.
					Constant.pay_type = Constant.pay_type_video;
					switch (payType) {
					// 支付宝支付
					case 0:
						payAlipay(data);
						break;
					// 微信支付
					case 1:
						payWx(data);
						break;
					// 余额支付
					case 2:
					case 3:
					case 4:
						// Password-based orders complete with this reply, so the player opens at
						// once.
						ToDesc();
						break;
					}
				} else if (code == 5) {
					showTip(desc, 3);
				} else if (code == 4) {
					showTip(desc, -1);
				} else if (code == 2) {
					isLogin(true, true);
				} else {
					showToast(desc);
				}
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Only a failed list request for a later page rolls pageNumber back.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}
			showToast(desc);
		}

		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// This callback only runs the login check.
			isLogin(true, true);
		}

		@Override
		public void end(int ajaxId) {
			// Runs after every request, stopping the refresh spinner and the load-more footer
			// whatever the outcome.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}
	};

	/**
	 * 获取列表数据
	 * 
	 * @param data
	 */
	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// A reply flagged firstPage replaces the rows. lastPage switches the footer to the end
			// state; otherwise more pages can still load.
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Null entries in the list are skipped.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 调起微信支付
	private void payWx(JSONObject obj) {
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
			// Set before sending so the broadcast that follows is accepted.
			payPending = true;
			wxApi.sendReq(req);
		} else {
			showToast("返回错误");
		}
	}

	// 调起支付宝支付
	private void payAlipay(JSONObject obj) {
		// The order reply's "data" string is passed to payV2 unchanged as the order info.
		final String orderInfo = obj.optString("data");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(act);
				// payV2 blocks until the payment ends, so it runs on its own thread. The result
				// map reaches the UI through mHandler.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private final int SDK_PAY_FLAG = 1001;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there rather than on the pay thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
					showToast("支付成功");
					ToDesc();
				} else {
					// 其他状态值则为支付失败
					showToast("支付失败");
				}
				break;
			}
			}
		}
	};

	// 跳转到视频播放
	protected void ToDesc() {
		// Uses selectId rather than a row, so it opens the video most recently chosen for payment.
		Bundle data = new Bundle();
		data.putInt("id", selectId);
		BaseStartActivity(VideoPlayAct.class, data);
	}

	public class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast counts only while a WeChat payment is pending and the shared pay type
			// still marks video. A missing "data" extra reads as -1, and only PAY_SUCCESS (0)
			// opens the player.
			if (payPending && Constant.pay_type == Constant.pay_type_video) {
				payPending = false;
				int data = intent.getIntExtra("data", -1);
				if (data == PAY_SUCCESS) {
					ToDesc();
				}
			}
		}
	}

}
