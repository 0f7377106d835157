/*
 * Shows the detail of one entry passed in as JSON under the "data" key of the start bundle.
 * initParms parses that JSON, and initView sets up the title and button and then posts the entry's
 * id to the detail endpoint. The response fills the image, name and brief text. The button
 * forwards the same JSON to MyWishBuddhismAct, and a RESULT_OK from that screen is handed back to
 * this screen's caller before it closes.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参佛 的使用描写
 */

public class BuddhismDescAct extends QTBaseActivity implements View.OnClickListener {
	private ImageView ivImage;
	/**
	 * Entry parsed from the start bundle; it stays null when "data" is missing or not valid JSON,
	 * and then no request is sent and the button does nothing.
	 */
	private JSONObject obj;
	private JSONObject descObj;
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			// Only ajax id 0, the detail request from LoadGet, is handled, and it is handled
			// whatever the response's code value.
			switch (ajaxId) {
			case 0:
				GetData(data);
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
	public int bindLayout() {
		return R.layout.a_buddhism_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			if (!StringUtils.isEmpty(str)) {
				try {
					obj = new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("大仙简介", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		aq.id(R.id.btnTo).clicked(this);
		Load();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void Load() {
		if (obj != null) {
			LoadGet();
		}
	}

	private void LoadGet() {
		Map<String, Object> params = new HashMap<>();
		// optInt yields 0 when the entry has no "id", so the request is still sent, with id 0.
		params.put("id", obj.optInt("id"));
		qtHttpClient.ajaxPost(0, CloubApi.immortalGet, params, dataConstructor);
	}

	protected void GetData(JSONObject data) {
		// A response without a "data" object leaves the image and texts at their layout defaults.
		descObj = data.optJSONObject("data");
		if (descObj != null) {
			ImageHelper.load(act,
					CloubApi.SERVLET_URL_IMAGE + descObj.optString("image"),
					ivImage, R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(descObj.optString("name"), ""));
			aq.id(R.id.tvDetails).text(getStr(descObj.optString("brief"), ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTo:
			// Both the isLogin check and a parsed entry are required before anything is launched.
			if (isLogin(true, false) && obj != null) {
				Bundle data = new Bundle();
				data.putString("data",obj.toString());
				// Request code 100 ties this launch to the matching case in onActivityResult.
				BaseStartActivity(MyWishBuddhismAct.class,data,100);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// Passes the success on to the screen that opened this one; any other result code
				// leaves this screen open.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
