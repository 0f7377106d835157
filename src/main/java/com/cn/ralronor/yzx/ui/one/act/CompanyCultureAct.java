/*
 * Shows the company culture page from one GET request. showData stores the reply's data object in
 * obj, loads its image, fills the text views, renders introduce as HTML and shows the play icon
 * only when a video URL exists. A tap on flPlay reads obj to open PlayVideoAct.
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
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import org.json.JSONObject;

public class CompanyCultureAct extends QTBaseActivity implements View.OnClickListener {

	private ImageView ivImage;
	WebView webView;
	/**
	 * Null until the culture request succeeds; onClick depends on it, so taps made before then do
	 * nothing.
	 */
	JSONObject obj;

	@Override
	public int bindLayout() {
		return R.layout.a_companyculture;
	}

	@Override
	public void initView() {
		setTitle("企业文化", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();

		webView = (WebView) aq.id(R.id.webView).getView();

		aq.id(R.id.flPlay).clicked(this);
		HttpLoad();
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.flPlay:
			// Opens the player only after data has loaded and the video value is non-empty,
			// passing the URL under "data" and a fixed title under "title".
			if (obj != null) {
				String video = obj.optString("video");
				if (!StringUtil.isEmpty(video)) {
					data.putString("data", video);
					data.putString("title", "企业文化介绍");
					BaseStartActivity(PlayVideoAct.class, data);
				}
			}
			break;
		default:
			break;
		}
	}

	private void HttpLoad() {
		// Ajax id 0 is the only case success handles, and it goes to showData.
		qtHttpClient.ajaxGet(0, CloubApi.cultureGet, dataConstructor);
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
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}
	};

	private void showData(JSONObject data) {
		obj = data.optJSONObject("data");
		if (obj != null) {
			// The image path from the reply is appended to SERVLET_URL_IMAGE, and a39_4 is passed
			// as the fallback drawable.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_4);
			aq.id(R.id.tvContent).text(getStr(obj.optString("content"), ""));
			aq.id(R.id.tvIntroduce).text(getStr(obj.optString("introduce"), ""));

			// "introduce" is kept in the hidden tvIntroduce and shown as rendered HTML.
			WebViewUtil.loadHtml(webView, getStr(obj.optString("introduce"), ""));
			aq.id(R.id.tvAddress).text(getStr(obj.optString("address"), ""));
			String video = obj.optString("video");
			// The play icon's visibility follows the same emptiness test that onClick uses before
			// starting the video.
			if (StringUtil.isEmpty(video)) {
				aq.id(R.id.ivPlay).gone();
			} else {
				aq.id(R.id.ivPlay).visible();
			}
		}
	}
}
