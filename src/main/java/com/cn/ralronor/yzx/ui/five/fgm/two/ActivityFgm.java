/*
 * Lists the user's activities for one state filter, fetched from the server ten rows per page.
 * Pull-to-refresh and every onResume reload page 1, and reaching the end of the list requests the
 * next page. Each reply goes to dataConstructor, which passes it to ListData to fill listObject
 * for the adapter. pageNumber is the cursor these paths share: it is advanced before a load-more
 * request, stepped back on failure and reset to 1 by a refresh.
 */
package com.cn.ralronor.yzx.ui.five.fgm.two;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ActivityAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationDescAct;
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
 * 我的活动，按状态分页加载
 *
 */
@SuppressLint("ValidFragment")
public class ActivityFgm extends QTBaseFragment {
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private ActivityAdapter adapter;
	private int pageNumber = 1;
	private List<JSONObject> listObject = new ArrayList<>();
	private int mState;

	/**
	 * When this constructor is used, mState stays 0 unless the arguments carry a "state" value.
	 */
	public ActivityFgm() {
	}

	/**
	 * mState is sent unchanged as the "state" filter of every request. It is kept in the
	 * arguments, from which a fragment that the system recreates takes it back.
	 */
	public ActivityFgm(int state) {
		this.mState = state;
		Bundle args = new Bundle();
		args.putInt("state", state);
		setArguments(args);
	}

	@Override
	public int bindLayout() {
		return R.layout.l_listview;
	}

	@Override
	public void initParms(Bundle parms) {
		// The parms bundle is not read here; the state comes only from getArguments().
		if (getArguments() != null) {
			mState = getArguments().getInt("state");
		}
	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();

		initListView();
	}

	private void initListView() {
		// The adapter is built only once, so a view that is created again reuses the same adapter
		// and the same rows.
		if (null == adapter) {
			adapter = new ActivityAdapter(act, listObject, R.layout.item_activity);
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
				// The page counter is advanced before the request. fail() steps it back.
				pageNumber += 1;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's JSON goes to the detail screen as a string under "data"; a null item
				// opens nothing.
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				if (null != obj) {
					Bundle data = new Bundle();
					data.putString("data", obj.toString());
					BaseStartActivity(InformationDescAct.class, data);
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNumber = 1;
		LoadData(pageNumber);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	/**
	 * The parameter hides the field, so the request uses the value passed in. Ajax id 0 sends the
	 * reply to the cases in dataConstructor.
	 */
	private void LoadData(int pageNumber) {
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		params.put("state", mState);
		qtHttpClient.ajaxPost(0, CloubApi.activityMyAct, params, dataConstructor);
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
			switch (ajaxId) {
			case 0:
				// A failed page 1 keeps the counter at 1. A failed load-more for page 3 sets it
				// back to 2, so the next scroll asks for page 3 again.
				if (pageNumber > 1) {
					pageNumber -= 1;
				}
				break;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Ends both the refresh spinner and the load-more state of the list once the request
			// finishes.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			toLogin();
		}

	};

	/**
	 * A reply without a "data" object changes nothing. When firstPage is true the rows are cleared
	 * before appending, so a refresh replaces them. lastPage decides whether the list keeps
	 * offering more. Entries in "list" that are not objects are skipped: five objects on a later
	 * page add five rows at the end.
	 */
	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (null != dt) {
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (null != ja && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					if (null != obj) {
						listObject.add(obj);
					}
				}
			}

			adapter.notifyDataSetChanged();

		}
	}

}
