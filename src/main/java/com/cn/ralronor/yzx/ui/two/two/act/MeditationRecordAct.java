/*
 * Shows a user's meditation statistics and a paged list of records, with pull-to-refresh and
 * load-more. A row's edit icon opens a dialog that saves that record's experience text. Every
 * request goes through HttpTool with one shared listener and an id: 0 for statistics, 1 for a
 * page, 2 for an update. Each callback moves to the UI thread, and analysis dispatches on the id.
 * pageNumber, selectPosition, experience and listObject are shared between the request methods and
 * analysis.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.view.View;
import android.widget.LinearLayout;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MeditationRecordAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.refreshload.BaseRefreshLoadTool;
import com.cn.ralronor.yzx.utils.refreshload.RefreshLoadListener;
import com.cn.ralronor.yzx.widget.dialog.ExperienceDialog;
import com.cn.ralronor.yzx.widget.refresh.NoScrollNoLoadMoreListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeditationRecordAct extends QTBaseActivity {

	NoScrollNoLoadMoreListView listView;
	SmartRefreshLayout refreshLayout;

	LinearLayout llRecord;

	@Override
	public int bindLayout() {
		return R.layout.a_meditation_record;
	}

	@Override
	public void initView() {
		setTitle("打坐记录", "", true);
		listView = (NoScrollNoLoadMoreListView) aq.id(R.id.listView).getView();
		llRecord = (LinearLayout) aq.id(R.id.llRecord).getView();
		listView.setFocusable(false);
		llRecord.requestFocus();
		llRecord.setFocusable(true);
		initListView();
		initRefresh();

		// A non-load call resets to page 1 and also fetches the statistics.
		Load(false);
	}

	private void initRefresh() {
		refreshLayout = (SmartRefreshLayout) aq.id(R.id.refreshLayout).getView();
		BaseRefreshLoadTool.InitRefreshLoad(refreshLayout, new RefreshLoadListener() {
			@Override public void onRefresh(RefreshLayout refreshlayout) {
				Load(false);
			}

			@Override public void onLoadmore(RefreshLayout refreshlayout) {
				Load(true);
				// The request is asynchronous, so this runs before its response arrives.
				listView.setLoadMore(true);
			}
		});
	}

	private MeditationRecordAdapter adapter;
	private void initListView() {
		if (adapter == null) {
			// The adapter is built once over listObject; later loads change that list in place and
			// call notifyDataSetChanged.
			adapter = new MeditationRecordAdapter(act, listObject, R.layout.item_meditation_record);
		}
		listView.setAdapter(adapter);
		adapter.setViewClick(new MeditationRecordAdapter.ViewClick() {
			@Override public void OnViewClick(View v, int position) {
				JSONObject item = listObject.get(position);
				// Kept so the update response (id 2) knows which row to change, since the response
				// handler gets no position.
				selectPosition = position;
				switch (v.getId()) {
					case R.id.ivEdit:
						Experience(item);
						break;
				}
			}
		});
	}

	private void Experience(JSONObject obj) {
		ExperienceDialog experience = new ExperienceDialog();
		experience.setText(obj.optString("experience"));
		experience.show(act);
		experience.setListener(new ExperienceDialog.ResultListener() {
			@Override public void onResultListener(View view, String t) {
				switch (view.getId()) {
					case R.id.btnSubmit:
						LoadDazuoUpdateRecord(obj.optInt("id"), t);
						break;
				}
			}
			@Override public void onDismiss() {
			}
		});
	}

	/**
	 * Stays -1 until a row's edit icon is clicked; an update can only start from such a click.
	 */
	int selectPosition = -1;

	// 打坐记录
	private List<JSONObject> listObject = new ArrayList<>();
	int pageNumber = 1;
	private void Load(boolean isLoad) {
		if (isLoad) {
			// Load-more asks for the next page; for example, after pages 1 and 2, pageNumber
			// becomes 3. Failure handlers step it back.
			pageNumber++;
		} else {
			pageNumber = 1;
			LoadDazuoStatistics();
		}
		LoadDazuoPageRecord();
	}

	ResultListener listener = new ResultListener() {
		@Override
		public void state(int id, boolean isStartOrEnd) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isStartOrEnd) {
						// Page requests (id 1) show no loading dialog. When any request ends, the
						// dialog is hidden, and for a page request the list's load-more state is
						// ended too.
						if (id != 1) {
							showLoading();
						}
					} else {
						hiddenLoading();
						if (id == 1) {
							listView.onLoadEnd();
						}
					}
				}
			});
		}

		@Override
		public void fail(int id, Call call, Exception e) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("服务器异常");
					// Rolls back the page counter after a failed load-more, so the next load-more
					// asks for the same page again. Page 1 is never decremented.
					if (id == 1 && pageNumber > 1) {
						pageNumber--;
					}
				}
			});
		}

		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}
	};

	// 打坐记录(统计
	private void LoadDazuoStatistics() {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtil.isEmpty(sessionId)) {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			HttpTool.getInstance(act).HttpLoad(0, CloubApi.dazuoStatistics, params, listener);
		}
	}

	// 打坐记录(分页
	private void LoadDazuoPageRecord() {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtil.isEmpty(sessionId)) {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			params.put("pageNumber", "" + pageNumber);
			params.put("pageSize", "10");
			HttpTool.getInstance(act).HttpLoad(1, CloubApi.dazuoPageRecord, params, listener);
		}
	}

	// 打坐记录(修改心得
	String experience;
	private void LoadDazuoUpdateRecord(int id, String experience) {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtil.isEmpty(sessionId)) {
			// Stored because analysis writes this text into the selected row once the server
			// confirms the update.
			this.experience = experience;
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			params.put("id", "" + id);
			params.put("experience", experience);
			HttpTool.getInstance(act).HttpLoad(2, CloubApi.dazuoUpdateRecord, params, listener);
		}
	}

	private void analysis(int id, JSONObject obj) {
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		// A page reply with a code other than 1 is treated like a failure and the counter is
		// rolled back, as in fail.
		if (id == 1 && code != 1 && pageNumber > 1) {
			pageNumber--;
		}
		if (code == 2) {
			// Code 2 is handed to isLogin for every request id, and the id switch is skipped.
			isLogin(true, true);
		} else {
			switch (id) {
				case 0: // 打坐记录(统计
					if (code == 1) {
						DazuoStatistics(obj);
					}
					break;
				case 1: // 打坐记录(分页
					if (code == 1) {
						DazuoPageRecord(obj);
					}
					break;
				case 2: // 打坐记录(修改心得
					// The server's desc is shown for update replies whatever the code.
					showToast(desc);
					if (code == 1) {
						JSONObject item = listObject.get(selectPosition);
						try {
							item.put("experience", experience);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
					}
					break;
			}
		}
	}

	private void DazuoStatistics(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if (obj != null) {
			int count = obj.optInt("count");
			int sum = obj.optInt("sum");
			aq.id(R.id.tvCount).text(count+"次");
			aq.id(R.id.tvSum).text(sum+"分钟");
		}
	}

	private void DazuoPageRecord(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				// A first-page reply replaces the list instead of appending to it, which is how a
				// refresh drops the old rows.
				listObject.clear();
			}boolean lastPage = dt.optBoolean("lastPage");
			if (lastPage) {
				// The lastPage flag decides whether the list may still load more.
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Null entries in the array are skipped, so rows are only the non-null
					// objects, in server order.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
