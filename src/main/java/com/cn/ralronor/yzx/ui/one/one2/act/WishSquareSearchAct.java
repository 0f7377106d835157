/*
 * Search screen for the wish square: it shows saved search history as tags until a search runs,
 * then pages results into a load-more list. Submitting from the keyboard or tapping a history tag
 * sets id, resets pageNumber to 1 and posts request 0. Pull-to-refresh and load-more reuse those
 * same two fields. One dataConstructor serves both request 0 (a page of results) and request 1 (an
 * offering on one item), told apart by ajaxId. After a successful offering, the tapped item is
 * updated in place and a tip dialog is shown, which a timer then closes.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.HistoryAdapter;
import com.cn.ralronor.yzx.adapter.WishSquareAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.SearchHistoryTool;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.flow.TagFlowLayout;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.TipView;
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

public class WishSquareSearchAct extends QTBaseActivity implements View.OnClickListener{

	EditText etText;//搜索框
	TagFlowLayout tagLayout;//历史
	View tipView;
	SearchHistoryTool historyTool;
	/**
	 * History entries are saved and cleared under this key.
	 */
	private final String key = "data_wishsquare";
	private WishSquareAdapter adapter;
	/**
	 * Holds the history entries that historyAdapter shows, not the search results.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	private HistoryAdapter historyAdapter;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * This is the 1-based page sent with request 0. Searches and refreshes reset it to 1, and
	 * load-more raises it before posting.
	 */
	int pageNumber = 1;
	/**
	 * The current search text, sent as the "id" parameter by every later refresh and load-more.
	 */
	String id;
	LoadMoreListView listView;
	RefreshAndLoadMoreView loadMoreView;
	/**
	 * The item last tapped for an offering, kept so the request 1 response can update that same
	 * object.
	 */
	private JSONObject obj;
	private MyDialog.Builder builder;
	private TextView tvTip;
	private ImageView ivCancel;
	private Timer timer;

	@Override
	public int bindLayout() {
		return R.layout.a_wish_square_search;
	}

	@Override
	public void initParms(Bundle parms) {
		
	}

	@Override
	public void initView() {
		setTitle("", "", true);
		
		etText = (EditText) aq.id(R.id.etText).getView();
		tagLayout = (TagFlowLayout) aq.id(R.id.tagLayout).getView();
		
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		aq.id(R.id.llDel).clicked(this);
		historyTool = SearchHistoryTool.getInstance(act);
		initEt();
		initListView();
		showHistory();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llDel:
				TipView tipView = new TipView();
				tipView.setData("确定要清空记录?", "取消", "确定");
				tipView.setListener(new TipView.ResultListener() {
					
					@Override
					public void onResultListener(View view) {
						switch (view.getId()) {
							case R.id.btnSubmit:
								historyTool.del(key);
								// Empties the shown tags in place, because historyAdapter wraps
								// this same list.
								list.clear();
								historyAdapter.notifyDataChanged();
								break;
							default:
								break;
						}
					}
				});
				
				tipView.show(act);
				break;
		}
	}
	
	/**
	 * 搜索框
	 */
	private void initEt(){
		
		etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					//搜索
					id = etText.getText().toString();
					pageNumber = 1;
					historyTool.add(key, id);
					LoadData(id);
					change(false);
					
					// 隐藏软键盘
					View view = getCurrentFocus();
					hideKeyboard(view.getWindowToken());
				}
				// Returning false leaves the editor action unconsumed.
				return false;
			}
		});
		
		
		etText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Clearing the box switches back to history, which showHistory reloads from
				// storage.
				if(StringUtil.isEmpty(str)){
					change(true);
				}
			}
		});
	}
	
	/**
	 * 改变显示
	 * @param isHistory
	 */
	private void change(boolean isHistory){
		// Both panels are hidden first, so only the chosen one ends up visible.
		aq.id(R.id.llTag).gone();
		aq.id(R.id.llList).gone();
		if(isHistory){
			showHistory();
			aq.id(R.id.llTag).visible();
		}else{
			aq.id(R.id.llList).visible();
		}
	}
	
	private void showHistory(){
		list.clear();
		List<JSONObject> historyList = SearchHistoryTool.getInstance(act).search(key);
		if(historyList != null){
			list.addAll(historyList);
		}
		
		// The adapter is created once and then reused, and list is refilled in place. The click
		// listener is set again on each call.
		if(historyAdapter == null)
			historyAdapter = new HistoryAdapter(list);
		tagLayout.setAdapter(historyAdapter);
		historyAdapter.notifyDataChanged();
		
		historyAdapter.setViewClick(new HistoryAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View v, int position) {
				search(position);
			}
		});
		
	}
	
	private void search(int position){
		// The position indexes the history list. The entry's "title" becomes the search text.
		JSONObject item = list.get(position);
		if(item != null){
			//搜索
			change(false);
			String str = item.optString("title");
			
			id = str;
			pageNumber = 1;
			// setText fires afterTextChanged after change(false). With an empty title, this
			// switches the view straight back to history.
			etText.setText(str);
			LoadData(str);
		}
	}
	
	private void initListView(){
		//适配器
		if(adapter == null)
			adapter = new WishSquareAdapter(act, listObject, R.layout.item_wish_1);
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		//刷新
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is cleared at once, and the firstPage flag in the response clears it
				// again.
				listObject.clear();
				pageNumber = 1;
				LoadData(id);
			}
		});
		//加载监听
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData(id);
			}
		});
		//供奉
		adapter.setViewClick(new WishSquareAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position) {
				if (isLogin(true, false)) {
					// The position indexes the result list. The item is stored so that success
					// case 1 can mark it.
					obj = listObject.get(position);
					if(obj != null){
						LoadLamp(obj.optInt("lampOnId"));
					}
				}
			}
		});
		
		
	}
	
	private void LoadData(String id){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		//愿望广场
		params.put("type", 0);
		
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		// An empty search omits "id", so the request is sent with only session, type and paging.
		if(!StringUtil.isEmpty(id))
			params.put("id", id);
		
		qtHttpClient.ajaxPost(0, CloubApi.lampPageSquare, params, dataConstructor);
	}
	
	/**
	 * 供奉api
	 * @param lampOnId
	 */
	private void LoadLamp(int lampOnId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", lampOnId);
		
		qtHttpClient.ajaxPost(1, CloubApi.lampClifford, params, dataConstructor);
	}
	
	protected void LampSquareData(JSONObject data){
		JSONObject dt = data.optJSONObject("data");
		if(dt != null){
			// A page flagged firstPage replaces the list rather than adding to it, and lastPage
			// switches the footer to its end state.
			boolean firstPage = dt.optBoolean("firstPage");
			if(firstPage){
				listObject.clear();
			}
			
			boolean lastPage = dt.optBoolean("lastPage");
			if(lastPage){
				listView.onLoadEnd();
			}else{
				listView.onLoadHave();
			}
			
			JSONArray ja = dt.optJSONArray("list");
			if(ja != null && ja.length() > 0){
				for(int i = 0; i < ja.length() ; i++){
					// Null entries in the array are skipped.
					JSONObject obj = ja.optJSONObject(i);
					if(obj != null)
						listObject.add(obj);
				}
			}
			// The adapter is refreshed even when the page brought no items.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void doBusiness(Context mContext) {
		
	}
	
IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code and desc are read for both requests but used only for the offering.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
				case 0://获取愿望广场
					LampSquareData(data);
					break;
				case 1://供奉
					if(code == 1){
						try {
							// A missing blessNum reads as 0, so it becomes 1.
							obj.put("hadClifford", true);
							int blessNum = obj.optInt("blessNum");
							obj.put("blessNum", blessNum + 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						Countdown();
					}else{
						showToast(desc);
					}
					break;
			}
		}
		
		@Override
		public void start(int ajaxId) {
			
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			
		}
		
		// end runs for both requests, so an offering call also stops the refresh spinner and
		// load-more state.
		@Override
		public void end(int ajaxId) {
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}
		
		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Any dataSuccess callback sends the user to log in.
			toLogin();
		}
	
	};
	
	protected void showTip(String title) {
		// Each call builds a new dialog. The cancel icon is hidden, so only UIRun closes it.
		builder = new MyDialog.Builder(act, R.layout.d_tip_1);
		builder.create().show();
		tipView = builder.dialogView();
		
		tvTip = (TextView) tipView.findViewById(R.id.tvTip);
		tvTip.setText(title);
		
		ivCancel = (ImageView) tipView.findViewById(R.id.ivCancel);
		ivCancel.setVisibility(View.GONE);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		
	}
	
	int time = 0;
	private void Countdown() {
		
		// The task runs at 0, 500, 1000 and 1500 ms. At 0 ms, time is 3, so the tip is shown and
		// time becomes 2. By 1000 ms, time has fallen to 0, and at 1500 ms the else branch closes
		// the dialog, about 1.5 s after it opened.
		time = 3;
		
		// Cancelling the old timer keeps two countdowns from sharing time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimeRunnable(), 0, 500);
	}
	
	public  class TimeRunnable extends TimerTask{
		@Override
		public void run() {
			if(time >= 1){
				if(time == 3){
					// The task runs on the Timer's background thread, so the dialog work is posted
					// to the UI thread.
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showTip("为他祈福成功");
						}
					});
				}
				time--;
			}else{
				act.runOnUiThread(new UIRun(1));
			}
			
		}
	}

	class UIRun implements Runnable {
		
		int type;

		private UIRun(int type) {
			this.type = type;
			
		}

		@Override
		public void run() {
			// Only type 1 does anything: it stops the timer and dismisses the tip built by
			// showTip.
			switch (type) {
				case 1:
					timer.cancel();
					builder.dismiss1();
					break;
			}

		}
		
	}
}
