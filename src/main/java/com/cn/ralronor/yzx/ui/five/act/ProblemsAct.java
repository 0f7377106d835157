/*
 * Lists questions from the askPage service in pages of 10, with pull-to-refresh, load-more at the
 * end of the list, and a create button that opens TeacherTeamAct. pageNumber is shared by the
 * refresh, load-more, failure and result paths. Refresh and a successful return from a detail
 * screen reset it to 1, load-more raises it, and a failed load lowers it again. ListData merges
 * replies into listObject and clears the list only when the server marks the page as first.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ProblemsAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.ui.one.one2.act.WSDescAct;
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
 * 问事总集
 * 
 */
public class ProblemsAct extends QTBaseActivity implements View.OnClickListener {

	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private LoadMoreListView listView;
	private ProblemsAdapter adapter;
	private RefreshAndLoadMoreView loadMoreView;
	/**
	 * The page the last request asked for, kept in step with the server so that load-more asks for
	 * the following one.
	 */
	private int pageNumber = 1;

	@Override
	public int bindLayout() {
		return R.layout.a_problems;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("问事总集", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
				.getView();
		aq.id(R.id.btnCreate).clicked(this);
		initListView();
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new ProblemsAdapter(act, listObject,
					R.layout.item_problems);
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData(pageNumber);
			}
		});

		adapter.setViewClick(new ProblemsAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position) {
				JSONObject obj = listObject.get(position);
				if (obj == null) {
					showToast("改问事数据异常");
					return;
				}
				// A tapped item opens WSDescAct with request code 100 only after isLogin passes.
				// It carries the row's JSON as a string and type 0.
				switch (v.getId()) {
				case R.id.llItem:
					if (isLogin(true, false)) {
						Bundle data = new Bundle();
						data.putString("data", obj.toString());
						data.putInt("type", 0);
						BaseStartActivity(WSDescAct.class, data, 100);
					}
					break;
				}
			}
		});
	}

	/**
	 * The parameter shadows the field. Every request made here uses ajax id 0, which success and
	 * fail check to recognise this list request.
	 */
	private void LoadData(int pageNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.askPage, params, dataConstructor);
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
			// Undoes the load-more increment so the same page is asked for next time. For example,
			// failing on page 3 leaves pageNumber at 2, and the next load-more requests 3 again.
			// Page 1 is never lowered.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Stops both the refresh spinner and the load-more footer, whichever of the two
			// started the request.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};

	@Override
	public void doBusiness(Context mContext) {
	}

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (null != dt) {
			// Old rows stay until a reply flagged firstPage arrives, so a refresh replaces the
			// list only when it succeeds. A missing flag reads as false, and the rows are
			// appended.
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				listObject.clear();
			}
			// lastPage decides whether the list keeps offering load-more. A missing flag reads as
			// false, so loading stays on.
			boolean lastPage = dt.optBoolean("lastPage");
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}

			JSONArray ja = dt.optJSONArray("list");
			// Null entries in the array are skipped, so listObject holds only objects.
			if (null != ja && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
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
		switch (v.getId()) {
		case R.id.btnCreate:
			BaseStartActivity(TeacherTeamAct.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A successful return from the detail screen started with code 100 reloads from page
			// 1, and that reply clears and refills the list.
			case 100:
				pageNumber = 1;
				LoadData(pageNumber);
				break;
			}
		}
	}

}
