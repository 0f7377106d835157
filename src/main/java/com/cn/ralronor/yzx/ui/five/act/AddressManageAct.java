/*
 * Shows a paged list of addresses loaded from CloubApi.addressPage and handles the adapter's
 * delete, set-default, cancel-default and edit actions for each row. All three requests go through
 * the shared dataConstructor, which tells them apart by ajaxId: 0 loads a page, 1 changes isChoice
 * and 2 deletes. listObject is shared with the adapter, so every change to it must be followed by
 * notifyDataSetChanged. Row positions and the requested isChoice are stored in fields before a
 * request so that success can apply the result.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AddressManageAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageAct extends QTBaseActivity implements
		View.OnClickListener {

	@Override
	public int bindLayout() {
		return R.layout.a_address_manage;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// type_ stays 0 when no bundle is passed. With 0, editing a row opens AddAddressAct.
			// Any other value returns the row to the caller instead.
			type_ = parms.getInt("type");
		}
	}

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private AddressManageAdapter adapter;
	private int type_ = 0;

	@Override
	public void initView() {
		setTitle("收货地址管理", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
				.getView();
		aq.id(R.id.btnAdd).clicked(this);
		initListView();
	}

	private void initListView() {
		// The adapter is built once around listObject itself. Later changes to the list only show
		// after notifyDataSetChanged.
		if (adapter == null) {
			adapter = new AddressManageAdapter(act, listObject, R.layout.item_address);
		}
		listView.setAdapter(adapter);

		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listObject.clear();
				adapter.notifyDataSetChanged();
				// Pull-to-refresh restarts at page 1. The refreshing indicator is stopped in
				// dataConstructor.end.
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Moves to the next page before asking for it. For example, after page 2 has
				// loaded, this requests page 3.
				pageNumber++;
				LoadData(pageNumber);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		adapter.setListener(new AddressManageAdapter.ItemListener() {

			@Override
			public void onItemClickListener(int position, int type) {
				// position indexes listObject directly, so the adapter must show rows in the same
				// order.
				JSONObject obj = listObject.get(position);
				if (obj != null) {
					switch (type) {
					case DELETE:// 数据删除
						showDel(obj, position);
						break;
					case CHOICE:// 默认地址选择
						int checkPosition = adapter.getCheckPosition();
						// Tapping the row that is already checked sends nothing. Any other row is
						// sent with isChoice 1.
						if (checkPosition != position) {
							LoadChageChioce(obj, position, 1);
						}
						break;
					case EDIT:// 数据编辑
						Bundle data = new Bundle();
						data.putString("data", obj.toString());
						if (type_ == 0) {
							data.putInt("type", AddAddressAct.Edit);
							BaseStartActivity(AddAddressAct.class, data);
						}else {
							// Hands the row's JSON string back under "data" with RESULT_OK and
							// closes the screen.
							Intent intent = new Intent();  
							intent.putExtras(data);  
		                    setResult(RESULT_OK, intent);  
		                    finish();  
						}
						break;
					case CANCEL:// 默认地址取消选择
						// Cancelling the default sends isChoice 0 for the same row.
						LoadChageChioce(obj, position, 0);
						break;
					}
				}
			}
		});
	}

	private void showDel(final JSONObject obj, final int position) {
		TipTitleView tipView = new TipTitleView();
		tipView.setData("确定删除所选地址?", "提示");
		tipView.show(act);
		tipView.setListener(new TipTitleView.ResultListener() {

			@Override
			public void onResultListener(View view) {
				// Only the dialog's submit button starts the delete request. Any other button does
				// nothing.
				switch (view.getId()) {
				case R.id.btnSubmit:
					LoadDelete(obj, position);
					break;
				}
			}
		});
	}

	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so edits made in AddAddressAct show up on return.
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private int pageNumber = 1;

	private void LoadData(int pageNumber) {
		// A page-1 request empties the list first, so the reply replaces the rows rather than
		// adding to them.
		if (pageNumber == 1) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.addressPage, params, dataConstructor);
	}

	/**
	 * isChoice, chiocePosition and delPosition keep the target of the latest request until its
	 * response reaches success.
	 */
	private int isChoice;
	
	private void LoadChageChioce(JSONObject obj, int position,int isChoice) {
		this.isChoice = isChoice;
		this.chiocePosition = position;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", obj.optInt("id"));
		params.put("isChoice", isChoice);
		qtHttpClient.ajaxPost(1, CloubApi.addressEdit, params, dataConstructor);
	}

	private int delPosition;
	
	private int chiocePosition;
	
	private void LoadDelete(JSONObject obj, int position) {
		this.delPosition = position;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", obj.optInt("id"));
		qtHttpClient
				.ajaxPost(2, CloubApi.addressDelete, params, dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// In cases 1 and 2, only code 1 changes the local list. The desc message is toasted
			// either way.
			int code = data.optInt("code");
			String desc =  data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				showToast(desc);
				if(code == 1){
					// On success, the changed row takes the requested isChoice. The row the
					// adapter had checked is then set to 0, so one local default remains.
					JSONObject chageObj = listObject.get(chiocePosition);
					JSONObject chickObj = listObject.get(adapter.getCheckPosition());
					if(chageObj!=null){
						try {
							chageObj.put("isChoice", isChoice);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					if(chickObj!=null){
						try {
							chickObj.put("isChoice", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
				// The check position is cleared to -1 whether or not the server accepted the
				// change. fail does the same.
				adapter.setCheckPosition(-1);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				showToast(desc);
				if(code == 1){
					// Removes the row locally only when the server confirms it, so no reload is
					// needed.
					listObject.remove(delPosition);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// List loads (id 0) show no loading dialog because the refresh and load-more views
			// show progress. Edits and deletes show the dialog.
			switch (ajaxId) {
			case 0:
				break;
			default:
				showLoading();
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			switch (ajaxId) {
			case 1:
				adapter.setCheckPosition(-1);
				adapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void end(int ajaxId) {
			switch (ajaxId) {
			case 0:
				break;
			default:
				hiddenLoading();
				break;
			}
			// Both indicators are stopped after every request, including edits and deletes.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// A firstPage reply clears the list again, so two overlapping page-1 loads do not
			// duplicate rows.
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage switches the list's load-more footer into its end state, otherwise into the
			// has-more state.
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

	/**
	 * Action codes that the adapter passes to onItemClickListener as its type argument.
	 */
	public static final int DELETE = 0;
	public static final int CHOICE = 1;
	public static final int EDIT = 2;
	public static final int CANCEL = 3;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			Bundle data = new Bundle();
			// Opens AddAddressAct for a new address. Editing a row passes AddAddressAct.Edit along
			// with the row data.
			data.putInt("type", AddAddressAct.Add);
			BaseStartActivity(AddAddressAct.class,data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // Leaving by back always reports RESULT_OK with no data.
	    setResult(RESULT_OK);
	    finish();
	}
}
