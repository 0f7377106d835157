/*
 * Lets the user pick a region in up to three levels (province, city, district) from `AreaUtils`,
 * one list at a time, in a single reused `ListView`. `addressType` records the level being shown,
 * and each tap stores the chosen "Name" under "sheng", "shi" or "qu" in `addressObj`. The tap then
 * loads the children of the item's "Id". When a level has no children, or a district is chosen,
 * the collected object is returned as a JSON string in the "data" extra with `RESULT_OK`.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SelectAddressAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.utils.AreaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择
 * 
 *
 */
public class SelectAddressAct extends QTBaseActivity {

	private ListView listView;
	private SelectAddressAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Accumulates the chosen names across taps. It is created in `initView`, before any tap can
	 * write to it.
	 */
	private JSONObject addressObj;
	/**
	 * Which level the list currently shows; each tap moves it forward one level.
	 */
	private AddressType addressType = AddressType.sheng;

	@Override
	public int bindLayout() {
		return R.layout.a_select_address;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("地区选择", "", true);
		listView = (ListView) aq.id(R.id.listView).getView();
		addressObj = new JSONObject();
		initListView();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new SelectAddressAdapter(act, listObject, R.layout.item_select_address);
		}
		listView.setAdapter(adapter);
		// The province list is shown first, matching the initial `sheng` level.
		updateList(AreaUtils.getInstance().provinces);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				List<JSONObject> objs = new ArrayList<JSONObject>();
				String shi = "";
				String qu = "";
				String sheng = "";
				switch (addressType) {
				case sheng:
					sheng = obj.optString("Name");
					try {
						addressObj.put("sheng", sheng);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// If a province has no cities, the result holds only "sheng"; for example,
					// tapping such a province returns {"sheng":"<name>"}.
					objs = AreaUtils.getInstance().getCitys(obj.optString("Id"));
					if (objs.size() == 0) {// 直辖市
						addressType = AddressType.sheng;
						setToResult();
						return;
					}
					updateList(objs);
					addressType = AddressType.shi;
					break;

				case shi:
					shi = obj.optString("Name");
					objs = AreaUtils.getInstance().getAreas(obj.optString("Id"));
					try {
						addressObj.put("shi", shi);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// A city without districts ends the selection with "sheng" and "shi" only.
					if (objs.size() == 0) {// 无下级区县
						addressType = AddressType.sheng;
						setToResult();
						return;
					}
					updateList(objs);
					addressType = AddressType.qu;
					break;

				case qu:
					qu = obj.optString("Name");
					try {
						addressObj.put("qu", qu);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The district level always ends the selection, and the result then has all
					// three keys.
					setToResult();
					break;
				}
			}
		});
	}

	private void setToResult() {
		Intent intent = new Intent();
		// Returned as a string, so the caller must parse it back into JSON.
		intent.putExtra("data", addressObj.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void updateList(List<JSONObject> list) {
		// The contents are replaced in place, so the field keeps the same list object that was
		// handed to the adapter.
		listObject.clear();
		listObject.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
