/*
 * Shows a pull-to-refresh, load-more list of JSON entries fetched by POST from the service-list
 * endpoint. onResume, a pull-down refresh and a scroll to the list's end each call LoadData, which
 * posts with request id 0. dataConstructor receives the reply and, for id 0, hands it to ListData,
 * which appends each array element to listObject and redraws the list. pageNumber is shared state:
 * refresh and onResume reset it to 1, and load-more increments it.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NumerologyServiceAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumerologyServiceAct extends QTBaseActivity {

	private NumerologyServiceAdapter adapter;
	/**
	 * Starts at 1; a load of page 1 clears the list before the request goes out.
	 */
	private int pageNumber = 1;
	private LoadMoreListView listView;
	/**
	 * This same list instance is given to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();// 列表数据
	private RefreshAndLoadMoreView loadMoreView;

	@Override
	public int bindLayout() {
		return R.layout.a_numerology_service;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("命理服务", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
				.getView();
		initListView();
	}

	private void initListView() {
		// The null check keeps one adapter if initListView runs again, so the adapter stays bound
		// to listObject.
		if (adapter == null)
			adapter = new NumerologyServiceAdapter(act, listObject,
					R.layout.item_numerology_service);
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);

		// 下拉重新刷新
		loadMoreView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 重新加载
						listObject.clear();
						pageNumber = 1;
						LoadData(pageNumber);

					}
				});
		listView
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					// 上拉加载更多
					@Override
					public void onLoadMore() {
						// 加载其他数据
						pageNumber = pageNumber + 1;
						LoadData(pageNumber);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when nothing is shown, so returning to a screen that already has rows keeps
		// them and the current page.
		if (listObject.size() == 0) {
			pageNumber = 1;
			LoadData(pageNumber);
		}
	}

	private void LoadData(int pageNumber) {
		// For page 1 the old rows are cleared and redrawn before the request, so a reload never
		// appends to stale rows.
		if (pageNumber == 1) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(0, CloubApi.serviceList, params,
				dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	protected void ListData(JSONObject data) {
		// Ends the load-more state first, so it also ends when the reply has no rows.
		listView.onLoadEnd();
		JSONArray ja = data.optJSONArray("data");

		// A missing or empty "data" array only redraws and adds nothing.
		if (ja == null || ja.length() < 1) {
			adapter.notifyDataSetChanged();
			return;
		}

		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				// Array elements that are not JSON objects are skipped.
				if (obj != null) {
					listObject.add(obj);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// Only request id 0, the id LoadData sends, is handled.
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// On failure both loading indicators stop, so another pull or scroll can start a new
			// request.
			loadMoreView.setRefreshing(false);
			listView.onLoadEnd();
		}

		@Override
		public void end(int ajaxId) {
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// 请先登录
			isLogin(true, true);
		}
	};

}
