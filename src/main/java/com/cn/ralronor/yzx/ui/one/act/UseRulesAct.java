/*
 * Shows the usage rules page. It sends a GET to the dictionary endpoint with the rules key
 * appended, then renders the returned string as HTML in the WebView. A reply counts as success
 * only when its code is 1; otherwise its "desc" is shown as a toast, as is the description passed
 * to fail.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import org.json.JSONObject;

public class UseRulesAct extends QTBaseActivity {

	private WebView webView;

	@Override
	public int bindLayout() {
		return R.layout.a_webview;
	}

	@Override
	public void initView() {
		setTitle("使用细则", "", true);
		webView = (WebView) aq.id(R.id.webView).getView();
		WebSettings webSettings = webView.getSettings();
		// Enables JavaScript in the rendered HTML and lays the content out in a single column that
		// fits the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		HttpLoad();
	}

	private void HttpLoad() {
		// The rules key is appended directly to the endpoint path, so no request parameters are
		// needed.
		qtHttpClient.ajaxGet(0, CloubApi.dictonaryGet + RulesType.syxz,
				dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// A reply that parses can still report an error; only code 1 carries the HTML in
			// "data".
			if (data.optInt("code") == 1) {
				String str = data.optString("data");
				showData(str);
			} else {
				showToast(data.optString("desc"));
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			showToast(desc);
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();

		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};

	private void showData(String content) {
		WebViewUtil.loadHtml(webView, content);
	}

}
