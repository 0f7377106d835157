/*
 * Shows one list of orders, loaded page by page and optionally filtered by an order state, and
 * lets the user cancel, refund, pay for, track or confirm receipt of each order. LoadData fetches
 * pages from CloubApi.ogPage. The single dataConstructor receives every reply and tells requests
 * apart by ajaxId: 0 for a page, 1 for a cancel or refund, 2 for a confirm. listObject is the list
 * the adapter was built on, so ListData changes it in place and then notifies the adapter. A
 * cancel, refund or confirm that returns code 1 reloads the list from page 1.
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
import com.cn.ralronor.yzx.adapter.HOrderAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.LogisticsAct;
import com.cn.ralronor.yzx.ui.five.v5.HolyPayOrderAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HOrderFgm  extends QTBaseFragment{

	private LoadMoreListView listView;

	private RefreshAndLoadMoreView loadMoreView;

	private HOrderAdapter adapter;

	/**
	 * Next page to request, counting from 1. Refresh, resume and a successful order action reset
	 * it to 1, and load-more increments it before each request.
	 */
	private int pageNumber = 1;

	/**
	 * The adapter holds this same list object, so it must be changed in place and never
	 * reassigned.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	
	/**
	 * Order state sent as the list filter. A value of -1 sends no filter, and HolyOrderFgm uses -1
	 * for its first tab.
	 */
	private int state;

	public HOrderFgm() {
	}

	public HOrderFgm(int state) {
		this.state = state;
		Bundle args = new Bundle();
		args.putInt("state", state);
		setArguments(args);
	}

	@Override
	public void initParms(Bundle parms) {
		// A fragment that the system recreates takes its state back from the arguments.
		if (getArguments() != null) {
			state = getArguments().getInt("state");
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

	private void initListView() {

		// The adapter is created once and kept when the view is recreated, so the loaded rows
		// survive and only the list view is rebound to it.
		if (null == adapter) {
			adapter = new HOrderAdapter(act, listObject, R.layout.item_holy_order);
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData(pageNumber);
			}
		});
		
		//0取消订单 1去支付 2物流 3确认收货
		adapter.setViewClick(new HOrderAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position, int type) {
				// position indexes listObject, the list the adapter draws from, so each row lines
				// up with its order object.
				final JSONObject obj = listObject.get(position);
				if(obj == null){
					showToast("订单信息异常,请重新刷新");
					return;
				}
				switch (type) {
				case 0:
					showCancelOrderTip("是否确认取消订单?", obj, 0);
					break;
				case 1:
					toPay(obj);
					break;
				case 2:
					toLogistices(obj);
					break;
				case 3:
					showCancelOrderTip("是否确认收货?", obj, 1);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Opens the payment screen with the whole order as a JSON string, type 9 and request code 100,
	 * the code that HolyOrderFgm.onActivityResult checks.
	 */
	private void toPay(JSONObject obj){
		Bundle data = new Bundle();
		data.putString("data", obj.toString());
		data.putInt("type", 9);
		BaseStartActivity(HolyPayOrderAct.class, data,100);
	}

	protected void toLogistices(JSONObject obj) {
		Bundle data = new Bundle();
		// optInt gives 0 when the order has no numeric id; cancel and confirm send the id as a
		// string instead.
		data.putInt("orderId", obj.optInt("id"));
		data.putString("data", obj.toString());
		BaseStartActivity(LogisticsAct.class, data);
	}
	
	//0取消订单 1确认收货
	private void showCancelOrderTip(String tip,final JSONObject obj,final int type){
		TipTitleView tipView = new TipTitleView();
		tipView.setData(tip,"提示");
		tipView.show(act);
		// Clicks on any view other than btnSubmit are ignored, so closing the dialog another way
		// posts nothing.
		tipView.setListener(new TipTitleView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					if(type == 0){
						LoadCancelOrder(obj);
					}else if(type == 1){
						LoadConfirmOrder(obj);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list when the user returns from the payment or
		// logistics screens.
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private void LoadData(int pageNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		if(state != -1){
			params.put("state", state);
		}
		params.put("pageNumber", pageNumber);
		// Each page holds up to 10 orders.
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.ogPage, params, dataConstructor);
	}
	
	private void LoadCancelOrder(JSONObject obj){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderId", obj.optString("id"));
		// This local variable holds the order's own state from its JSON and shadows the list
		// filter field.
		int state = obj.optInt("state");
		// 按订单状态选择取消或退款接口
		switch (state) {
		case 0:
		case 1:
		case 3:
			// Order states 0, 1 and 3 post a cancel, and state 2 posts a refund. Any other state
			// posts nothing, so no toast or reload follows.
			qtHttpClient.ajaxPost(1, CloubApi.ogCancel, params, dataConstructor);
			break;
		case 2:
			qtHttpClient.ajaxPost(1, CloubApi.ogRefund, params, dataConstructor);
			break;
		}
	}
	
	private void LoadConfirmOrder(JSONObject obj){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderId", obj.optString("id"));
		qtHttpClient.ajaxPost(2, CloubApi.ogSure, params, dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {
	}
	
	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if(dt != null){
			// A first page replaces the current rows, so a refresh does not append duplicates,
			// while later pages append. For example, page 1 with 10 orders leaves 10 rows, and
			// page 2 with 4 more leaves 14.
			boolean firstPage = dt.optBoolean("firstPage");
			if(firstPage){
				listObject.clear();
			}
			// lastPage tells the list view whether to keep offering load-more.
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
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				showToast(desc);
				// code 1 marks success; the desc toast is shown in either case.
				if(code == 1){
					pageNumber = 1;
					LoadData(pageNumber);
				}
				break;
			case 2:
				showToast(desc);
				if(code == 1){
					pageNumber = 1;
					LoadData(pageNumber);
				}
				break;
			default:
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
			// end does the same for every ajaxId: it stops the pull-to-refresh spinner and resets
			// the load-more footer.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Ignores ajaxId, calls isLogin(true, true) and then closes the host activity.
			isLogin(true, true);
			act.finish();
		}
	};

}
