/*
 * Shows the user's own entries from the personal immortal page endpoint, filtered by state and
 * fetched ten per page. Resume and refresh restart at page 1, load-more raises pageNumber, and
 * LoadData posts request 0 with the current field values. The reply reaches ListData through
 * dataConstructor, which appends rows to listObject for PrayCourseAdapter.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PrayCourseAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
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
 * 我的合辑（点亮过的祈福）
 */
public class PrayCourseFgm extends QTBaseFragment {
	
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	
	private PrayCourseAdapter adapter;
	
	private int pageNumber = 1;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Filter sent with each request, 0 by default; setState must be called before the fragment
	 * resumes to affect the first load.
	 */
	private int state = 0;

	
	public void setState(int state) {
		// Only stores the value; the list changes on the next resume, refresh or load-more.
		this.state = state;
	}

	@Override
	public int bindLayout() {
		return R.layout.l_listview;
	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}
	
	private void initListView() {
		if (adapter == null) {
            adapter = new PrayCourseAdapter(act, listObject, R.layout.item_pray_course);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listObject.clear();
				pageNumber = 1;
				LoadData();
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onLoadMore() {
				// LoadData takes no argument and reads this raised field directly.
				pageNumber++;
				LoadData();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Always restarts at page 1 on resume, so the list is rebuilt each time the fragment comes
		// back.
		pageNumber = 1;
		LoadData();
	}

	private void LoadData() {
		// The rows are cleared here without notifying the adapter; the adapter sees the change
		// when ListData calls notifyDataSetChanged on the reply.
		if (pageNumber == 1) {
			listObject.clear();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("state", state);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.immortalPageMy, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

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
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			// Runs after every request, success or failure, so both loading indicators stop.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Sends the user to the login screen and closes the host activity.
			toLogin();
			act.finish();
		}
	};

	@Override
	public void doBusiness(Context mContext) {
	}

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// The server's firstPage flag also clears, so rows are replaced even if the list was
			// not emptied before.
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage switches the footer between its end state and the state that allows another
			// load-more.
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Entries that are not JSON objects are skipped rather than added as null
					// rows.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
