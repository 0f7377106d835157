/*
 * Shows a temple's profile: request 0 fetches one record, and showData fills in the image, play
 * indicator, HTML introduction, address and a grid of services. The loaded record, obj, is shared
 * by both click handlers. The play area opens the video screen, and a grid item opens
 * TempleServiceDescAct with the service id and the whole record. Neither handler acts until the
 * response has set obj.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.TempleServiceAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * O2O佛堂
 */
public class TempleAct extends QTBaseActivity {

	private WebView webView;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private TempleServiceAdapter adapter;
	private WithScrollGridView gridView;
	private ImageView ivImage;
	/**
	 * Stays null until showData reads a "data" object, and both click handlers check it first.
	 */
	private JSONObject obj;

	@Override
	public int bindLayout() {
		return R.layout.a_temple;
	}

	@Override
	public void initView() {
		setTitle("O2O佛堂", "", true);
		gridView = (WithScrollGridView) aq.id(R.id.gridView).getView();
		webView = aq.id(R.id.webView).getWebView();
		gridView.setFocusable(false);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		aq.id(R.id.flPlay).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (obj != null) {
					Bundle data = new Bundle();
					String video = obj.optString("video");
					// With no video URL the click does nothing, which matches showData hiding
					// ivPlay in that case.
					if (!StringUtil.isEmpty(video)) { // 是否有播放地址
						data.putString("data", video);
						data.putString("title", "O2O佛堂介绍");
						BaseStartActivity(PlayVideoAct.class, data);
					}
				}
			}
		});
		initGridView();
		Load();
	}

	private void initGridView() {
		// The adapter is created only once and holds listObject itself, so appending to that list
		// and notifying is enough to refresh the grid.
		if (adapter == null) {
			adapter = new TempleServiceAdapter(act, listObject,
					R.layout.item_temple_service);
		}
		gridView.setAdapter(adapter);

		adapter.setViewClick(new TempleServiceAdapter.ViewClick() {

			@Override
			public void OnViewClick(View v, int position) {
				// The position indexes listObject, the same list the adapter displays.
				JSONObject sObj = listObject.get(position);
				if (sObj != null && obj != null) {
					Bundle data = new Bundle();
					data.putInt("id", sObj.optInt("id"));
					// The full temple record goes along as a string; TempleServiceDescAct passes
					// it on unchanged as "temple" when buying.
					data.putString("data", obj.toString());
					BaseStartActivity(TempleServiceDescAct.class, data);
				}
			}
		});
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

	@Override
	public void doBusiness(Context mContext) {
	}

	private void Load() {
		LoadGet();
	}

	// 获取佛堂信息
	private void LoadGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(0, CloubApi.buddhistGet, params, dataConstructor);
	}

	protected void showData(JSONObject data) {
		// If the reply has no "data" object, nothing is drawn and both click handlers stay
		// inactive.
		obj = data.optJSONObject("data");
		if (obj != null) {
			// The image URL is the server image prefix plus the relative path from the record; a53
			// placeholder drawable is shown if it cannot load.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ obj.optString("image"), ivImage, R.drawable.a39_5);
			String video = obj.optString("video");
			// Uses the same empty-string test as the play click handler, so the icon appears only
			// when a click would work.
			if (StringUtil.isEmpty(video)) {
				aq.id(R.id.ivPlay).gone();
			} else {
				aq.id(R.id.ivPlay).visible();
			}
			WebViewUtil.loadHtml(webView,
					getStr(obj.optString("introduce"), ""));
			aq.id(R.id.tvAddress).text(getStr(obj.optString("address"), ""));
			JSONArray ja = obj.optJSONArray("list");
			// Items are appended, not replaced, and null entries are skipped. Grid positions
			// therefore count only the non-null entries.
			if (ja != null && ja.length() != 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject lightObj = ja.optJSONObject(i);
					if (lightObj != null) {
						listObject.add(lightObj);
					}
				}
				// The grid is refreshed only when at least one item was read.
				adapter.notifyDataSetChanged();
			}
		}
	}

}
