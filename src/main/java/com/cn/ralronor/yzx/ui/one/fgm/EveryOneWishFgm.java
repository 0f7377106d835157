/*
 * Shows a paged square of everyone's wishes, ten per request, and lets a logged-in user send a
 * blessing for one. Paging follows the same pattern as the completed list: onResume and refresh
 * restart at page 1, load-more moves to the next page, and responses fill the shared listObject. A
 * row click stores its JSONObject in obj and posts the blessing request as ajaxId 1. On code 1
 * that same object is updated in place so the row redraws with its new count, and Countdown shows
 * a tip dialog and closes it again on a Timer.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.WishSquareAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryOneWishFgm extends QTBaseFragment{

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private WishSquareAdapter adapter;
	private int pageNumber = 1;
	/**
	 * Shared with the adapter; rows are changed in place rather than replaced.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	@Override
	public int bindLayout() {
		
		return R.layout.l_listview;
	}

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
		if (adapter == null) {
			adapter = new WishSquareAdapter(act, listObject, R.layout.item_wish_1);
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
			public void onLoadMore() {
				pageNumber++;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter.setViewClick(new WishSquareAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View v, int position) {
				// The request is sent only when isLogin(true, false) returns true.
				if (isLogin(true,false)) {
					// Kept in a field because the response handler updates this exact object,
					// which is also the element the adapter shows.
					obj = listObject.get(position);
					if (obj != null) {
						// optInt falls back to 0 if the row has no "lampOnId".
						LoadLamp(obj.optInt("lampOnId"));
					}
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
		if(pageNumber==1){
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Requests type 0 from the square endpoint with a page size of 10.
		params.put("type", 0);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.lampPageSquare, params, dataConstructor);
	}
	private void LoadLamp(int lampOnId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", lampOnId);
		qtHttpClient.ajaxPost(1, CloubApi.lampClifford, params, dataConstructor);
	}
	
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// ==获取返回的状态码
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				LampSquareData(data);
				break;
			case 1:
				if(code==1){
					try {
						// Updating the shared object makes the row redraw correctly: a row with
						// blessNum 4 shows 5 after notifyDataSetChanged.
						obj.put("hadClifford", true);
						int blessNum = obj.optInt("blessNum");
						obj.put("blessNum", blessNum+1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					Countdown();
				}else{
					showToast(desc);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// Only the blessing request shows the loading dialog; page loads rely on the refresh
			// and footer indicators.
			if (ajaxId==1) {
				showLoading();
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Rolls back the page that failed: if page 2 fails, pageNumber returns to 1 and the
			// next load-more asks for page 2 again; a failed page 1 stays at 1.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}

		}

		@Override
		public void end(int ajaxId) {
			// end clears every indicator for both request ids, including the loading dialog that
			// only ajaxId 1 opened.
			hiddenLoading();
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			toLogin();
		}
	};
	
	protected void LampSquareData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// A server-flagged first page clears the list before appending, so page 1 rows are not
			// duplicated.
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage chooses onLoadEnd, otherwise onLoadHave keeps paging available.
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
			adapter.notifyDataSetChanged();
		}
	}
	
	private JSONObject obj;
	
	private MyDialog.Builder builder;
	private View tipView;
	private TextView tvTip;
	private ImageView ivCancel;

	protected void showTip(String title) {
		// A new builder replaces the field on each call; UIRun later dismisses whichever builder
		// is current.
		builder = new MyDialog.Builder(act, R.layout.d_tip_1);
		builder.create().show();
		tipView = builder.dialogView();
		tvTip = (TextView) tipView.findViewById(R.id.tvTip);
		tvTip.setText(title);
		ivCancel = (ImageView) tipView.findViewById(R.id.ivCancel);
		// The close icon is hidden, so the dialog is closed only by the countdown.
		ivCancel.setVisibility(View.GONE);
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
	}
	private Timer timer;
	/**
	 * Shared between Countdown and TimeRunnable, which reads and decreases it on the Timer thread.
	 */
	int time = 0;
	private void Countdown(){
		this.time = 3;
		// Any earlier countdown is cancelled, so a second blessing restarts the sequence from 3.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimeRunnable task = new TimeRunnable();
		// Ticks every 500 ms from now: at 0 ms time is 3, so the tip shows and time drops to 2,
		// then to 1 at 500 ms and to 0 at 1000 ms, and the 1500 ms tick closes the dialog.
		timer.schedule(task, 0, 500);
	}
	public class TimeRunnable extends TimerTask{

		@Override
		public void run() {
			if(time >= 1){
				if(time==3){
					// Dialog work is posted to the UI thread because TimerTask.run runs on the
					// Timer's background thread.
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showTip("为他祈福成功");
						}
					});
				}
				time--;
			}else{
				// Once time reaches 0, the close step is also posted to the UI thread.
				act.runOnUiThread(new UIRun(1));
			}
		}
		
	}
	class UIRun implements Runnable{
		int type;
		private UIRun(int type) {
			this.type = type;
		}
		@Override
		public void run() {
			switch(type){
			case 1:
				// Cancelling the timer stops further ticks before the dialog is dismissed.
				timer.cancel();
				builder.dismiss1();
				break;
			}
			
		}
		
	}
	
}
