/*
 * Shows a titled text page in a WebView, where both the title and the content depend on an integer
 * "type" read from the launch Bundle. initParms stores the type, and initView sets the matching
 * title and turns on JavaScript and single-column layout for the WebView. initView then posts one
 * request, with ajax id 1, whose key is chosen by the same type. On success the response's "data"
 * string is passed through getStr with an empty default and rendered as HTML. A loading indicator
 * is shown on start and hidden on end, and a failed request changes nothing on the page.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公告说明
 */
public class UseAct extends QTBaseActivity {
	private WebView webView;
	/**
	 * Defaults to 0 when no Bundle arrives; any value outside 0 to 2 leaves the title unset and
	 * sends no request.
	 */
	int type = 0;//0 使用 、1 身心灵  2 用户充值协议
	private String notice;

	@Override
	public int bindLayout() {
		return R.layout.a_use;
	}

	@Override
	public void initParms(Bundle parms) {
		if(parms != null){
			// Bundle.getInt returns 0 for a missing key, so a Bundle without "type" also falls
			// back to the usage notes.
			type = parms.getInt("type");
		}
	}
	
	@Override
	public void initView() {
		if(type == 0){
			setTitle("使用说明", "", true);
		} else if(type == 1){
			setTitle("身心灵说明", "", true);
		} else if(type == 2){
			setTitle("用户充值协议", "", true);
		}
		webView = (WebView) aq.id(R.id.webView).getView();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Must run after webView is assigned, because the success path writes into it.
		Load();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void Load() {
		LoadSYXZ();
	}

	private void LoadSYXZ() {
		Map<String, Object> params = new HashMap<String, Object>();
		if(type == 0){
			// Each branch appends a type-specific key to the same dictionary endpoint, and all use
			// ajax id 1 so the single success case handles every type.
			qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet+ RulesType.zhsyxz, params, dataConstructor);
		} else if(type == 1){
			qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet+ RulesType.sxl, params, dataConstructor);
		} else if(type == 2){
			qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet+ RulesType.yhczxy, params, dataConstructor);
		}
	}
	
	protected void SYXZData(JSONObject data) {
		// optString yields "" when "data" is absent, so such a response renders an empty page
		// instead of throwing.
		notice = data.optString("data");
		loadHtml(notice);
	}
	
	protected void loadHtml(String content) {
		WebViewUtil.loadHtml(webView, getStr(content, ""));
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 1:
				SYXZData(data);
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
		public void fail(int ajaxId, JSONObject data, String rspDesc) {

		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}
	};
}
