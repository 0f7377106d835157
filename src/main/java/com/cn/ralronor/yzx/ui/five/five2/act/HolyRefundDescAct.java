/*
 * Shows the details of one refund request. initParms reads the order-goods id, and initView posts
 * it with the session id to the refund-detail endpoint under ajax id 0. While the request runs, a
 * loading view is shown. A response with code 1 fills the request fields and, depending on the
 * refund state, the seller's result block.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.os.Bundle;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HolyRefundDescAct extends QTBaseActivity {

	/**
	 * Order-goods id from the page parameters; stays 0 when no bundle is passed.
	 */
	int id;

	@Override
	public int bindLayout() {
		return R.layout.a_holy_refund_desc;
	}

	/**
	 * 获取页面参数
	 */
	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			id = parms.getInt("id");
		}
	}

	@Override
	public void initView() {
		setTitle("退款详情", "", true);

		Load();
	}

	private void Load() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderGoodsId", id);

		// Ajax id 0 is the key that the callbacks' switch uses to route this response.
		qtHttpClient.ajaxPost(0, CloubApi.ogDetailRefund, params,
				dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				// Only code 1 renders; any other code leaves the layout untouched and shows no
				// message.
				if (code == 1) {
					ShowData(data);
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);

		}
	};

	private void ShowData(JSONObject data) {
		// A null response or a missing "data" object shows a toast and closes the screen instead
		// of leaving empty fields.
		if (data == null) {
			showToast("退款详情信息异常");
			finish();
		} else {
			JSONObject obj = data.optJSONObject("data");
			if (obj == null) {
				showToast("退款详情信息异常");
				finish();
			} else {
				aq.id(R.id.tvApplyRefundTime).text(getStr(
						obj.optString("requestTime"), ""));
				aq.id(R.id.tvApplyReason).text(getStr(
						obj.optString("requestReson"), ""));
				// State 1 hides the result block, 2 and 3 show it with the tip, and 4 shows it
				// without the tip. optInt yields 0 for a missing key, which like any other
				// unlisted state falls to default and leaves visibility as laid out.
				int state = obj.optInt("state");
				switch (state) {
				case 1:
					aq.id(R.id.llRefund).gone();
					break;
				case 2:
					aq.id(R.id.llRefund).visible();

					aq.id(R.id.tvResult).text("卖家已同意退款");
					aq.id(R.id.tvRefundTip).visible();
					// All three outcomes fill the time and reason from the same refuseTime and
					// refuseReson keys; only the result text and tip differ.
					aq.id(R.id.tvRefundTime).text(getStr(
							obj.optString("refuseTime"), ""));
					aq.id(R.id.tvRefundReason).text(getStr(
							obj.optString("refuseReson"), ""));
					break;
				case 3:
					aq.id(R.id.llRefund).visible();

					aq.id(R.id.tvResult).text("已退款");
					aq.id(R.id.tvRefundTip).visible();
					aq.id(R.id.tvRefundTime).text(getStr(
							obj.optString("refuseTime"), ""));
					aq.id(R.id.tvRefundReason).text(getStr(
							obj.optString("refuseReson"), ""));
					break;
				case 4:
					aq.id(R.id.llRefund).visible();

					aq.id(R.id.tvResult).text("卖家拒绝退款");
					aq.id(R.id.tvRefundTip).gone();
					aq.id(R.id.tvRefundTime).text(getStr(
							obj.optString("refuseTime"), ""));
					aq.id(R.id.tvRefundReason).text(getStr(
							obj.optString("refuseReson"), ""));
					break;
				default:
					break;
				}
			}
		}
	}
}
