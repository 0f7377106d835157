/*
 * Fetches a terms text from the dictionary endpoint into a WebView and lets the user continue to
 * the appointment form only after ticking the agreement box. initParms keeps the incoming extras,
 * initView binds the buttons and fires the single request, and its success callback feeds the
 * "data" string to the WebView. The start button forwards the same extras unchanged to
 * YYServiceApplyAct, while the order button opens MyOrderAct on its own.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YYServiceApplyTermsAct extends QTBaseActivity implements View.OnClickListener {
	private int type;
	private CheckBox cbAgree;
	private WebView webView;
	public static int project = 0,master = 1,project_master = 2;
	private String masterStr,serviceStr;
	/**
	 * The whole incoming bundle is kept so onClick can pass it on as is; it stays null when the
	 * activity was started without extras.
	 */
	private Bundle parms;
	@Override
	public int bindLayout() {
		
		return R.layout.a_yyservice_apply_terms;
	}

	@Override
	public void initParms(Bundle parms) {
		if(parms!=null){
			this.parms = parms;
			// Bundle.getInt yields 0 when "type" is absent, which matches the value of project.
			type = parms.getInt("type");
			masterStr = parms.getString("master");
			serviceStr = parms.getString("service");
		}
	}

	@Override
	public void initView() {
		setTitle("预约申请","",true);
		aq.id(R.id.btnStartApply).clicked(this);
		aq.id(R.id.btnMyOrder).clicked(this);
		cbAgree = aq.id(R.id.cbAgree).getCheckBox();
		webView = (WebView) aq.id(R.id.webView).getView();
		// The request is sent only after webView is bound, because the success callback writes
		// straight into it.
		HttpLoad();
	}
	private void HttpLoad(){
		Map<String, Object> params = new HashMap<String,Object>();
		// Uses ajaxId 0, the only id the success callback handles, with an empty parameter map;
		// the rules key is appended to the dictionary URL.
		qtHttpClient.ajaxPost(0, CloubApi.dictonaryGet+RulesType.yytk, params, dataConstructor);
	}
	private void showData(String data){
		loadHtml(getStr(data,""));
	}
	private void loadHtml(String webDetail) {
		WebViewUtil.loadHtml(webView, webDetail);
	}
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				// JSONObject.optString never returns null, so a response without "data" still
				// reaches the WebView as a string.
				String data1 = data.optString("data");
				showData(data1);
				break;
			default:
				break;
			}
		}
		@Override
		public void start(int ajaxId) {
			// start and end pair up to show and hide the loading indicator around the request,
			// whatever its outcome.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartApply:
			// Blocks navigation with a toast until the agreement box is checked.
			if(!cbAgree.isChecked()){
				showToast("请先同意以上条款");
				return;
			}
			// Forwards the original extras, which may be null if none were given.
			BaseStartActivity(YYServiceApplyAct.class,parms);
			break;
		case R.id.btnMyOrder:
			Bundle data = new Bundle();
			// MyOrderAct receives only type 1, not this screen's extras.
			data.putInt("type", 1);
			BaseStartActivity(MyOrderAct.class,data);
			break;
		default:
			break;
		}
	}

}
