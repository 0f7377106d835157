/*
 * Runs the shopping cart screen: it loads the user's cart from the server, lists it, and lets the
 * user pick items to pay for, move or delete. Selection, item count and total price live in the
 * ShopCartDataHelper singleton, which is handed the list after each load; OperateUI reads
 * select-all state, count and price back from it. Every request goes through one IDataConstructor
 * keyed by ajax id: 0 lists the cart, 1 moves items (cardAddCollect), 2 deletes and 3 updates a
 * quantity. onResume resets the screen to comp mode and reloads, so the cart is fetched again
 * whenever the screen returns.
 */
package com.cn.ralronor.yzx.ui.four.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopCartAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.four.ShopCartDataHelper;
import com.cn.ralronor.yzx.ui.one.act.PaySPAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartAct extends QTBaseActivity implements View.OnClickListener {

	/**
	 * Static, so one mode is shared by every instance; set to comp in initView and onResume and
	 * toggled by onRightClick.
	 */
	public static ListState state;
	/**
	 * edit shows the move/delete bar llEdit1, comp shows the pay bar llComp.
	 */
	public static enum ListState {
		edit, comp;
	}

	private ShopCartDataHelper helper;

	private LoadMoreListView listView;
	private ShopCartAdapter adapter;
	private RefreshAndLoadMoreView loadMoreView;

	private ImageButton ibSelect;
	/**
	 * Backing list shared with the adapter and given to the helper; LoadList empties it and
	 * ListData refills it.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// For ids 1 to 3, code 1 means success; desc is toasted whatever the code.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				showToast(desc);
				if (code == 1) {
					// A successful move does not reload the list; it only calls removeAll, the
					// same call that clears select-all in onClick, and redraws totals and rows.
					helper.removeAll();
					OperateUI();
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				showToast(desc);
				if (code == 1) {
					// A successful delete fetches the whole list again.
					LoadList();
				}
				break;
			case 3:
				showToast(desc);
				if (code == 1) {
					try {
						// The new quantity is written into the row only after the server accepts
						// it, so a rejected update leaves the shown count as it was; obj and num
						// are the values from the latest updateNum.
						obj.put("num", num);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// List loads use the pull-to-refresh spinner rather than the loading dialog.
			if (ajaxId != 0) {
				showLoading();
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			// Refresh spinner and load-more footer are stopped after every request, whatever its
			// id or outcome.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
			if (ajaxId != 0) {
				hiddenLoading();
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}

	};

	@Override
	public int bindLayout() {
		return R.layout.a_shop_cart;
	}

	@Override
	public void initView() {
		setTitle("购物车", "编辑", true);
		helper = ShopCartDataHelper.getIntance();
		state = ListState.comp;

		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		ibSelect = (ImageButton) aq.id(R.id.ibSelect).getView();

		aq.id(R.id.btnPay).clicked(this);
		aq.id(R.id.btnMove).clicked(this);
		aq.id(R.id.btnDel).clicked(this);
		aq.id(R.id.llSelect).clicked(this);
		aq.id(R.id.btnMine).clicked(this);
		aq.id(R.id.btnStroll).clicked(this);

		initListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume drops back to comp mode with the pay bar, then reloads.
		aq.id(R.id.title_sub).text("编辑");
		state = ListState.comp;
		aq.id(R.id.llEdit1).gone();
		aq.id(R.id.llComp).visible();
		
		Load();
	}

	// ------------------------------View--------------------------------
	// 编辑或完成
	@Override
	public void onRightClick(View view) {
		// Toggles mode; the comp branch matches the reset in onResume.
		switch (state) {
		case comp:
			aq.id(R.id.title_sub).text("完成");
			state = ListState.edit;
			aq.id(R.id.llEdit1).visible();
			aq.id(R.id.llComp).gone();
			break;
		case edit:
			aq.id(R.id.title_sub).text("编辑");
			state = ListState.comp;
			aq.id(R.id.llEdit1).gone();
			aq.id(R.id.llComp).visible();
			break;
		}

		adapter.notifyDataSetChanged();
		OperateUI();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Adapter is built once around listObject, so later changes to that list appear after
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ShopCartAdapter(act, listObject, R.layout.item_shop_cart);
		}

		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the full list; onLoadMore is empty, so there is no
				// paging.
				LoadList();
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		adapter.setOperateListener(new ShopCartAdapter.OperateListener() {
			@Override
			public void select(int id, int position) {
				// Flips selection of that item id in the helper, then redraws rows and totals.
				helper.operateId(id);

				adapter.notifyDataSetChanged();
				OperateUI();
			}

			@Override
			public void updateNum(int id, int position, int type) {
				// position indexes listObject, the list the adapter shows.
				obj = listObject.get(position);
				if (obj == null) {
					showToast("数据出错");
					finish();
				} else {
					num = obj.optInt("num");
					if (type == 0) {
						// Quantity never drops below 1: num 1 with type 0 toasts and sends
						// nothing, num 3 with type 0 sends 2; any type other than 0 or 1 sends num
						// unchanged.
						if (num == 1) {
							showToast("已是最小数量");
							return;
						}
						num--;
					} else if (type == 1) {
						num++;
					}

					// The row itself is not changed here; case 3 of the callback writes num into
					// obj on success.
					LoadUpdate(id, num);
				}
			}
		});
	}

	private void OperateUI() {
		ibSelect.setSelected(helper.isSelectAll());
		aq.id(R.id.tvNum1).text("共" + helper.getSize() + "件商品");
		aq.id(R.id.tvPrice1).text(helper.getPrice() + "");
	}

	// ------------------------------Logic--------------------------------
	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onClick(View v) {
		// ids is read once for every button; an empty string means nothing is selected.
		String ids = helper.getIds();
		switch (v.getId()) {
		case R.id.btnPay:
			if (StringUtils.isEmpty(ids)) {
				showToast("请先选择要移动的商品");
			}else {
				Bundle data = new Bundle();
				data.putInt("type", 0);
				data.putString("ids", ids);
				// PaySPAct receives type 0, the selected cart ids, the goods ids and the selected
				// items as JSON, all taken from the helper.
				data.putString("goodsIds", helper.getGoodsIds());
				data.putString("data", helper.getJSONArray());

				BaseStartActivity(PaySPAct.class, data);
			}
			break;
		case R.id.btnMove:
			if (StringUtils.isEmpty(ids)) {
				showToast("请先选择要移动的商品");
			} else {
				// The move request posts helper.getGoodsIds as its "ids" parameter, not the cart
				// ids checked above.
				LoadMove(helper.getGoodsIds());
			}
			break;
		case R.id.btnDel:
			if (StringUtils.isEmpty(ids)) {
				showToast("请先选择要删除的商品");
			} else {
				// Deletion waits for the confirm dialog; ids is captured now, so the dialog
				// deletes the items selected when it opened.
				showTip("是否确认删除所选的" + helper.getSize() + "件商品", ids);
			}
			break;
		case R.id.llSelect:
			// Select-all follows the icon's current state, then the helper is updated to match.
			if (ibSelect.isSelected()) {
				ibSelect.setSelected(false);
				helper.removeAll();
			} else {
				helper.selectAll();
				ibSelect.setSelected(true);
			}

			OperateUI();
			adapter.notifyDataSetChanged();
			break;
		case R.id.btnMine:
			Intent intent = new Intent();
			// btnMine returns RESULT_OK with an empty intent, while btnStroll closes without
			// setting a result.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnStroll:
			finish();
			break;
		}
	}

	/**
	 * 提示框
	 */
	public void showTip(String tip, final String ids) {
		TipTitleToView tipTitleToView = new TipTitleToView();
		tipTitleToView.setData(tip, "取消", "确定");
		tipTitleToView.show(act);
		tipTitleToView.setListener(new TipTitleToView.ResultListener() {

			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				// Only the submit button starts the delete; other buttons do nothing here.
				case R.id.btnSubmit:
					LoadDel(ids);
					break;
				}
			}
		});
	}

	// ------------------------------RemoteData--------------------------------
	private void Load() {
		LoadList();
	}

	private void LoadList() {
		// Cleared before the request so the response rebuilds the list instead of appending to it.
		// The adapter is notified at once so the list view sees the emptied data.
		listObject.clear();
		adapter.notifyDataSetChanged();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(0, CloubApi.cardList, params, dataConstructor);
	}
	
	private void LoadMove(String ids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ids", ids);
		qtHttpClient.ajaxPost(1, CloubApi.cardAddCollect, params, dataConstructor);
	}
	
	private void LoadDel(String ids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ids", ids);
		qtHttpClient.ajaxPost(2, CloubApi.cardDelete, params, dataConstructor);
	}
	
	private JSONObject obj;
	private int num;
	/**
	 * Parameter num shadows the field; the field, set in updateNum, is what case 3 writes back.
	 */
	private void LoadUpdate(int id, int num) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		params.put("num", num);
		qtHttpClient.ajaxPost(3, CloubApi.cardUpdate, params, dataConstructor);
	}

	// ------------------------------DataToView--------------------------------
	protected void ListData(JSONObject data) {
		listView.onLoadEnd();

		JSONArray ja = data.optJSONArray("data");
		// A missing "data" array shows the empty state at once; an empty array passes through the
		// loop and reaches the same state through the size check below.
		if (ja == null) {
			aq.id(R.id.title_sub).gone();
			aq.id(R.id.llNo).visible();
			aq.id(R.id.llHave).gone();
		} else {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					try {
						// Every row starts unselected with "select" false, whatever was selected
						// before the reload.
						obj.put("select", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listObject.add(obj);
				}
			}

			// The helper is given the same list instance the adapter shows.
			helper.setCartList(listObject);
			OperateUI();
			adapter.setNotifyCount(0);
			adapter.notifyDataSetChanged();
			
			if (listObject.size() == 0) {
				aq.id(R.id.title_sub).gone();
				aq.id(R.id.llNo).visible();
				aq.id(R.id.llHave).gone();
			} else {
				aq.id(R.id.title_sub).visible();
				aq.id(R.id.llNo).gone();
				aq.id(R.id.llHave).visible();
			}
		}
	}

}
