/*
 * Lists the information entries the user has collected, ten per page, using InformationAdapter
 * rows. Refresh and every onResume reload page 1, and reaching the list's end requests the next
 * page. Unlike the activity lists, LoadData empties the rows as soon as page 1 is requested,
 * before the reply arrives. pageNumber is the cursor shared by the listeners, LoadData and the
 * failure handler, and ListData appends each reply to listObject.
 */
package com.cn.ralronor.yzx.ui.five.fgm.two;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.InformationAdapter;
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
 * 收藏的资讯
 *
 */
public class CollectInformationFgm extends QTBaseFragment {
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private InformationAdapter adapter;
	private int pageNumber = 1;
	private List<JSONObject> listObject = new ArrayList<>();

	@Override
	public int bindLayout() {
		return R.layout.l_listview;
	}

	/**
	 * Takes no arguments, so there is nothing to read.
	 */
	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();

		initListView();
	}

	private void initListView() {
		// Built only on the first call, so a view created again reuses this adapter.
		if (null == adapter) {
			adapter = new InformationAdapter(act, listObject, R.layout.item_information);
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
				// is ignored.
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

	private void LoadData(int pageNumber) {
		// On page 1 the rows are emptied and redrawn before the request is sent, so the list shows
		// blank while the reply is pending. If that request fails, the list stays empty.
		if (1 == pageNumber) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.collectPageIfm, params, dataConstructor);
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
				// A failed page 1 stays at 1. A failed page 2 returns to 1, so the next load-more
				// asks for page 2 again.
				if (pageNumber > 1) {
					pageNumber -= 1;
				}
				break;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Stops the refresh spinner and ends the list's load-more state once the request
			// finishes.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}

	};

	/**
	 * Appends the objects in "list" in order and skips entries that are not objects. If the reply
	 * has no "data" object, the list stays as LoadData left it, which after a page-1 request is
	 * empty. lastPage decides whether more loading is offered.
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
