/*
 * Lists the user's completed wishes ten per request and lets a row be deleted through a bottom
 * popup. Pages come from the lamp list endpoint as ajaxId 0, are appended to listObject, which the
 * adapter shares, and IsNo then switches between the list and the empty-state views. onResume and
 * pull-to-refresh restart at page 1, while load-more moves to the next page. A row click stores
 * its index in selectPosition and opens the popup, and confirming delete sends ajaxId 1, whose
 * success with code 1 removes that index from the list. Both wish buttons simply finish the
 * hosting activity.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.CompleteWishAdapter;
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
 * 我的心愿
 */
public class CompleteWishFgm extends QTBaseFragment implements View.OnClickListener{

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private CompleteWishAdapter adapter;
	/**
	 * 1-based page index: two load-mores take it from 1 to 3, and a refresh or onResume sets it
	 * back to 1.
	 */
	private int pageNumber = 1;
	/**
	 * The adapter holds this same list, so it is only changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	

	@Override
	public int bindLayout() {
		return R.layout.f_mywish;
	}

	@Override
	public void initView(View view) {
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		aq.id(R.id.btnToWish).clicked(this);
		aq.id(R.id.btnNewWish).clicked(this);
		initListView();
	}

	@Override
	public void doBusiness(Context mContext) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnToWish:
		case R.id.btnNewWish:
			act.finish();
			break;
		}
	}
	
	private void initListView() {
		// The adapter is built once, so a repeated initView reuses it along with the existing
		// list.
		if (adapter == null) {
			adapter = new CompleteWishAdapter(act, listObject, R.layout.item_my_wish_1);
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
				// The counter is raised before the request, so the response is read as the next
				// page and appended.
				pageNumber++;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter.setViewClick(new CompleteWishAdapter.ViewClick() {
			
			@Override
			public void onViewClick(View v, int position,int click) {
				// position indexes listObject directly; only click code 1 opens the popup, any
				// other code is ignored.
				JSONObject obj = listObject.get(position);
				switch (click) {
				case 1:
					// Saved here because the delete response only knows the request id and removes
					// this index.
					selectPosition = position;
					if (obj != null) {
						showPop(obj);
					}
					break;

				default:
					break;
				}
			}
		});
	}
	private PopupWindow popDelete;
	private View view;
	private LinearLayout popLLC;
	private Button btnDel;
	private Button btnCancel;
	private View otherView;
	private int selectPosition;
	private void showPop(JSONObject obj) {
		// The popup and its views are inflated once and reused; later calls only rebind the
		// listeners.
		if (popDelete == null) {
			view = LayoutInflater.from(act).inflate(R.layout.p_selector_1,null);
			popDelete = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
			// A non-null background together with outside-touchable lets a touch outside the popup
			// dismiss it.
			popDelete.setBackgroundDrawable(new BitmapDrawable());
			popDelete.setOutsideTouchable(true);
			
			popLLC = (LinearLayout) view.findViewById(R.id.popLL);
			btnDel = (Button) view.findViewById(R.id.btnDel);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);
			otherView = view.findViewById(R.id.other);
		}
		// Listeners are rebound on every call so the delete button acts on the row clicked last.
		setPopListener(obj);
		// Acts as a toggle: a second call while the popup is showing closes it instead.
		if (popDelete.isShowing()) {
			popDelete.dismiss();
		} else {
			popLLC.startAnimation(AnimationUtils.loadAnimation(act,
					R.anim.in_from_bottom)); // render动画
			// The local view anchors the popup to the bottom of the activity's decor view, not to
			// the inflated popup layout.
			View view = act.getWindow().getDecorView();
			popDelete.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	private void setPopListener(final JSONObject obj) {
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popDelete != null) {
					popDelete.dismiss();
				}
			}
		});
		otherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popDelete != null) {
					popDelete.dismiss();
				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popDelete != null) {
					popDelete.dismiss();
				}
				// The popup closes first and the removal happens only when the delete response
				// arrives.
				LoadDel(obj);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from the first page, so the list reflects changes made on other
		// screens.
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private void LoadData(int pageNumber) {
		// A first-page load empties the list at once, before the response arrives.
		if(pageNumber==1){
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ir", 1);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.lampMyLampOn, params, dataConstructor);
	}
	private void LoadDel(JSONObject obj) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		qtHttpClient.ajaxPost(1, CloubApi.lampDelete, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// ==获取返回的状态码
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				MyLampOnData(data);
				break;
			case 1:
				showToast(desc);
				if(code==1){
					// Removes the row by its stored index, so it relies on selectPosition still
					// pointing at the row that was clicked.
					listObject.remove(selectPosition);
					adapter.notifyDataSetChanged();
					IsNo();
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
			// Runs after every request, stopping both the refresh spinner and the load-more
			// footer.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// This callback always sends the user to the login flow through toLogin.
			toLogin();
		}
	};
	protected void MyLampOnData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// A server-flagged first page also clears the list, so a page 1 response never
			// duplicates rows.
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
					// Null entries in the array are skipped, so the list can end up shorter than
					// the array.
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
			IsNo();
		}
	}
	private void IsNo(){
		// An empty list shows llNo with its tip and hides btnNewWish; a non-empty list reverses
		// both.
		if(listObject.size()==0){
			aq.id(R.id.llNo).visible();
			aq.id(R.id.btnNewWish).gone();
			aq.id(R.id.tvTip).text("您暂未有已完成心愿");
		}else{
			aq.id(R.id.llNo).gone();
			aq.id(R.id.btnNewWish).visible();
		}
	}
}
