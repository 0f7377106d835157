/*
 * Shows the details of one order, which arrives as a JSON string under "data", and offers actions
 * chosen by the order's "state" and "type". initParms parses that string into obj. initView wires
 * the clicks and calls showData, which fills in the text fields and sets up btn1 and btn2.
 * Cancelling goes through a confirmation dialog to a POST with request id 1. On success the
 * server's desc is shown, and the screen closes when code is 1. Paying opens the payment screen
 * and finishes this one.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceResultAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayServiceAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LightOrderDescAct extends QTBaseActivity implements
		View.OnClickListener {
	private JSONObject operationObj;
	private JSONObject obj;

	private ImageView ivImage;

	/**
	 * success acts only on request 1, the cancel call. start shows the loading indicator for every
	 * id except 0, while end hides it for all. dataSuccess calls isLogin(true, true).
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 1:
				showToast(desc);
				if (code == 1) {
					finish();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			switch (ajaxId) {
			case 0:

				break;

			default:
				showLoading();
				break;
			}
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

	@Override
	public int bindLayout() {
		return R.layout.a_light_order_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			if (!StringUtils.isEmpty(str)) {
				try {
					// On a parse error the trace is printed and obj is left unassigned. The same
					// happens when the bundle is null or the string is empty.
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
		aq.id(R.id.btnPay).clicked(this);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();

		aq.id(R.id.llService).clicked(this);

		showData();

	}

	/**
	 * The birth hour maps to Constant.hours as (birthHour - 1) % 12: 1 gives index 0, 12 gives 11,
	 * and 13 wraps back to 0. 0 (or absent) is read as 1, as elsewhere in the app.
	 */
	private void showData() {
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
				+ obj.optString("blImage"), ivImage, R.drawable.a39);
		aq.id(R.id.tvName).text(getStr(obj.optString("blName"), "")
				+ (obj.optInt("sex") == 0 ? "(善男)" : "(信女)"));
		aq.id(R.id.tvBirthday)
				.text((obj.optInt("birthType") == 0 ? "阳历" : "阴历")
						+ getStr(obj.optString("birthDate"), "")
						+ Constant.hours[(Math.max(1, obj.optInt("birthHour")) - 1) % 12]);

		// For example, "852" becomes "+852", while a value StringUtil.isEmpty treats as empty
		// falls back to "+86".
		String areaCode = obj.optString("areaCode");
		if (StringUtil.isEmpty(areaCode)) {
			areaCode = "+86";
		} else {
			areaCode = "+" + areaCode;
		}
		aq.id(R.id.tvMobile).text(areaCode + " "
				+ getStr(obj.optString("mobile"), ""));
		aq.id(R.id.tvService).text(getStr(obj.optString("bpName"),
				""));
		aq.id(R.id.tvTempleName).text(getStr(
				obj.optString("buddhistName"), ""));
		aq.id(R.id.tvTempleAddress).text(getStr(
				obj.optString("buddhistAddress"), ""));
		aq.id(R.id.tvCreateTime).text(getStr(
				obj.optString("createTime"), ""));
		aq.id(R.id.tvOrderNo).text(getStr(obj.optString("orderNo"),
				""));

		// Read once into a final local so the click listeners below can capture it.
		final int type = obj.optInt("type");// 类型

		// For states 0, 1 and 3, the buttons offer cancel and pay. State 2 offers live playback or
		// results and hides btn1. State 4 keeps the layout's own buttons. State 5 offers results.
		// States 6, 7, 8 and any other value hide the whole button row.
		switch (obj.optInt("state")) {
		case 0:
		case 1:
		case 3:
			aq.id(R.id.btn1).text("取消订单")
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showNotice("是否确认取消订单?", obj, type);
						}
					});

			aq.id(R.id.btn2).text("付款").clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toPay(obj);
				}
			});
			break;
		case 2:
			// Type 4 orders open the live playback screen, passing the whole order JSON.
			if (type == 4) {
				aq.id(R.id.btn2).text("前往直播").background(R.drawable.a33)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Bundle data = new Bundle();
								data.putString("data", obj.toString());
								BaseStartActivity(LivePlayServiceAct.class,
										data);
							}
						});
			} else {
				aq.id(R.id.btn2).text("查看结果").background(R.drawable.a33)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Bundle data = new Bundle();
								data.putString("data", obj.toString());
								BaseStartActivity(ServiceResultAct.class, data);
							}
						});
			}
			aq.id(R.id.btn1).gone();
			break;
		case 4:

			break;
		case 5:
			if (type == 4) {
				aq.id(R.id.btn1).gone();
				aq.id(R.id.btn2).text("查看结果").background(R.drawable.a33)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						});
			} else {
				// Unlike the state 2 path, this one also passes "type" 1 to ServiceResultAct.
				aq.id(R.id.btn2).text("查看结果").background(R.drawable.a33)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (obj.optInt("state") == 2) {
									showToast("服务结果待上传");
								} else {

									Bundle data = new Bundle();
									data.putString("data", obj.toString());
									data.putInt("type", 1);
									BaseStartActivity(ServiceResultAct.class,
											data);
								}
							}
						});
				aq.id(R.id.btn1).gone();
			}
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

	/** 付款 */
	private void toPay(JSONObject obj) {
		Bundle data = new Bundle();
		// The price comes from the order's "count" field and the order id from "orderNo", with a
		// fixed type 7. finish removes this screen, so going back from payment skips it.
		data.putDouble("price", obj.optDouble("count"));
		data.putString("orderId", obj.optString("orderNo"));
		data.putInt("type", 7);

		BaseStartActivity(PayGoodsAct.class, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only llService is handled, opening ServiceAct. Any other id does nothing.
		switch (v.getId()) {

		case R.id.llService:
			BaseStartActivity(ServiceAct.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 提醒对话框
	 */
	public void showNotice(String notice, JSONObject obj, int type) {
		// Kept in a field as well as being passed to CancelOrder. Only the dialog's btnSubmit
		// triggers the cancel, and other buttons do nothing here.
		operationObj = obj;
		TipTitleView tipView = new TipTitleView();
		tipView.setData(notice, "提示");
		tipView.show(act);
		tipView.setListener(new TipTitleView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					CancelOrder(obj);
					break;

				default:
					break;
				}
			}
		});
	}

	/** 取消订单 */
	private void CancelOrder(JSONObject obj) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The session comes from the UserData singleton. The cancel uses the numeric "id" field,
		// whereas payment uses "orderNo".
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderId", obj.optInt("id"));

		// Request id 1, so dataConstructor.success shows the reply's desc and closes this screen
		// when code is 1.
		qtHttpClient.ajaxPost(1, CloubApi.osCancel, params, dataConstructor);
	}

}
