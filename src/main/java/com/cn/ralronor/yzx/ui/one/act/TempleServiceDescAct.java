/*
 * Shows the details of one temple service. initParms receives the service id and the temple record
 * string, and initLoad posts the id as request 0. showData then fills the name, effect, notes,
 * price, image and HTML introduction. The buy button checks login and a loaded record, then
 * forwards both the service record and the untouched temple string to BuyServiceAct.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务详解
 */
public class TempleServiceDescAct extends QTBaseActivity implements
		View.OnClickListener {
	WebView webView;
	private int id;
	private JSONObject obj;
	private ImageView ivImage;
	private String dataStr;

	@Override
	public int bindLayout() {
		return R.layout.a_temple_service_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// Bundle.getInt gives 0 when "id" is absent, so the request would be sent with id 0.
			id = parms.getInt("id");
			// Kept only as a string to forward on purchase; this screen never parses it.
			dataStr = parms.getString("data");
		}
	}

	@Override
	public void initView() {
		setTitle("服务详解", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		webView = (WebView) aq.id(R.id.webView).getView();
		aq.id(R.id.btnBuy).clicked(this);
		initLoad();
	}

	// 获取服务详情
	// id 服务id
	private void initLoad() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		qtHttpClient.ajaxPost(0, CloubApi.bpDetail, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				showData(data);
				break;

			default:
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

	protected void showData(JSONObject data) {
		// The record stays null if the reply lacks "data", and the buy button then does nothing.
		obj = data.optJSONObject("data");
		if (obj != null) {
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ obj.optString("image"), ivImage, R.drawable.e25);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
			aq.id(R.id.tvEffect).text(getStr(obj.optString("effect"), ""));
			aq.id(R.id.tvCareful).text(getStr(obj.optString("careful"), ""));
			// optDouble gives a double, so a price of 10 displays as "¥10.0"; a missing price
			// displays as "¥NaN".
			aq.id(R.id.tvPrice).text("¥" + obj.optDouble("price"));
			WebViewUtil.loadHtml(webView,
					getStr(obj.optString("introduce"), ""));
		}
	}

	@Override
	public void onClick(View v) {
		// Built on every click but filled and used only for btnBuy.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btnBuy:
			/**
			 * 是否登录
			 */
			if (isLogin(true, false) && obj != null) {
				data.putString("data", obj.toString());
				data.putString("temple", dataStr); // 佛堂信息
				BaseStartActivity(BuyServiceAct.class, data);
			}
			break;

		default:
			break;
		}
	}

}
