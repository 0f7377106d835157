/*
 * Shows a paged list of system notices from the notice page endpoint, ten per request and filtered
 * with contentType 0. onResume, pull-to-refresh and the load-more footer all set pageNumber and
 * then call LoadData, which posts request 0. dataConstructor hands the reply to ListData, which
 * appends rows to listObject, the list the adapter reads. The pageNumber field is shared state:
 * callers set it before LoadData runs, and fail steps it back so a failed page is asked for again.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NewsSystemAdapter;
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
 * 系通知
 */
public class NewsSystemFgm extends QTBaseFragment {
	
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	
	private NewsSystemAdapter adapter;
	
	/**
	 * Next page to request, starting at 1; onLoadMore raises it before the request is sent.
	 */
	private int pageNumber = 1;
	/**
	 * Backing list shared with NewsSystemAdapter, so every change here must be followed by
	 * notifyDataSetChanged for the list view to match.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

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
            adapter = new NewsSystemAdapter(act, listObject, R.layout.item_newsystem_parent);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listObject.clear();
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData(pageNumber);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when nothing is shown yet, so coming back to the fragment keeps the rows
		// already loaded instead of fetching page 1 again.
		if (listObject.size() == 0) {
			pageNumber = 1;
			LoadData(pageNumber);
		}
	}

	/**
	 * The parameter shadows the pageNumber field; both hold the same value because every caller
	 * passes the field.
	 */
	private void LoadData(int pageNumber) {
		// Page 1 empties the list and redraws at once, so old rows are gone before the reply
		// arrives.
		if (pageNumber == 1) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("contentType", 0);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.noticePage, params, dataConstructor);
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
			// Undoes the increment from onLoadMore: if page 3 fails, pageNumber goes back to 2 and
			// the next load-more asks for 3 again. Page 1 is never lowered.
			if (pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Runs after every request whatever its result, so the refresh spinner and the
			// load-more footer both stop even on failure.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// This callback sends the user to the login screen and closes the host activity.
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
			// The server's firstPage flag, not the requested number, decides whether existing rows
			// are replaced.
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
