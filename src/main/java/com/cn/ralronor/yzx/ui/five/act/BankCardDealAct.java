/*
 * Shows a service agreement page. initView turns JavaScript on in the WebView and fetches a
 * dictionary entry by a fixed key. The response's "data" string is then rendered as HTML in the
 * WebView, with a loading indicator shown from the start of the request to its end.
 */
package com.cn.ralronor.yzx.ui.five.act;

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

import org.json.JSONObject;

public class BankCardDealAct extends QTBaseActivity{

	WebView webView;
	
		IDataConstructor dataConstructor = new IDataConstructor() {
			
			@Override
			public void success(int ajaxId, JSONObject data,AjaxStatus status) {
				int code = data.optInt("code");
				String str = data.optString("data");
				showData(str);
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
			public void dataSuccess(int ajaxId, JSONObject data,AjaxStatus status) {
			}
		};

	
	@Override
	public int bindLayout() {
		return R.layout.a_webview;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("银联用户服务协议", "", true);
		webView = (WebView)aq.id(R.id.webView).getView();
		WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so scripts inside the returned HTML can run. SINGLE_COLUMN lays
        // content out to fit the view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        HttpLoad();
	}
 
	/**
	 * 网络请求
	 */
	private void HttpLoad(){
		// The key from RulesType is appended directly to the dictionary path to form the request
		// URL.
		qtHttpClient.ajaxGet(0,CloubApi.dictonaryGet+ RulesType.ylfwxy, dataConstructor);
	}
	
	/**
	 * webView 显示html
	 * @param content
	 */
	private void showData(String content){
		// content goes through getStr with "" as the second argument before being loaded.
		WebViewUtil.loadHtml(webView, getStr(content,""));
	}
	
	
	
	
	

	
}
