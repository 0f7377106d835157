/*
 * Shows the outcome of a service order. The order JSON comes in as the "data" string extra, and
 * its "id" is posted to `osResult`. A response with code 1 is rendered in one of two layouts
 * chosen by the returned "type"; any other code shows a toast and closes the screen. Type 0 fills
 * the hall section (`llFT`); any other type fills the master section (`llDS`) and lists the
 * returned goods in the `ListView`.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.RecommendShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务结果
 * 
 *
 */
public class ServiceResultAct extends QTBaseActivity {

	/**
	 * Order parsed from the extras. It stays null if there are no extras or the string is not
	 * valid JSON, and `initView` then skips the request.
	 */
	private JSONObject obj;

	private ImageView ivImage;
	private RecommendShopAdapter adapter;
	private ListView listView;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	@Override
	public int bindLayout() {
		return R.layout.a_service_result;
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
			} else {
				// An empty extra closes the screen at once; the `return` only leaves this method.
				showToast("订单信息错误");
				finish();
				return;
			}
		}
	}

	@Override
	public void initView() {
		setTitle("结果详情", "", true);
		ivImage = ((ImageView) aq.id(R.id.ivImage).getView());
		listView = ((ListView) aq.id(R.id.listView).getView());
		// The adapter is attached before the null check, so the list is ready even when no request
		// is sent.
		initListView();
		if (obj == null) {
			return;
		}
		Load();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new RecommendShopAdapter(act, listObject, R.layout.item_inthe_1);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void Load() {
		LoadGet();
	}

	private void LoadGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Sent as a string; a missing "id" is sent as "".
		params.put("orderId", obj.optString("id"));
		qtHttpClient.ajaxPost(0, CloubApi.osResult, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				if (code == 1) {
					showData(data);
				} else {
					// Any code other than 1 closes the screen after the toast.
					showToast("结果尚未编辑，请耐心等待");
					finish();
				}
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
		JSONObject reObj = data.optJSONObject("data");
		if (reObj != null) {
			// 0 selects the hall layout; every other value, including a missing "type", selects
			// the master layout.
			int type = reObj.optInt("type");
			if(type==0){
				aq.id(R.id.llFT).visible();
				aq.id(R.id.llDS).gone();
				// The image URL is the server image prefix plus the relative path from the
				// response, with a local placeholder drawable.
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + reObj.optString("serveImg"), ivImage, R.drawable.a39_5);
				aq.id(R.id.tvTitle).text(getStr(reObj.optString("serveResult"), ""));//标题-结果详情
				aq.id(R.id.tvProject).text(getStr(reObj.optString("serveName"), ""));//发布规划项目
				aq.id(R.id.tvHall).text(getStr(reObj.optString("buddhistName"), ""));//启用佛堂
				aq.id(R.id.tvAddress).text(getStr(reObj.optString("buddhistAddress"), ""));//佛堂所在地
			}else{//大师
				aq.id(R.id.llFT).gone();
				aq.id(R.id.llDS).visible();
				// The master layout uses "detailImg" instead of "serveImg" for the same image
				// view.
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + reObj.optString("detailImg"), ivImage, R.drawable.a39_5);
				aq.id(R.id.tvTitle).text(getStr(reObj.optString("serveResult"), ""));//发布详情
				JSONArray goodsList = reObj.optJSONArray("goodsList");
				if (goodsList == null || goodsList.length() == 0) {
				} else {
					for (int i = 0; i < goodsList.length(); i++) {
						// This local shadows the order field `obj` only inside the loop.
						JSONObject obj = goodsList.optJSONObject(i);
						if (obj != null) {
							// Items are appended without clearing; this screen sends only one
							// request, so the list is filled once.
							listObject.add(obj);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
