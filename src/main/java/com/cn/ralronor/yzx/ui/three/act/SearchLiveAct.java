/*
 * Searches and pages live rooms, then walks the user through unlocking and opening one. LoadData
 * posts the keyword, type filter and ordering to roomPage as ajaxId 0, and ListData appends the
 * returned rows to listObject, which the grid adapter renders. Tapping an item stores it in
 * masterObj and queries roomGet (ajaxId 3); an unbought room opens a chooser between paying and
 * entering an activation code, both ending in roomPayWay (ajaxId 1). After Alipay or WeChat
 * reports success, LoadGet repeats roomGet, and a code 1 reply stores the room details in getObj
 * and starts playback. All responses go through one dataConstructor, which dispatches on ajaxId.
 */
package com.cn.ralronor.yzx.ui.three.act;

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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LiveTypeAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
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
 * 直播列表
 */
public class SearchLiveAct extends QTBaseActivity implements OnClickListener {

	private IWXAPI wxApi;
	private PayReceiver payReceiver;// 支付回调监听
	private MyDialog.Builder builder;
	private View payView;
	private ImageView ivCancel;
	private LinearLayout llPay, llCode;
	private ImageButton ibPay, ibCode;
	private Button btnNext;

	private MyDialog.Builder builder3;
	private View view3;
	private ImageView ivCancel3;
	private EditText etCode3;
	private Button btnSubmit3;

	/**
	 * One-based page index sent as pageNumber; reset to 1 by every filter change, refresh and
	 * resume.
	 */
	private int pageNumber = 1;
	private LoadMoreGridView gridView;
	private RefreshAndLoadMoreView loadMoreView;
	private LiveTypeAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	/**
	 * type is the room filter (-1 all, 0 free, 1 reserved) and ob the ordering (0 newest, 1
	 * featured), both sent by LoadData.
	 */
	private int type, ob;

	private int lookType = -1;// -1：无选择0：支付1：提交激活码
	private int payType = 0;// 0:支付宝1：微信支付2：观豆支付
	PayPwdPopupWindow payPwd;
	/**
	 * masterObj is the tapped list row; LoadRoomGet, toPlay and the paid-by-balance branch all
	 * read it, so it must be set before roomGet is posted.
	 */
	private JSONObject obj, masterObj;// 当前操作的对象
	View viewTop;

	/**
	 * Room details from the last code 1 roomGet reply; cleared at the start of each purchase or
	 * roomGet response.
	 */
	JSONObject getObj;

	@Override
	public int bindLayout() {
		return R.layout.a_search_live;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("搜索详情", "", true);
		gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		aq.id(R.id.ivSearch).clicked(this);
		aq.id(R.id.tvAll).clicked(this);
		aq.id(R.id.tvFree).clicked(this);
		aq.id(R.id.tvPre).clicked(this);
		aq.id(R.id.tvNew).clicked(this);
		aq.id(R.id.tvQua).clicked(this);
		initListView();
		// Each of these two calls resets to page 1 and issues a load, leaving the filters at
		// all/newest.
		LiveType(-1);
		LiveOb(0);
		initWx();
	}

	private void initWx() {
		// The receiver is registered here and unregistered in onDestroy.
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		wxApi.registerApp(Constant.WX_APP_ID);
		initReceiver();
	}

	/**
	 * 创建并注册微信支付监听
	 */
	private void initReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		act.registerReceiver(payReceiver, filter);
	}

	/**
	 * 微信支付回调
	 */
	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Constant.pay_type is a static flag that success sets to pay_type_live just before
			// launching a payment, so broadcasts arrive here unless that flag has been changed.
			if (Constant.pay_type == Constant.pay_type_live) {
				// A missing extra defaults to -1, which equals PAY_ERROR, so it is never treated
				// as success.
				int data = intent.getIntExtra("data", -1);
				if (data == PAY_SUCCESS) {
					LoadGet();
				}
			}
		}
	}

	private void LoadGet() {
		LoadRoomGet();
	}

	private void toPlay() {
		if (masterObj != null) {
			// getObj is non-null here because success assigns it immediately before calling
			// toPlay; an empty recordUrl for an ended room does nothing.
			if (getObj.optInt("state") == 4) {// 直播已结束，播放录播
				String video = getObj.optString("recordUrl");
				if (!StringUtil.isEmpty(video)) {
					Bundle bundle = new Bundle();
					bundle.putString("data", video);
					bundle.putString("title", "");
					BaseStartActivity(RebroadcastAct.class, bundle);
				}
			} else {
				ToLivePlay(masterObj);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSearch:// 搜索
			// Resetting both filters before loading makes a keyword search run over all rooms
			// ordered by newest.
			LiveType(-1);
			LiveOb(0);
			LoadData();
			break;
		case R.id.tvAll:// 全部
			LiveType(-1);
			break;
		case R.id.tvFree:// 免费
			LiveType(0);
			break;
		case R.id.tvPre:// 预约
			LiveType(1);
			break;

		case R.id.tvNew:// 最新
			LiveOb(0);
			break;
		case R.id.tvQua:// 精品
			LiveOb(1);
			break;
		}
	}

	private void LiveOb(int ob_) {
		ob = ob_;
		int normalColor = getResources().getColor(R.color.color494949);
		int selectColor = getResources().getColor(R.color.colorB86811);
		aq.id(R.id.tvNew).textColor(normalColor);
		aq.id(R.id.tvQua).textColor(normalColor);

		// Unlisted values leave neither tab highlighted but still trigger a page-1 load.
		switch (ob_) {// 0:最新；1：精品
		case 0:
			aq.id(R.id.tvNew).textColor(selectColor);
			break;
		case 1:
			aq.id(R.id.tvQua).textColor(selectColor);
			break;
		}
		pageNumber = 1;
		LoadData();
	}

	// 选择直播类型
	private void LiveType(int type_) {
		type = type_;

		int normalColor = getResources().getColor(R.color.color494949);
		int selectColor = getResources().getColor(R.color.colorB86811);
		aq.id(R.id.tvAll).textColor(normalColor);
		aq.id(R.id.tvFree).textColor(normalColor);
		aq.id(R.id.tvPre).textColor(normalColor);

		switch (type_) {// -1:全部；0：免费；1：预约；
		case -1:
			aq.id(R.id.tvAll).textColor(selectColor);
			break;
		case 0:
			aq.id(R.id.tvFree).textColor(selectColor);
			break;
		case 1:
			aq.id(R.id.tvPre).textColor(selectColor);
			break;
		}
		pageNumber = 1;
		LoadData();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new LiveTypeAdapter(act, listObject, R.layout.item_live_video_1);
		}
		gridView.setAdapter(adapter);
		gridView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNumber = 1;
				LoadData();
			}
		});
		gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A failed page is rolled back in fail, so the next load-more retries it.
				pageNumber++;
				LoadData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		adapter.setViewClick(new LiveTypeAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position, int type) {
				// The row is taken by adapter position, so listObject must still match what the
				// adapter shows; only click type 0 triggers an action.
				JSONObject obj = listObject.get(position);
				if (obj != null) {
					masterObj = obj;
					switch (type) {
					case 0:
						LoadRoomGet();
						break;
	
					}
				}
			}
		});

	}

	private void ToLivePlay(JSONObject obj) {
		Bundle data = new Bundle();
		data.putString("data", obj.toString());
		BaseStartActivity(LivePlayAct.class, data);
	}

	/**
	 * 展示观看方式
	 * 
	 * @param obj
	 */
	private void showLookType(final JSONObject obj) {
		this.obj = obj;
		// Reset on every open so a choice from an earlier dialog is not carried into this one.
		lookType = -1;
		builder = new MyDialog.Builder(act, R.layout.d_select_paytype);
		builder.create().show();
		payView = builder.dialogView();
		ivCancel = (ImageView) payView.findViewById(R.id.ivCancel);
		llPay = (LinearLayout) payView.findViewById(R.id.llPay);
		llCode = (LinearLayout) payView.findViewById(R.id.llCode);
		ibPay = (ImageButton) payView.findViewById(R.id.ibPay);
		ibCode = (ImageButton) payView.findViewById(R.id.ibCode);
		btnNext = (Button) payView.findViewById(R.id.btnNext);

		ivCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		llPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chageType(0);
			}
		});
		llCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chageType(1);
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser is dismissed only after a choice, so "Next" with no choice keeps it
				// open and shows the toast.
				if (lookType == 0) {// 支付
					builder.dismiss1();
					showPay(obj);
				} else if (lookType == 1) {// 输入激活码
					builder.dismiss1();
					showCode(obj);
				} else {
					showToast("请先选择观看方式");
				}
			}
		});
	}

	/**
	 * 切换类型
	 * 
	 * @param type
	 */
	private void chageType(int type) {
		// Re-selecting the current choice is ignored; otherwise both buttons are cleared and only
		// the chosen one is marked selected.
		if (type == lookType) {
			return;
		} else {
			lookType = type;
			ibPay.setSelected(false);
			ibCode.setSelected(false);
			switch (type) {
			case 0:// 支付
				ibPay.setSelected(true);
				break;
			case 1:// 激活码
				ibCode.setSelected(true);
				break;
			}
		}
	}

	/**
	 * 打开第3方支付窗口
	 */
	private void showPay(final JSONObject obj) {
		PayView payView = new PayView();
		// price is the string that the code 3 roomGet reply wrote into this object; optDouble
		// parses it for display.
		payView.showPay(act, obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {
			@Override
			public void onSelectListener(int payType) {
				SearchLiveAct.this.payType = payType;
				// Pay types 2, 3 and 4 need the payment password first; any other type creates the
				// order straight away with an empty password.
				if (payType == 2 || payType == 3 || payType == 4) {
					showPayPwd(obj);
				} else {
					LoadCreateOrder(obj.optInt("id"), 0, payType + "", "");
				}
			}
		});
	}

	private void showPayPwd(final JSONObject obj) {
		viewTop = aq.id(R.id.viewTop).getView();
		// Without a stored payment password a tip is shown instead of the popup; otherwise the
		// entered string is passed as payPwd.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onResult(String result) {
					LoadCreateOrder(obj.optInt("id"), 0, payType + "", result);
				}

				@Override
				public void onSelectListener(View v, int state) {

				}
			});
		}

	}

	/**
	 * 显示提交激活码窗口
	 * 
	 * @param obj
	 */
	private void showCode(final JSONObject obj) {
		builder3 = new MyDialog.Builder(act, R.layout.d_code);
		builder3.create().show();
		view3 = builder3.dialogView();
		etCode3 = (EditText) view3.findViewById(R.id.etCode);
		ivCancel3 = (ImageView) view3.findViewById(R.id.ivCancel);
		btnSubmit3 = (Button) view3.findViewById(R.id.btnSubmit);

		ivCancel3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder3.dismiss1();
			}
		});

		btnSubmit3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = etCode3.getText().toString().trim();
				// An empty trimmed code keeps the dialog open so the user can retry.
				if (StringUtils.isEmpty(code)) {
					showToast("请先输入验证码");
				} else {
					builder3.dismiss1();
					LoadCreateOrder(obj.optInt("id"), 1, code, "");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 so the list and the page counter agree after returning.
		pageNumber = 1;
		LoadData();
	}

	@Override
	public void onDestroy() {
		// The null check and reset make a second onDestroy call skip unregistering, and
		// unregistering happens before super.onDestroy.
		if (payReceiver != null) {
			act.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
		super.onDestroy();
	}

	public void doBusiness(Context mContext) {

	}

	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			String desc = data.optString("desc");
			int code = data.optInt("code");
			switch (ajaxId) {
			case 0:
				// ajaxId 0 is the roomPage list request from LoadData.
				ListData(data);
				break;
			case 1:// 购买
				// Purchase reply: code 1 launches the method held in payType, which is the last
				// value set by the PayView picker; 5 and 4 show tips, 2 triggers the login check,
				// and anything else is a toast.
				getObj = null;
				if (code == 1) {
					showToast(desc);
					// Must be set before Alipay or WeChat starts, since PayReceiver checks this
					// flag when the WeChat result arrives.
					Constant.pay_type = Constant.pay_type_live;
					switch (payType) {
					case 0:// 支付宝
						payAlipay(data);
						break;
					case 1:// 微信
						payWx(data);
						break;
					case 2:// 观豆
					case 3:
					case 4:
						if (masterObj != null && code == 1) {
							showToast(desc);
							ToLivePlay(masterObj);
						} else {
							showToast(desc);
						}
						break;
					default:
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
			case 3:
				getObj = null;
				// Code 3 means the room is locked: the price from data is copied into masterObj so
				// showPay can read it, then the chooser opens.
				if (code == 3) {// 未购买未输入激活码

					try {
						masterObj.put("price", data.optString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					showLookType(masterObj);
				} else if (code == 1) {
					JSONObject dt = data.optJSONObject("data");
					if (dt != null) {
						getObj = dt;
						toPlay();
					}
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {

		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Only list requests roll back, and page 1 is never decremented, so the counter stays
			// at 1 or above.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Runs after every request, list or not, so the refresh spinner and load-more footer
			// are always reset.
			loadMoreView.setRefreshing(false);
			gridView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Same login check that a code 2 purchase reply triggers.
			isLogin(true, true);
		}
	};

	private void LoadData() {
		String keyword = getStr(R.id.etSearch);
		gridView.onLoadHave();
		// Only a first-page load shows the pull-to-refresh spinner; later pages use the grid's
		// load-more footer.
		if (pageNumber == 1) {
			loadMoreView.setRefreshing(true);
		}
		Map<String, Object> params = new HashMap<>();
		if (!StringUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		// type -1 (all) is sent by leaving the key out, and an empty keyword is omitted. Example:
		// type 0, ob 1, page 2, no keyword posts {type:0, ob:1, pageNumber:2, pageSize:10}.
		if (type != -1) {
			params.put("type", type);
		}
		params.put("ob", ob);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.roomPage, params, dataConstructor);
	}

	private void LoadRoomGet() {
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Dereferences masterObj, so callers must set it first.
		params.put("id", masterObj.optInt("id"));
		qtHttpClient.ajaxPost(3, CloubApi.roomGet, params, dataConstructor);
	}

	/**
	 * 提交观看方式：type 0 支付，1 激活码
	 */
	private void LoadCreateOrder(int id, int type, String content, String payPwd) {
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// Example: id 12, type 0, content "1" posts {sessionId, id:12, payType:"1"} with no
		// payPwd; type 1 sends content as code instead.
		if (type == 0) {// 支付类型
			params.put("payType", content);
			// Only payTypes "2", "3" and "4" carry the payPwd field.
			if (content.equals("2") || content.equals("3") || content.equals("4")) {
				params.put("payPwd", payPwd);
			}
		} else if (type == 1) {// 激活码
			params.put("code", content);
		}
		qtHttpClient.ajaxPost(1, CloubApi.roomPayWay, params, dataConstructor);
	}

	protected void ListData(JSONObject data) {
		// Page 1 replaces the list while later pages append, so a refresh never duplicates rows.
		if (pageNumber == 1) {
			listObject.clear();
		}
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null)
					listObject.add(obj);
			}
		} else {
			gridView.onLoadEnd();
		}
		// Compares the whole list, not the page, with the page size: page 1 returning 7 rows ends
		// loading, while 10 then 3 gives 13 and loading stops only when a later page comes back
		// empty.
		if (listObject.size() < 10) {
			gridView.onLoadEnd();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 微信支付
	 * 
	 * @param obj
	 */
	private void payWx(JSONObject obj) {
		// The server's data object supplies every PayReq field; the outcome comes back through the
		// Constant.PAY_ACTION broadcast to PayReceiver.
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
			showToast("正常调起支付");
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
			wxApi.sendReq(req);
		} else {

			showToast("返回错误");
		}
	}

	/**
	 * what value marking Alipay results posted to mHandler.
	 */
	private final int SDK_PAY_FLAG = 1001;

	/**
	 * Compared with the WeChat broadcast's data extra; only 0 counts as success.
	 */
	private static final int PAY_SUCCESS = 0;// 成功
	private static final int PAY_ERROR = -1;// 失败
	private static final int PAY_CANCEL = -2;// 取消

	/**
	 * alipay充值
	 * 
	 * @param obj
	 */
	private void payAlipay(JSONObject obj) {
		final String orderInfo = obj.optString("data");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands
				// its result map to mHandler.
				PayTask alipay = new PayTask(act);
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

	@SuppressWarnings("unused")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// Status "9000" counts as success and re-queries the room through LoadGet; any
				// other status only shows a failure toast.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					showToast("支付成功");
					LoadGet();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					showToast("支付失败");
				}
				break;
			}

			default:
				break;
			}
		}
	};
}
