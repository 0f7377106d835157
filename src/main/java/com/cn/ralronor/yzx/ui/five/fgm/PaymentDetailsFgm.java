/*
 * Lists payment records page by page from CloubApi.recordPage, optionally filtered by payType and
 * by a record type that callers set through Update. Refresh, resume and Update restart from page
 * 1, and load-more asks for the next page. PageData folds each reply into listObject, the same
 * list the adapter draws from. dataConstructor parses replies only for ajaxId 0.
 */
package com.cn.ralronor.yzx.ui.five.fgm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PaymentDetailsAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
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

/**
 * payType arrives through the constructor argument and is kept in the arguments, from which a
 * tab that the system recreates takes it back.
 */
@SuppressLint("ValidFragment")
public class PaymentDetailsFgm extends QTBaseFragment {

	private LoadMoreListView listView;
	
	private RefreshAndLoadMoreView loadMoreView;

	private PaymentDetailsAdapter adapter;

	/**
	 * Next page to request, counting from 1. It is incremented before each load-more request.
	 */
	private int pageNumber = 1;
	
	/**
	 * The adapter shares this list, so change it in place, notify the adapter and never reassign
	 * it.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	
	/**
	 * Extra record type filter. The default, -1, sends none, and only Update changes it.
	 */
	private int type = -1;
	
	private int payType;
	
	public PaymentDetailsFgm() {
	}

	public PaymentDetailsFgm(int payType) {
		this.payType = payType;
		Bundle args = new Bundle();
		args.putInt("payType", payType);
		setArguments(args);
	}

	@Override
	public void initParms(Bundle parms) {
		if (getArguments() != null) {
			payType = getArguments().getInt("payType");
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.l_listview;
	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
	}
	
	private void initListView(){
		
		if(null == adapter){
			// The adapter is built once and reused when the view is recreated, which keeps the
			// rows already loaded.
			adapter=new PaymentDetailsAdapter(act, listObject, R.layout.item_payment);
		}
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listObject.clear();
				adapter.notifyDataSetChanged();
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onLoadMore() {
				pageNumber ++;
				LoadData(pageNumber);
			}
		});
	}
	
	/**
	 * Replaces the type filter and reloads from page 1, so earlier pages are dropped. It needs
	 * initView to have run first, because LoadData uses the adapter.
	 */
	public void Update(int type){
		this.type = type;
		pageNumber = 1;
		LoadData(pageNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private void LoadData(int pageNumber){
		// Clearing before the request empties the list at once, so rows from an old filter are not
		// shown while the new first page loads.
		if(pageNumber == 1){
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// A payType of -1 is left out of the request, so records of every pay type are listed.
		if(payType != -1){
			params.put("payType", payType);
		}
		if(type != -1){
			params.put("type", type);
		}
		params.put("pageNumber", pageNumber);
		// Each page holds up to 10 records.
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.recordPage, params, dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {

	}
	
	protected void PageData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if(dt != null){
			boolean firstPage = dt.optBoolean("firstPage");
			// A first page replaces the rows and later pages append. For example, 10 rows from
			// page 1 plus 3 from page 2 gives 13.
			if(firstPage){
				listObject.clear();
			}
			// lastPage decides whether the list view keeps offering load-more.
			boolean lastPage = dt.optBoolean("lastPage");
			if(lastPage){
				listView.onLoadEnd();
			}else{
				listView.onLoadHave();
			}
			JSONArray ja = dt.optJSONArray("list");
			if(ja != null && ja.length() >0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					if(obj != null){
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				PageData(data);
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			// end does the same for every ajaxId: it stops the refresh spinner and resets the
			// load-more footer.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Ignores ajaxId and hands off to toLogin.
			toLogin();
		}
	};
}
