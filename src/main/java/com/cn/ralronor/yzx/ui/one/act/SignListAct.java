/*
 * Shows a paged sign-in list that reloads from page 1 on resume and on pull-to-refresh and adds
 * the next page when the list scrolls to its end. pageNumber is the shared cursor: load-more moves
 * it forward first, and a failed request moves it back. Each reply's firstPage flag clears the
 * list and its lastPage flag stops further load-more.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SignListAdapter;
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

/*
 * 签到名单
 */
public class SignListAct extends QTBaseActivity {
	
	private LoadMoreListView listView;
	
	private RefreshAndLoadMoreView loadMoreView;
	
	private SignListAdapter adapter;
	
	/**
	 * The page requested last, starting at 1; it is moved forward before a load-more request and
	 * back again if that request fails.
	 */
	private int pageNumber = 1;
	
	/**
	 * The adapter is built on this same list, so adding to or clearing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	@Override
	public int bindLayout() {
		return R.layout.a_signlist;
	}

	@Override
	public void initView() {
		setTitle("签到名单", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new SignListAdapter(act, listObject, R.layout.item_signlist);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, and the reply's firstPage flag then clears the old
				// rows.
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onLoadMore() {
				// A failed load-more is undone in fail, so the next scroll asks for the same page
				// again.
				pageNumber++;
				LoadData(pageNumber);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen comes back to the front.
		pageNumber = 1;
		LoadData(pageNumber);
	}
	/**请求失败/请求数据 接口回调*/
  	IDataConstructor dataConstructor = new IDataConstructor(){
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				SignListData(data);
				break;
			}
		}
		
		@Override
		public void start(int ajaxId) {
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// A failure never takes the cursor below 1, so the first page is always the fallback.
			if (pageNumber > 1) {
				pageNumber--;
			}
		}
		
		@Override
		public void end(int ajaxId) {
			// Runs after success or failure, so both the pull spinner and the load-more footer
			// always stop.
			loadMoreView.setRefreshing(false);
      		listView.onLoadComplete();
		}
		
		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};
	
	/**
	 * 获取签到列表
	 */
	private void LoadData(int pageNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		// Asks for 10 rows per page; the server's lastPage flag, not the row count, marks the end.
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.signPage,params, dataConstructor);
	}

	protected void SignListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt !=null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// The first page replaces the old rows, and later pages are added to them.
			if (firstPage){
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage turns load-more off; any other reply turns it back on.
			if (lastPage){
				listView.onLoadEnd();
			}else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja !=null&&ja.length()>0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Null entries in the array are skipped, so only JSON objects reach the
					// adapter.
					if (obj !=null){
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
