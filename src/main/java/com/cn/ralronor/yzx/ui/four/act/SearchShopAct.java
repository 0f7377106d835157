/*
 * Shows a product search screen as swipeable tabs: a leading "all" tab plus one tab per category
 * returned by the server. initView sends request 0, and its success callback builds one
 * SearchShopFgm per category into the TitleViewPager, loads the pager, then opens the tab chosen
 * by the incoming "position" extra. The search button reads the typed keyword and passes it to the
 * fragment behind every title bar, not only the visible one.
 */
package com.cn.ralronor.yzx.ui.four.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.four.fgm.SearchShopFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.titleviewpager.TitlePageBar;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @说明： 搜索商品
 *
 */
public class SearchShopAct extends QTBaseActivity implements View.OnClickListener {
	private TitleViewPager mPager;
	/**
	 * Tab index to open once the tabs are built; stays 0, the "all" tab, when no extras arrive.
	 */
	private int position = 0;

	
	/**
	 * One callback object for this screen's requests; only ajax id 0, the category list, is
	 * handled on success, and a loading indicator covers each request from start to end.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				ShopTypeData(data);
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

	public int bindLayout() {
		return R.layout.a_search_shop;
	}

	public void initParms(Bundle parms) {
		if (parms != null){
			// Adds one because tab 0 is the "all" tab placed ahead of the server categories, so an
			// incoming position of 2 opens tab 3.
			position = parms.getInt("position") + 1;
		}
	}

	public void initView() {
		setTitle("商品列表", "", true);
		mPager = (TitleViewPager) aq.id(R.id.pager).getView();
		
		
		aq.id(R.id.ibSearch).clicked(this);
	
		
		Load();

	}
//-------------------------------------获取数据-----------------------------------------------
	private void Load(){
		LoadShopType();
		
	}

	/**
	 * 获取分类（用于显示）
	 */
	private void LoadShopType(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Ajax id 0 sends the response to ShopTypeData through dataConstructor's success switch;
		// no parameters are posted.
		qtHttpClient.ajaxPost(0, CloubApi.goodsLabel, params,
				dataConstructor);
	}
//--------------------------逻辑--------------------------------------	
	private void ShopTypeData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// With a missing or empty category array no tabs are created at all, not even "all".
		if (ja == null || ja.length() == 0){
			return;
		}
			
		JSONObject allItem = new JSONObject();
		if (allItem != null) {
			String title = "全部";
			// "-1" is the category id given to the all-categories page.
			SearchShopFgm shop = SearchShopFgm.newInstance("-1");
			mPager.put(title, shop);

		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				String title = obj.optString("name");
				// Concatenating with "" passes the id as a string; optString yields "" when "id"
				// is absent.
				SearchShopFgm shop = SearchShopFgm.newInstance(""
						+ obj.optString("id"));
				mPager.put(title, shop);
			}
		}
		
		// Every page is put before load is called, and selection comes after load so the index
		// refers to built pages.
		mPager.load();
		ViewPager vp = mPager.getViewPager();
		//viewPage定位
		mPager.setSelect(position);
		// The title bar and the ViewPager are set to the same index so highlight and page agree.
		vp.setCurrentItem(position);
	}
//-----------------------------onClick--------------------------
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ibSearch:
			Search();
			break;
		default:
			break;
		}
	}
	private List<TitlePageBar> mTitleBars = new ArrayList<TitlePageBar>();
	private void Search(){
		String keywork = getStr(R.id.etSearch);
		// Each bar's fragment is cast to SearchShopFgm, which holds because ShopTypeData only puts
		// SearchShopFgm pages.
		mTitleBars = mPager.getmTitleBars();
		for (int i = 0; i < mTitleBars.size(); i++) {
			TitlePageBar bar = mTitleBars.get(i);
			if (null != bar) {
				SearchShopFgm shop = (SearchShopFgm) bar.fragment;
				shop.setKeyword(keywork);
			}
		}
	}
}
