/*
 * Shows the detail screen for one service. initView wires the views, attaches the master list
 * adapter, then posts a detail request; its reply fills the image, texts, HTML body, play icon and
 * the list of masters. One shared callback sorts replies by request id: 0 is the detail load and 2
 * is a follow request. Row clicks, the play area, the booking button and the "more" link read
 * state left by earlier replies, so most of them first check that the service object has arrived.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ServiceDescMasterAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDescAct extends QTBaseActivity implements View.OnClickListener {

	private ImageView ivImage;
	WebView webView;
	private WithScrollListView listView;
	private ServiceDescMasterAdapter adapter;
	/**
	 * The adapter holds this same list. showData appends to it and then notifies, so it must be
	 * changed in place and never replaced.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private JSONObject mObj;
	/**
	 * Remembers the item a follow request was sent for, so the reply updates that item even if
	 * mObj has changed since.
	 */
	private JSONObject followObj;
	
	/**
	 * Detail object from the load reply; it stays null until showData finds a "data" object.
	 */
	private JSONObject service;
	
	private String id;
	private String masterStr;
	private String serviceStr;
	/**
	 * Read from the start bundle. A value of 1 sends the booking button to the object selection
	 * screen, and any other value sends it to the terms screen. It stays 0 when no bundle arrives.
	 */
	int type = 0;

	String title;
	
	@Override
	public int bindLayout() {
		return R.layout.a_service_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			id = parms.getString("id");
			masterStr = parms.getString("master");
			serviceStr = parms.getString("service");
			type = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		setThisTitle("服务详解");
		
		listView = (WithScrollListView) aq.id(R.id.listView).getView();
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		
		webView = (WebView) aq.id(R.id.webView).getView();
		
		aq.id(R.id.btnYYService).clicked(this);
		aq.id(R.id.tvMasterMore).clicked(this);
		aq.id(R.id.flPlay).clicked(this);
		listView.setFocusable(false);
		
		// The adapter must be attached before initLoad, because the load reply appends to
		// listObject and notifies this adapter.
		initListView();
		
		initLoad();
	}

	/**
	 * Keeps the title as well as showing it, because the play click passes the current title to
	 * the video screen.
	 */
	private void setThisTitle(String title) {
		this.title = title;
		this.setTitle(title, "", true);
	}
	
	private void initListView() {
		if (adapter == null) {
			adapter = new ServiceDescMasterAdapter(act, listObject, R.layout.item_service_desc_master);
		}
		listView.setAdapter(adapter);
		
		adapter.setViewClick(new ServiceDescMasterAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View v, int position) {
				// mObj holds the item that was clicked.
				mObj = listObject.get(position);
				if (isLogin(true, false)) {
					switch (v.getId()) {
					case R.id.llItem:
						Bundle data = new Bundle();
						data.putString("mUid", mObj.optString("userId"));
						data.putString("master", mObj.toString());
						// A service string from the start bundle takes precedence over the loaded
						// detail object.
						if (StringUtils.isEmpty(serviceStr)) {
							data.putString("service", service.toString());
						} else {
							data.putString("service", serviceStr);
						}
						
						BaseStartActivity(MasterDesc1Act.class, data);
						break;
					case R.id.llFollow:
						if (mObj != null) {
							followObj = mObj;
							LoadAddFans(mObj.optInt("userId"));
						}
						break;
					}
				}
			}
		});
	}
	
	private void initLoad() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Request id 0 sends the reply to showData in the shared callback.
		qtHttpClient.ajaxPost(0, CloubApi.serviceDetail, params, dataConstructor);
	}
	
	private void LoadAddFans(int mUid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("mUid", mUid);
		// Request id 2 sends the reply to the follow branch below.
		qtHttpClient.ajaxPost(2, CloubApi.masterAddFans, params,dataConstructor);
	}
	
	@Override
	public void doBusiness(Context mContext) {
		
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			String desc = data.optString("desc");

			switch (ajaxId) {
			case 0:
				showData(data);
				break;
			case 2:
				// the response text tells whether the master is now followed
				if (desc.equals("关注成功")) {
					try {
						followObj.put("isCare", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				} else {
					// Any reply other than the success text clears the follow mark. followObj is
					// the item whose follow request was sent.
					try {
						followObj.put("isCare", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// start and end wrap every request, showing and then hiding the loading indicator for
			// both ids.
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
		// When the reply has no "data" object, everything below is skipped and service stays null.
		service = data.optJSONObject("data");
		if (service != null) {
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+service.optString("detailImage"),
					ivImage, R.drawable.a39_5);
			aq.id(R.id.tvName).text(getStr(service.optString("name"), ""));
			aq.id(R.id.tvDetail).text(getStr(service.optString("details"), ""));
			aq.id(R.id.tvEffect).text(getStr(service.optString("effect"), ""));
			aq.id(R.id.tvCareful).text(getStr(service.optString("careful"), ""));
			WebViewUtil.loadHtml(webView, getStr(service.optString("allText"), "暂无简介"));
			
			String video = service.optString("video");
			// Icon visibility tracks whether a video path exists; onClick checks the same thing
			// again before starting playback.
			if(StringUtil.isEmpty(video)){
				aq.id(R.id.ivPlay).gone();
			}else{
				aq.id(R.id.ivPlay).visible();
			}
			
			String name = service.optString("name");
			if(!StringUtil.isEmpty(name)){
				// The service name replaces the default title only when it is non-empty.
				setThisTitle(name);
				
			}
			
			JSONArray ja = service.optJSONArray("list");
			// Null entries are skipped, so row positions match listObject indices, which the row
			// click relies on.
			if (ja != null && ja.length() >= 1) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject mObj = ja.optJSONObject(i);
					if (mObj != null) {
						listObject.add(mObj);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A new bundle is made for each click, and each branch fills only the keys its target
		// screen needs.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.flPlay:
			if(service!=null){
				String video = service.optString("video");
				if(!StringUtil.isEmpty(video)){
					data.putString("data", video);
					data.putString("title", title);
					BaseStartActivity(PlayVideoAct.class, data);
				}
			}
			break;
		case R.id.btnYYService:
			if (isLogin(true, false)) {
				if (StringUtils.isEmpty(serviceStr)) {
					if(service!=null){
						data.putString("service", service.toString());
					}
				} else {
					data.putString("service", serviceStr);
				}
				// With type 1, the service key is overwritten with the loaded detail and the id
				// string is parsed, for example "12" becomes 12. The next screen is started with
				// request code 100.
				if (type == 1) {
					if (service != null) {
						data.putInt("id", Integer.parseInt(id));
						data.putInt("type", 1);
						data.putString("service", service.toString());
						BaseStartActivity(YYObjectSelectListAct.class, data, 100);
					}
				} else {
					data.putInt("type", YYServiceApplyTermsAct.project);
					BaseStartActivity(YYServiceApplyTermsAct.class, data);
				}
			}
			break;
		case R.id.tvMasterMore:
			if(service!=null){
				// The id passed on comes from the start bundle, not from the reply.
				data.putString("serviceId", id);
				data.putInt("type", 1);
				BaseStartActivity(TeacherTeamAct.class, data);
			}
			break;
		}
	}

}
