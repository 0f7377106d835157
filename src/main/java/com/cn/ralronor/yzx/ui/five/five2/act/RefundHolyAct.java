/*
 * Shows the user's refund list page by page with pull-to-refresh and load-more. Load posts the
 * session id, pageNumber and a page size of 10 under ajax id 0, and ListData merges the reply into
 * listObject, the list the adapter shows. Refresh resets to page 1, load-more advances the page
 * before loading, and fail steps it back. Both end and fail stop the refresh spinner and the
 * load-more footer.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.HolyRefundListAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: RefundHolyAct
 */
public class RefundHolyAct extends QTBaseActivity {

	private LoadMoreListView listView;
	/**
	 * Built over listObject itself, so ListData changes that list in place and then only needs
	 * notifyDataSetChanged.
	 */
	private HolyRefundListAdapter adapter;
	private RefreshAndLoadMoreView loadMoreView;

	/** 当前分页 */
	private int pageNumber = 1;

	/** 已加载的分页数据 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	@Override
	public int bindLayout() {
		return R.layout.a_refund_holy;
	}

	/**
	 * 获取页面参数
	 */
	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("退款圣品", "", true);

		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
				.getView();

		initListView();
		iniRefresh();

		Load();
	}

	private void iniRefresh() {
		// Links the swipe container to the list so that both gestures can work together.
		loadMoreView.setLoadMoreListView(listView);
		// 刷新
		loadMoreView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clearing old rows is driven by the server's firstPage flag in ListData,
						// not by this reset.
						pageNumber = 1;
						Load();
					}
				});
		// 加载更多
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request; if it fails, fail steps it back, so page 2 failing
				// returns to 1 and the next load-more asks for 2 again.
				pageNumber++;
				Load();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void initListView() {
		// Created once; later calls only reattach the same adapter.
		if (adapter == null) {
			adapter = new HolyRefundListAdapter(act, listObject,
					R.layout.item_holy_order);
		}
		listView.setAdapter(adapter);
	}

	private void Load() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);

		qtHttpClient.ajaxPost(0, CloubApi.ogMyRefunds, params,
				dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				// The response code is not checked; any success reply goes to ListData.
				ListData(data);
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void end(int ajaxId) {
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Rolls back a failed load-more but never goes below page 1.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			showLogin();
		}
	};

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			// firstPage true discards the loaded rows before appending; a missing flag reads as
			// false and the rows are appended.
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage turns load-more off; otherwise it is turned back on for the next page.
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}

			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Null array entries are skipped, so the list holds only JSON objects.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			// Notifies even when no rows came back, so a cleared list also redraws.
			adapter.notifyDataSetChanged();
		}
	}
}
