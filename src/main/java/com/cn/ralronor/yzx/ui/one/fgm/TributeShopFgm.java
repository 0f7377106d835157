/*
 * A fragment that shows a paged grid of offering items from the server and lets the user buy an
 * item or offer it, then returns the outcome to its host activity. LoadData posts request 0, and
 * its response flows through dataConstructor into ListData, which appends to listObject, the list
 * shared with the adapter. A tap on an item opens a dialog; a paid item goes through a price
 * confirmation, the payment password popup and LoadBuy (request 1), whose success chains into
 * LoadReplace (request 2), while free or owned items go to LoadReplace directly. Every submit path
 * needs obj, parsed from the "data" argument, to hold a nonzero iiId.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.annotation.SuppressLint;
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
import com.cn.ralronor.yzx.adapter.TributeShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.TipRightCancelView;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供奉神仙
 */
@SuppressLint("ValidFragment")
public class TributeShopFgm extends QTBaseFragment{
	private LoadMoreGridView gridView;
	private RefreshAndLoadMoreView loadMoreView;
	/**
	 * Parsed from the "data" argument; stays null when the string is empty or unparseable, which
	 * blocks the submit paths with a toast.
	 */
	private JSONObject obj;
	private TributeShopAdapter adapter;
	/**
	 * Page number starting at 1; it is raised before a load-more request and lowered again if that
	 * request fails.
	 */
	private  int pageNumber=1;
	/**
	 * Sent as the list request's type parameter and used to pick the item layout; the no-argument
	 * constructor leaves it at 0.
	 */
	private int type=0;
	/**
	 * Item id of the last purchase, kept so the purchase response can start the replace request
	 * for the same item.
	 */
	private int shopId;
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
	 * rows.
	 */
	private List<JSONObject> listObject=new ArrayList<JSONObject>();
	View viewTop;
	PayPwdPopupWindow payPwd;
	public TributeShopFgm(){}
	@SuppressLint("ValidFragment")
	public TributeShopFgm(int type){
		this.type=type;
	}
	
	@Override
	public int bindLayout() {
		return R.layout.l_gridview_1;
	}

	@Override
	public void initParms(Bundle bundle) {
		String data=bundle.getString("data");
		if(!StringUtils.isEmpty(data)){
			try {
				obj=new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView(View view) {
		gridView=(LoadMoreGridView) aq.id(R.id.gridView).getView();
		loadMoreView=(RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		viewTop=aq.id(R.id.viewTop).getView();
		initListView();
	}
	
	private void initListView(){
		int layoutId;
		// Maps type 1 to 4 onto the four item layouts, e.g. type 3 gives case 2 and
		// item_tribute_shop_2; type 0 or anything above 4 falls to the default layout.
		switch (type-1) {
		case 0:
			layoutId=R.layout.item_tribute_shop;
			break;
		case 1:
			layoutId=R.layout.item_tribute_shop_1;
			break;
		case 2:
			layoutId=R.layout.item_tribute_shop_2;
			break;
		case 3:
			layoutId=R.layout.item_tribute_shop_3;
			break;
		default:
			layoutId=R.layout.item_tribute_shop;
			break;
		}
		// Created only once, so rebuilding the view reuses the adapter and its loaded rows.
		if(adapter==null)adapter=new TributeShopAdapter(act, listObject,layoutId);
		gridView.setAdapter(adapter);
		gridView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1; the server's firstPage flag then makes ListData
				// clear the old rows.
				pageNumber=1;
				LoadData();
			}
		});
		gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 上拉加载
				pageNumber++;
				
				LoadData();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
		adapter.setViewClick(new TributeShopAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View view, int postion) {
				if(listObject.size()>=postion){
					JSONObject obj=listObject.get(postion);
					if(obj!=null){
						double price=obj.optDouble("price");
						int num=obj.optInt("myNum");
						String name=obj.optString("name");
						String brief=obj.optString("brief");
						int id=obj.optInt("id");
						// A free item (price 0) or an owned item (myNum nonzero) opens mode 1, the
						// direct offer; only a priced item with myNum 0 opens mode 0, the
						// purchase. For example, price 5 and myNum 0 gives showTip(0, ...).
						if(price==0){
							showTip(1, price, name, brief, id);
						}else if(num==0){
							showTip(0, price, name, brief, id);
						}else{
							showTip(1, price, name, brief, id);
						}
					}
				}
			}
		});
	}
	public void showTip(String tip ,final int id,final int i){
		TipTitleToView tipTitleToView=new TipTitleToView();
		tipTitleToView.setData(tip,"取消","确定");
		tipTitleToView.show(act);
		tipTitleToView.setListener(new TipTitleToView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				// 点击事件
				switch (view.getId()) {
				case R.id.btnSubmit:
					// An id of -1 sends the user to the recharge screen; any other id is treated
					// as an item id and goes to the payment password step.
					if(id==-1){
						//充值
						BaseStartActivity(RechargeAct.class);
					}else{
						showPayPwd(id);
					}
					break;
				}
			}
		});
	}
	private void showPayPwd(final int id) {
		// Without a payment password set, no popup opens and only a tip is shown.
		if(!UserData.getInstance().getPayPwd()){
			showTip("支付密码未设置", 3);
		}else{
			// The popup is anchored to viewTop; the entered password is passed with the item id to
			// LoadBuy.
			payPwd=new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				
				@Override
				public void onSelectListener(View v, int state) {
				}
				
				@Override
				public void onResult(String pwd) {
					LoadBuy(id, pwd);
				}
			});
		}
	}
	/**
	 * Mode 0 labels the button for buying and mode 1 for offering; any other mode keeps the
	 * default label.
	 */
	private void showTip( final int type, final double price, final String name, String tip,final int id){
		String btnStr="确认";
		switch (type) {
		case 0:
			btnStr="购买";
			break;
		case 1:
			btnStr="请为供品";
			break;
		default:
			break;
		}
		TipRightCancelView tipRightCancelView=new TipRightCancelView();
		tipRightCancelView.setData(tip, name,btnStr);
		tipRightCancelView.show(act);
		tipRightCancelView.setListener(new TipRightCancelView.ResultListener() {
			
			@Override
			public void onResultListener(View view) {
				// 点击事件
				switch (view.getId()) {
				case R.id.btnSubmit:
					// Both modes need obj with a nonzero iiId, and this is checked before any
					// request is sent.
					if(obj==null){
						showToast ("请前往请仙才来供奉噢!");
						return;
					}
					int iiId=obj.optInt("iiId");
					if(iiId==0){
						showToast ("请前往请仙才来供奉噢!");
						return;
					}
					// Mode 0 asks the user to confirm the price before the password step; mode 1
					// skips payment and sends the replace request at once.
					switch (type) {
					case 0:
						//购买
						showTip("是否确认支付"+price+"缘分?",id,0);
						return;
					case 1:
						//免费
						LoadReplace(id);
						return;
					}
					break;
				}
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty list, as on the first resume, loads page 1; otherwise the existing rows are
		// only redrawn, without a request.
		if(listObject.size()==0){
			pageNumber=1;
			LoadData();
		}else
			if(adapter!=null)adapter.notifyDataSetChanged();
	}
	private void LoadData() {
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("type", type);
		params.put("pageNumber",pageNumber);
		params.put("pageSize",10);
		// Request id 0 selects the list branch in dataConstructor; the page size is fixed at 10.
		qtHttpClient.ajaxPost(0, CloubApi.immortalOffering, params, dataConstructor);
	}
	
	private void LoadBuy(int id,String payPwd) {
		// Stored before the request because the success callback receives only the response.
		this.shopId=id;
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// An empty password sends nothing and only shows a toast.
		if(!StringUtil.isEmpty(payPwd)){
			params.put("payPwd", payPwd);
			qtHttpClient.ajaxPost(1, CloubApi.immortalBuy, params, dataConstructor);
		}else
			showToast("支付密码异常");
	}
	
	private void LoadReplace(int id) {
		// The iiId check is repeated because this method is also reached from the purchase success
		// path, which bypasses the dialog check.
		int iiId=obj.optInt("iiId");
		if(iiId==0){
			showToast ("请前往请仙才来供奉噢!");
			return;
		}
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		params.put("iiId", iiId);
		qtHttpClient.ajaxPost(2, CloubApi.immortalReplace, params, dataConstructor);
	}
	
	/**
	 * Request ids are 0 for the list, 1 for the purchase and 2 for the replace; only request 2
	 * shows a loading indicator, opened in start and closed in end.
	 */
	IDataConstructor dataConstructor=new IDataConstructor(){

		@Override
		public void start(int ajaxId) {
			switch (ajaxId) {
			case 2:
				showLoading();
				break;

			default:
				break;
			}
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code=data.optInt("code");
			String desc=data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				// A successful purchase goes straight into the replace request using shopId, so
				// buying an item also offers it.
				if(code==1){
					showToast(desc);
					LoadReplace(shopId);
				}else if(code==5){
					showTip(desc,3);
				}else if(code==4){
					showTip(desc,-1);
				}else if(code==2){
					isLogin(true, true);
				}else
					showToast(desc);
				break;
			case 2:
				showToast(desc);
				// On success the host activity receives RESULT_OK with type 1 and is closed.
				if(code==1){
					Intent intent=new Intent();
					intent.putExtra("type", 1);
					act.setResult(Activity.RESULT_OK, intent);
					act.finish();
				}
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String error) {
			// A failed load-more rolls the page back, so the next attempt asks for the same page
			// again: if page 3 fails, pageNumber returns to 2 and the next load-more requests 3.
			if(ajaxId==0&&pageNumber>1)pageNumber--;
			if(!StringUtils.isEmpty(error))showToast(error);
		}

		@Override
		public void end(int ajaxId) {
			// Runs after every request, so the refresh spinner and the load-more footer reset
			// whatever the outcome.
			loadMoreView.setRefreshing(false);
			gridView.onLoadComplete();
			switch (ajaxId) {
			case 2:
				hiddenLoading();
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
		
	};
	protected void ListData(JSONObject data) {
		JSONObject dt=data.optJSONObject("data");
		if(dt!=null){
			// firstPage clears the list before appending, so a refresh replaces the rows instead
			// of adding to them; lastPage tells the grid to stop offering load-more.
			boolean firstPage=dt.optBoolean("firstPage");
			if(firstPage){
				listObject.clear();
			}
			boolean lastPage=dt.optBoolean("lastPage");
			if(lastPage){
				gridView.onLoadEnd();
			}else
				gridView.onLoadHave();
			JSONArray ja=dt.optJSONArray("list");
			if(ja!=null&&ja.length()>0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj=ja.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list only holds usable
					// rows.
					if(obj!=null){
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void doBusiness(Context mContext) {
	}
}
