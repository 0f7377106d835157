/*
 * Lists the services of one master, identified by mUid from the launch bundle, lets the user tap
 * one, and returns it as a JSON string under "data" when the title's confirm button is pressed.
 * The list loads once in initView through the shared HTTP client; dataConstructor shows and hides
 * a loading indicator around the request and hands the reply to ListData, which appends the items
 * of its "data" array to the list the adapter displays.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ProjectSelectAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择服务
 *
 */
public class YYProjectSelectListAct extends QTBaseActivity{

	private ListView listView;
	private int mUid;
	private ProjectSelectAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Last tapped entry, null until a tap; onRightClick will not return a result without it.
	 */
	private JSONObject obj;
	@Override
	public int bindLayout() {
		return R.layout.a_yy_project_selectlist;
	}

	@Override
	public void initParms(Bundle parms) {
		// Without a bundle the screen shows a toast and finishes; mUid stays 0.
		if(parms!=null){
			mUid = parms.getInt("mUid");
		}else{
			showToast("信息获取异常");
			finish();
		}
	}

	@Override
	public void initView() {
		setTitle("项目选择", "确定", true);
		listView = (ListView) aq.id(R.id.listView).getView();
		initListView();
		Load();
	}
	@Override
	public void onRightClick(View view) {
			if(obj==null){
				showToast("请先选择项目");
			}else{
				Intent intent=new Intent();
				intent.putExtra("data", obj.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
	}
	private void Load(){
		Map<String,Object>params=new HashMap<>();
		params.put("mUid", mUid);
		qtHttpClient.ajaxPost(0, CloubApi.masterServiceList, params, dataConstructor);
	}
	IDataConstructor dataConstructor=new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            switch (ajaxId) {
                case 0:
                    ListData(data);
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
	
	

	protected void ListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// A missing or empty array returns without notifying the adapter; items are only appended,
		// since the list loads once.
		if(ja==null||ja.length()<1) return;
		if(ja!=null&&ja.length()>0){
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if(obj!=null)
					listObject.add(obj);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initListView() {
		if(adapter==null){
			adapter= new ProjectSelectAdapter(act,listObject,R.layout.item_project_select);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves only when the tapped item is a non-null JSONObject.
				obj = (JSONObject) parent.getItemAtPosition(position);
				if(obj!=null){
					adapter.setSelectPosition(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
