/*
 * Shows a paged list of followed users and lets the user drop one of them. onResume and
 * pull-to-refresh request page 1, load-more requests the next page, and every list reply goes
 * through ListData, which clears or appends to listObject. The adapter draws its rows from
 * listObject. Clicking a row stores it in selectObject and asks for confirmation; on confirm a
 * second request (responseId 1) is posted, and a success code of 1 removes that row. Both requests
 * share one callback object, which tells them apart by responseId and stops the refresh and
 * load-more indicators when any request ends.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.FollowAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowAct extends QTBaseActivity implements android.view.View.OnClickListener{

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private FollowAdapter adapter;
	/**
	 * Rows given to the adapter; every change made here is followed by notifyDataSetChanged so the
	 * list redraws.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private int pageNumber = 1;//页码
	/** Row whose unfollow is in flight; the success callback removes this row from listObject. */
	private JSONObject selectObject;

	@Override
	public int bindLayout() {
		return R.layout.a_follow;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("我关注的", "", true);

		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new FollowAdapter(act, listObject, R.layout.item_follow);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The field is advanced before the request is sent and fail() steps it back, so if
				// page 3 fails the field returns to 2 and the next load-more asks for 3 again.
				pageNumber++;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		adapter.setViewClick(new FollowAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position) {
				final JSONObject obj = listObject.get(position);
				if (obj != null) {
					selectObject = obj;
					showUnfollowTip("确认取消关注" + obj.optString("name"), obj,0);
				}
			}
		});
	}

	private void showUnfollowTip(final String tip, final JSONObject obj, final int type) {
		TipTitleView tipView = new TipTitleView();
		tipView.setData(tip,"提示");
		tipView.show(act);
		tipView.setListener(new TipTitleView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
					case R.id.btnSubmit:
						// The row's userId is sent as mUid; only the submit button triggers the
						// request, and any other button id does nothing here.
						LoadFollow(obj.optInt("userId"));
						break;
				}
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen restarts at page 1; the old rows are dropped only when
		// ListData sees the server mark the page as first.
		pageNumber = 1;
		LoadData(pageNumber);
	}



	private void LoadData(int pageNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		// responseId 0 routes the reply to ListData in the shared callback; pageSize is fixed at
		// 10.
		qtHttpClient.ajaxPost(0, CloubApi.fansPageMaster, params, dataConstructor);
	}

	private void LoadFollow(int mUid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("mUid", mUid);
		qtHttpClient.ajaxPost(1, CloubApi.masterAddFans, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int responseId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (responseId) {
				case 0:
					ListData(data);
					break;
				case 1:
					showToast(desc);
					if (code == 1) {
						// JSONObject does not override equals, so this removes the exact object
						// stored at click time; if a reload replaced the rows in between, nothing
						// is removed.
						listObject.remove(selectObject);
						adapter.notifyDataSetChanged();
					}
			}
		}

		@Override
		public void start(int responseId) {
		}

		@Override
		public void fail(int responseId, JSONObject data, String errorMsg) {
			// Only list requests roll back, and page 1 is never decremented, so pageNumber stays
			// at 1 or above.
			if (responseId == 0 && pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public void end(int responseId) {
			// Runs for every request id, the unfollow request included, so the refresh spinner and
			// load-more footer are reset after each call.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int responseId, JSONObject data, AjaxStatus status) {
			isLogin(true,true);
		}
	};

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		// A reply without a data object changes nothing and does not notify the adapter.
		if (dt != null) {
			// The server's flags, not pageNumber, decide whether rows are replaced: firstPage
			// clears before the new rows are appended.
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// For example, a request for page 2 that returns lastPage true still appends its rows,
			// then calls onLoadEnd instead of onLoadHave.
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Array entries that are not objects are skipped.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
