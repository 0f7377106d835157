/*
 * Lists the logged-in user's withdrawal records page by page and lets a record be cancelled. Page
 * requests use ajax id 0 and send sessionId, currentPage and pageSize. showData appends the
 * returned rows, clearing them first when the server flags the first page, and sets the list
 * footer from the lastPage flag. Load-more increments currentPage before requesting, and a failed
 * or non-success page response steps it back so the next attempt asks for the same page again.
 * Pull-to-refresh resets paging to page 1. Cancelling passes through a confirmation dialog and
 * then request id 1; on success the row at selectPosition is marked state 3 locally instead of
 * being refetched.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.WithdrawalRecordAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.TipView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class WithdrawalRecordAct extends QTBaseActivity {
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;

	// 数据
	int totalPage = -1;//总页数
	/**
	 * 1-based page number, advanced before a load-more request and rolled back by the callbacks
	 * when that request does not succeed.
	 */
	int currentPage = 1;//当前页
	int pageSize = 10;//每页显示条数
	/**
	 * The list handed to the adapter; showData and reloadListData change it in place and then
	 * notify the adapter.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private WithdrawalRecordAdapter adapter;

	@Override
	public int bindLayout() {
		return R.layout.a_withdrawal_record;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("提现记录", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		
		initListView();
	}
	
	@Override
	public void onRightClick(View view) {
		
	}

	// 加载listview
	private void initListView() {
		// Created once and kept, so later calls reuse the same adapter over the same list.
		if (adapter == null) {
			adapter = new WithdrawalRecordAdapter(act, listObject,
					R.layout.item_withdrawal_record);
		}
		listView.setAdapter(adapter);
		adapter.setViewClick(new WithdrawalRecordAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View v, int position) {
				// The cancel response later reads listObject at this index, so it always refers to
				// the most recently clicked row.
				selectPosition = position;
				final JSONObject obj = listObject.get(selectPosition);
				if(obj == null){
					return;
				}
				switch (v.getId()) {
				case R.id.btnCancel://取消提现
					TipView tipView = new TipView();
					tipView.setData("是否确定取消提现?", "取消", "确定");
					tipView.show(act);
					tipView.setListener(new TipView.ResultListener() {
						
						@Override
						public void onResultListener(View view) {
							switch (view.getId()) {
							case R.id.btnSubmit:
								// Only btnSubmit sends the cancel request; the record id comes
								// from the row's "id" field, with 0 if that field is absent.
								cancel(obj.optInt("id"));
								break;
							}
						}
					});
					break;
				}
			}
		});

		listView.setRefreshAndLoadMoreView(loadMoreView);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMore() {
				// Example: on page 2, reaching the end sets currentPage to 3 and requests page 3;
				// if that fails or returns a code other than 1, the callbacks put it back to 2.
				currentPage++;
				HttpExtractUpdate();
			}
		});
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadListData();
			}
		});
	}

	private void reloadListData() {
		// Clears the rows and notifies the adapter before requesting, so old rows vanish at once;
		// onLoadHave puts the footer back in the "more pages" state that showData also uses.
		totalPage = -1;
		currentPage = 1;
		listObject.clear();
		adapter.notifyDataSetChanged();
		listView.onLoadHave();
		HttpExtractUpdate();
	}

	@Override
	public void doBusiness(Context mContext) {
		HttpExtractUpdate();
	}

	private void HttpExtractUpdate() {
		String sessionId = UserData.getInstance().getSessionId();
		// Without a login or session no request is sent, so start, end and the paging callbacks
		// never run.
		if (UserData.getInstance().isLogin() && !TextUtils.isEmpty(sessionId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", sessionId);
			params.put("pageNumber", currentPage);
			params.put("pageSize", pageSize);
			qtHttpClient.ajaxPost(0, CloubApi.extractPage, params, dataConstructor);
		}
	}
	
	int selectPosition;
	
	// 取消
	private void cancel(int id) {
		String sessionId = UserData.getInstance().getSessionId();
		if (UserData.getInstance().isLogin() && !TextUtils.isEmpty(sessionId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", sessionId);
			params.put("id", id);
			qtHttpClient.ajaxPost(1, CloubApi.extractCancel, params, dataConstructor);
		}
	}

	protected void showData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		// A response without a "data" object leaves the list and the footer untouched.
		if (dt == null) {
			return;
		}
		boolean firstPage = dt.optBoolean("firstPage");
		// The first-page flag makes page 1 replace the existing rows instead of appending to them.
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
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				// Non-object entries in the array are skipped rather than added as null rows.
				if (obj == null) {
					continue;
				}
				listObject.add(obj);
			}
		}
		adapter.notifyDataSetChanged();
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// Both requests treat code 1 as success; a missing code reads as 0.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				if (code == 1) {
					showData(data);
				} else if (currentPage > 1) {
					currentPage--;
				}
				break;
			case 1:
				showToast(desc);
				if (code == 1) {
					JSONObject obj = listObject.get(selectPosition);
					if (obj != null) {
						try {
							// Setting state 3 updates the row locally, and the adapter redraw
							// shows it without reloading the page.
							obj.put("state", 3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String rspDesc) {
			if (ajaxId == 0 && currentPage > 1) {
				currentPage--;
			}

		}

		@Override
		public void end(int ajaxId) {
			// Runs after both request types regardless of outcome, so the footer and the refresh
			// spinner always stop.
			listView.onLoadComplete();
			loadMoreView.setRefreshing(false);
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};
}
