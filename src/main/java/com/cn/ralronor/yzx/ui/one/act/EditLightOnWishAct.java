/*
 * Runs the screen for lighting a lamp and making a wish: it loads the period options and, if no
 * lamp id was passed in, a default lamp's details. It then checks the entered name, wish and
 * chosen period, shows a confirmation dialog with the price, asks for the pay password, and posts
 * the purchase. All requests go through qtHttpClient with ajax ids 0 (periods), 1 (purchase) and 2
 * (default lamp), and dataConstructor routes each response by that id. listObject, adapter and
 * params are shared across these steps, and a period can only be chosen after the period dialog
 * has been opened once.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnLimitAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**点灯许愿*/
public class EditLightOnWishAct extends QTBaseActivity implements View.OnClickListener {
	private ImageView ivCancal, ivImage;
	private TextView tvLp, tvDay, tvPrice, tvPriceType;
	private ListView listView;
	private RadioButton rbOpen;
	private Button btnSubmit1, btnPay;
	private View limitView, viewTop, confirmWishView;
	private MyDialog.Builder builder;
	/**
	 * Built in LoadLightOn and completed with payPwd in save, so save depends on a confirmation
	 * having built it first.
	 */
	private Map<String, Object> params;
	private LightOnLimitAdapter adapter;
	/**
	 * Holds the period entry selected when the wish was last submitted.
	 */
	private JSONObject obj;
	private String lampId, imageUrl;

	@Override
	public int bindLayout() {
		return R.layout.a_edit_lighton_wish;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// A missing or empty lampId makes LoadBP fetch a default lamp, whose id then replaces
			// this value.
			lampId = parms.getString("lampId");
			imageUrl = parms.getString("image");
		}
	}

	@Override
	public void initView() {
		setTitle("点灯许愿", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		tvLp = (TextView) aq.id(R.id.tvLp).getView();
		rbOpen = (RadioButton) aq.id(R.id.rbOpen).getView();
		viewTop = aq.id(R.id.viewTop).getView();

		aq.id(R.id.llLightOnLimit).clicked(this);
		aq.id(R.id.btnLightOn).clicked(this);
		Load();
		showData();
	}
	// 显示传入的灯图片
	private void showData() {
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + imageUrl, ivImage, R.drawable.a39);
	}

	private void Load() {
		LoadLampPayType();
		LoadBP();
	}
	// 获取点灯期限 数据list
	private void LoadLampPayType() {
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(0, CloubApi.lampPayType, params, dataConstructor);
	}
	// 未传入灯时获取默认灯的详细数据
	private void LoadBP() {
		// Requests the lamp with id 1, and its response arrives under ajax id 2 in bpData.
		if (StringUtils.isEmpty(lampId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", 1);
			qtHttpClient.ajaxPost(2, CloubApi.bpDetail, params, dataConstructor);
		}
	}
	/**
	 * 灯 详细数据回调
	 * @param data
	 */
	protected void bpData(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if (obj != null) {
			lampId = obj.optString("id");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
			// Writes to tvPrice in the main layout; for example, a price of 12 is shown as "12.0"
			// because optDouble returns a double.
			aq.id(R.id.tvPrice).text("" + obj.optDouble("price"));
		}
	}

	/*** 点灯期限 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	/**
	 * Appends every array element, including nulls from optJSONObject, to listObject. The adapter
	 * shares this list, so its selected position indexes directly into it.
	 */
	protected void LightOnLimitData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				listObject.add(obj);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLightOnLimit:
			showLightOnLimit();
			break;
		case R.id.btnLightOn:
			LoadLightOn();
			break;
		default:
			break;
		}
	}

	private void LoadLightOn() {
		String name = getStr(R.id.etName), wish = getStr(R.id.etWish);
		// io is 0 when rbOpen is checked and 1 otherwise; lp stays 0 if the selected entry is
		// null.
		int io = rbOpen.isChecked() ? 0 : 1, lp = 0;
		if (StringUtils.isEmpty(name)) {
			 ToastTool.showViewMsg(act, R.layout.view_toast_tip, R.id.tvText, "为谁点灯很重要\n缘主不能为空哦");
		} else if (StringUtils.isEmpty(wish)) {
			ToastTool.showViewMsg(act, R.layout.view_toast_tip, R.id.tvText, "写下您的心愿\n让神明为您祈福");
		} else {
			// The adapter exists only after the period dialog has been opened, so without it the
			// user gets the same "not chosen" tip.
			if (adapter != null) {
				int position = adapter.getSelectPosition();
				if (position == -1) {
					ToastTool.showViewMsg(act, R.layout.view_toast_tip, R.id.tvText, "点灯期限您还没选择呢");
				} else {
					obj = listObject.get(position);
					if (obj != null) {
						lp = obj.optInt("id");
					}
					params = new HashMap<String, Object>();
					params.put("sessionId", UserData.getInstance().getSessionId());
					params.put("lampId", lampId);
					params.put("wish", wish);
					params.put("name", name);
					params.put("io", io);
					params.put("lp", lp);
					showConfirmWish(params, obj);
				}
			} else {
				ToastTool.showViewMsg(act, R.layout.view_toast_tip, R.id.tvText, "点灯期限您还没选择呢");
			}
		}
	}

	private void save(String pwd) {
		if (StringUtil.isEmpty(pwd)) {
			showToast("支付密码异常");
		} else {
			// Adds the password to the params map built in LoadLightOn and sends it as ajax id 1.
			params.put("payPwd", pwd);
			qtHttpClient.ajaxPost(1, CloubApi.lampBuy, params, dataConstructor);
		}
	}

	private void showConfirmWish(Map<String, Object> params, JSONObject obj) {
		builder = new MyDialog.Builder(act, R.layout.d_confirm_wish);
		builder.create().show();
		confirmWishView = builder.dialogView();
		tvDay = (TextView) confirmWishView.findViewById(R.id.tvDay);
		tvPrice = (TextView) confirmWishView.findViewById(R.id.tvPrice);
		tvPriceType = (TextView) confirmWishView.findViewById(R.id.tvPriceType);
		btnPay = (Button) confirmWishView.findViewById(R.id.btnPay);
		// The day count comes from the obj passed in, while the price below is read again from the
		// adapter's current selection.
		tvDay.setText(obj.optInt("day") + "天");
		String priceTypeStr = "缘分";
		if (adapter != null) {
			int position = adapter.getSelectPosition();
			if (position == -1) {
				showToast("请选择点灯期限");
			} else {
				JSONObject obj1 = listObject.get(position);
				int priceType = obj1.optInt("priceType");
				// Any priceType other than 0 or 1 keeps the default label 缘分.
				if (priceType == 0) {
					priceTypeStr = "缘分";
				} else if (priceType == 1) {
					priceTypeStr = "青龙币";
				}
				double price = obj1.optDouble("price");
				tvPriceType.setText("扣除金额");
				// For example, price 10 with priceType 1 is shown as "10.0个青龙币", and only a price
				// of exactly 0 is shown as 免费.
				if (price == 0)
					tvPrice.setText("免费");
				else
					tvPrice.setText(price + "个" + priceTypeStr);
				// Pay closes the confirmation dialog first and then opens the password popup
				// anchored at viewTop.
				btnPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss1();
						showPayPwd();
					}
				});
				ivCancal = (ImageView) confirmWishView.findViewById(R.id.ivCancel);
				ivCancal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss1();
					}
				});
			}
		} else {
			showToast("请选择点灯期限");
		}
	}

	PayPwdPopupWindow payPwd;

	private void showPayPwd() {
		// When the user has no pay password set, showTip is called with type 3 and no popup opens.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {

				@Override
				public void onResult(String pwd) {
					save(pwd);
				}

				@Override
				public void onSelectListener(View v, int state) {
				}
			});
		}
	}

	private void showLightOnLimit() {
		// Replaces the shared builder field, so dismiss1 in the listeners below closes this newest
		// dialog.
		builder = new MyDialog.Builder(act, R.layout.d_select_limit);
		builder.create().show();
		limitView = builder.dialogView();
		listView = (ListView) limitView.findViewById(R.id.listView);
		ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
		btnSubmit1 = (Button) limitView.findViewById(R.id.btnSubmit);
		initListView();
		ivCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		btnSubmit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initListView has already set adapter before this listener can run.
				int position = adapter.getSelectPosition();
				if (position == -1) {
					showToast("请先选择点灯期限");
				} else {
					builder.dismiss1();
					JSONObject obj = listObject.get(position);
					if (obj != null) {
						// Only shows the chosen period's name; the selection itself stays in the
						// adapter and is read again on submit.
						tvLp.setText(obj.optString("name"));
					}
				}
			}
		});
	}

	private void initListView() {
		// The adapter is created once and then reused, so the selection survives when the dialog
		// is reopened.
		if (adapter == null) {
			adapter = new LightOnLimitAdapter(act, listObject, R.layout.item_lighton_limit);
		}
		listView.setAdapter(adapter);
	}
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// For the purchase (id 1), code 1 opens MyWishAct and closes this screen. Code 5 calls
			// showTip with type 3, code 4 with type -1, and code 2 calls isLogin.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				LightOnLimitData(data);
				break;
			case 1:
				showToast(desc);
				if (code == 1) {
					BaseStartActivity(MyWishAct.class);
					finish();
				} else if (code == 5) {
					showTip(desc, 3);
				} else if (code == 4) {
					showTip(desc, -1);
				} else if (code == 2) {
					isLogin(true, true);
				}
				break;
			case 2:
				bpData(data);
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// Each request shows the loading indicator at start, and end hides it.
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
			 isLogin(true, true);
		}
	};
}
