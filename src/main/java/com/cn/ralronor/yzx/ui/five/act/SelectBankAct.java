/*
 * Shows the list of banks returned by the server for the current session and lets the user pick
 * one. `initView` sets up the list and immediately requests the data, and the response fills
 * `listObject` through `BankData`. Pressing Save asks the adapter for the selected index and
 * returns that bank's JSON as a string in the "data" extra with `RESULT_OK`.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.BankAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择银行
 * 
 *
 */
public class SelectBankAct extends QTBaseActivity implements View.OnClickListener {

	private ListView listView;
	private BankAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	@Override
	public int bindLayout() {
		return R.layout.a_selectbank;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("所属银行", "", true);
		listView = ((ListView) aq.id(R.id.listView).getView());
		aq.id(R.id.btnSave).clicked(this);
		initListView();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new BankAdapter(act, listObject, R.layout.item_bank);
		}
		listView.setAdapter(adapter);
		// The request is sent only after the adapter exists, since `BankData` notifies it.
		LoadData();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void LoadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Request id 0 routes the response to `BankData`; `fail` does nothing, so a failed load
		// leaves the list empty.
		qtHttpClient.ajaxPost(0, CloubApi.bankCardGetBank, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				BankData(data);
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

	protected void BankData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// A missing or empty array keeps the current contents rather than clearing them; only a
		// non-empty array replaces the list.
		if (ja == null || ja.length() == 0) {
		} else {
			listObject.clear();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					listObject.add(obj);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// -1 means nothing is selected. Otherwise the index points into `listObject`, the same
			// list the adapter was built with.
			int position = adapter.getSelectPosition();
			if (position == -1) {
				showToast("请先选择银行");
				return;
			} else {
				Intent intent = new Intent();
				// The caller receives the whole bank object as a string and must parse it.
				intent.putExtra("data", listObject.get(position).toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

}
