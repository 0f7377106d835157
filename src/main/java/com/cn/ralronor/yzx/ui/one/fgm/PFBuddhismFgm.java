/*
 * Shows a grid of entries from the immortal page endpoint, filtered by the church value and
 * fetched ten per request. onResume and pull-to-refresh restart at page 1, load-more raises
 * pageNumber, and LoadData posts request 0 with the current field values. dataConstructor passes
 * the reply to ListData, which fills listObject for PleaseFairyAdapter.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PleaseFairyAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 佛系列表
 */
public class PFBuddhismFgm extends QTBaseFragment {
	
	private LoadMoreGridView gridView;
	private RefreshAndLoadMoreView loadMoreView;
	
	private PleaseFairyAdapter adapter;
	
	private int pageNumber = 1;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Filter sent with every request, 0 by default; setChurch must run before the fragment resumes
	 * for the first load to use it.
	 */
	private int church = 0;
	
	@Override
	public int bindLayout() {
		return R.layout.l_gridview;
	}
	
	public void setChurch(int church) {
		// Only stores the value; nothing reloads until the next resume, refresh or load-more.
		this.church = church;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView(View view) {
		gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}
	
	private void initListView() {
		if (adapter == null) {
            adapter = new PleaseFairyAdapter(act, listObject, R.layout.item_please_fairy);
		}
		gridView.setAdapter(adapter);
		gridView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listObject.clear();
				pageNumber = 1;
				// Refresh empties the list itself because LoadData never clears it.
				LoadData();
			}
		});
		gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
		// Resets to page 1 without clearing, so rows already shown stay until a reply with
		// firstPage true replaces them.
		pageNumber = 1;
		LoadData();
	}

	private void LoadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// church and pageNumber are read at call time, so a change to either takes effect on the
		// next request.
		params.put("church", church);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.immortalPage, params, dataConstructor);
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
			// Called after each request ends, stopping the refresh spinner and the grid's
			// load-more footer.
			loadMoreView.setRefreshing(false);
			gridView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Sends the user to the login screen but, unlike the two list fragments here, does not
			// close the host activity.
			toLogin();
		}
	};

	@Override
	public void doBusiness(Context mContext) {
	}

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// Because LoadData does not clear on page 1, this flag is what drops the old rows
			// after a resume.
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage switches the grid footer between its end state and the state that allows
			// another load-more.
			if (lastPage) {
				gridView.onLoadEnd();
			} else {
				gridView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Entries that are not JSON objects are skipped rather than added as null
					// cells.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
