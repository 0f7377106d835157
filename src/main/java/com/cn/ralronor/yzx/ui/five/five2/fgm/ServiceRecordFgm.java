/*
 * Shows a paged list of service records with pull-to-refresh and load-more. type, set through
 * setType, picks one of three order endpoints. initListView wires the adapter and listeners, then
 * loads the first page. Refresh and load-more adjust pageNumber before calling LoadData; the
 * shared listener moves responses to the UI thread, where analysis adds rows to listObject, which
 * backs the adapter. Tapping a row opens ServiceRecordDescAct with the type and the row's JSON.
 */
package com.cn.ralronor.yzx.ui.five.five2.fgm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ServiceRecordAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRecordFgm extends QTBaseFragment {

	LoadMoreListView listView;
	RefreshAndLoadMoreView loadMoreView; // 上拉查看更多的View
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private ServiceRecordAdapter adapter;
	/**
	 * The 1-based page that LoadData requests next. Refresh resets it, load-more raises it, and a
	 * failed request lowers it again.
	 */
	private int pageNumber = 1;
	int type;

	/**
	 * Must be called before the view is created, because initListView requests data right away
	 * using type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int bindLayout() {
		return R.layout.f_service_record;
	}

	@Override
	public void initView(View v) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}

	// 初始化ListView
	private void initListView() {
		// The adapter is built only once around listObject, so a recreated view reuses the rows
		// already loaded.
		if (adapter == null) {
			adapter = new ServiceRecordAdapter(act, listObject, R.layout.item_service_record);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNumber = 1;
				LoadData();
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = listObject.get(position);
				if (obj != null) {
					Bundle data = new Bundle();
					data.putInt("type", type);
					// The detail screen receives the row as a JSON string, plus the type that was
					// used to load it.
					data.putString("data", obj.toString());
					BaseStartActivity(ServiceRecordDescAct.class, data);
				}
			}
		});
		LoadData();
	}

	private void LoadData() {
		String url;
		// Type 0 and any value other than 1 or 2 both use wantaskFengshuiPageOrder.
		switch (type) {
		case 0:
			url = CloubApi.wantaskFengshuiPageOrder;
			break;
		case 1:
			url = CloubApi.wantaskRenamePageOrder;
			break;
		case 2:
			url = CloubApi.wantaskJiriPageOrder;
			break;
		default:
			url = CloubApi.wantaskFengshuiPageOrder;
			break;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber + "");
		// Each page holds at most 10 rows.
		params.put("pageSize", "10");
		HttpTool.getInstance(act).HttpLoad(0, url, params, listener);
	}

	private void analysis(int id, JSONObject data) {
		Log.i("Hello", id + "," + data.toString());
		switch (id) {
		case 0:
			JSONObject dt = data.optJSONObject("data");
			if (dt != null) {
				boolean firstPage = dt.optBoolean("firstPage");
				// A first-page response replaces the list, while later pages append. After a
				// refresh, for example, the old rows are cleared before page 1's rows are added.
				if (firstPage) {
					listObject.clear();
				}
				boolean lastPage = dt.optBoolean("lastPage");
				// lastPage sets whether the list still offers load-more.
				if (lastPage) {
					listView.onLoadEnd();
				} else {
					listView.onLoadHave();
				}
				JSONArray ja = dt.optJSONArray("list");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.optJSONObject(i);
						if (obj != null) {
							listObject.add(obj);
						}
					}
				}
				// Runs even when a page has no rows, so an empty first page leaves the list empty
				// on screen.
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	ResultListener listener = new ResultListener() {

		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					analysis(id, obj);
				}
			});
		}

		@Override
		public void state(int id, boolean isStartOrEnd) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					// When a request ends, whether it succeeded or failed, both the refresh
					// spinner and the load-more footer are stopped.
					if (!isStartOrEnd) {
						loadMoreView.setRefreshing(false);
						listView.onLoadComplete();
					}
				}
			});
		}

		@Override
		public void fail(int id, Call call, Exception e) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					// Undoes the load-more increment so the next load-more asks for the same page
					// again. For example, if page 3 fails, pageNumber drops back to 2 and the next
					// scroll requests 3. Page 1 is never lowered.
					if (pageNumber > 1) {
						pageNumber--;
					}
					showToast("服务器异常");
				}
			});
		}
	};

}
