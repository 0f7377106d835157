/*
 * Lists the user's wishes, ten per page, through request 0 to the lamp list endpoint with ir 0,
 * and lets each one be deleted through a bottom popup with request 1. Both requests share
 * dataConstructor, which tells them apart by ajaxId: list replies go to MyLampOnData, while a
 * delete reply removes the matching row from listObject locally instead of reloading. selectObj
 * carries the row being deleted from LoadDel to that reply. After each change to the list, IsNo
 * swaps between the empty view and the new-wish button.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NowWishAdapter;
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
 * 我的心愿  未点亮
 * @description 点击删除后，心愿数目跟着刷新
 */
public class NowWishFgm extends QTBaseFragment implements View.OnClickListener {
	
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;	
	private NowWishAdapter adapter;
	
	/**
	 * Next list page to request; onLoadMore raises it and a failed list request lowers it again.
	 */
	private int pageNumber = 1;
	/**
	 * Backing list of NowWishAdapter; the delete handler and MyLampOnData both edit it in place
	 * and then notify the adapter.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * The wish last sent for deletion. A delete reply with code 1 removes the row with its lampOnId.
	 */
	private JSONObject selectObj;
	
	//pop弹出菜单
	private PopupWindow popDelete;
	/**
	 * Views from the inflated popup layout, looked up once when the popup is first built and
	 * reused for every later showing.
	 */
	private LinearLayout popLLC;
	private Button btnDel,btnCancel;
	private View view;
	private View otherView;
	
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons close the host activity.
		case R.id.btnToWish:
		case R.id.btnNewWish:
			act.finish();
			break;
		}
	}

	private void initListView() {
		if (adapter == null) {
            adapter = new NowWishAdapter(act, listObject, R.layout.item_my_wish_1);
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMore() {
				pageNumber++;
				LoadData(pageNumber);
			}
		});
		
		adapter.setViewClick(new NowWishAdapter.ViewClick() {
			@Override
			public void onViewClick(View v, int position, int type) {
				// The adapter's position indexes listObject directly. Only type 1, the delete
				// action, is handled; any other type is ignored.
				JSONObject obj = listObject.get(position);
				switch (type) {
				case 1:
					showPop(obj);
					break;
				}
			}
		});
	}

	/**
	 * pop菜单
	 */
	private void showPop(final JSONObject obj) {
		// The popup is built once and kept; later calls reuse it and only rebind the listeners.
		if(popDelete == null) {
			view = LayoutInflater.from(act).inflate(R.layout.p_selector_1, null);
			popDelete = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
			// A background drawable is set together with outside-touchable so that touches outside
			// the content can dismiss the window.
			popDelete.setBackgroundDrawable(new BitmapDrawable());
			popDelete.setOutsideTouchable(true);
			popLLC = (LinearLayout) view.findViewById(R.id.popLL);
			btnDel = (Button) view.findViewById(R.id.btnDel);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);
			otherView= view.findViewById(R.id.other);
		}

		// Listeners are rebound on every call so that Delete acts on the row just tapped, not on
		// the row captured when the popup was first built.
		setPopListener(obj);

		// Works as a toggle: a call while the popup is visible only closes it.
		if (popDelete.isShowing()) {
			popDelete.dismiss();
		} else {
			// Animates the content panel in from the bottom, then anchors the full-screen popup to
			// the bottom of the activity's decor view.
			popLLC.startAnimation(AnimationUtils.loadAnimation(act, R.anim.in_from_bottom));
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
            public void onClick(View view) {
        	    if (popDelete != null) {
                    popDelete.dismiss();
                }
            }
        });
		
		btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        	    if (popDelete != null) {
                    popDelete.dismiss();
                }
        	    // The popup closes first and then the delete is posted; the row stays in the list
        	    // until the reply confirms it.
        	    LoadDel(obj);
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike the notice list, this always reloads page 1 on resume, so the wish count is
		// current each time the fragment returns.
		pageNumber = 1;
		LoadData(pageNumber);
	}

	private void LoadData(int pageNumber) {
		if (pageNumber == 1) {
			listObject.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ir", 0);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.lampMyLampOn, params, dataConstructor);
	}
	
	private void LoadDel(JSONObject obj) {
		// Remembered because the delete reply carries only ajaxId 1, so this is how the handler
		// knows which row to remove.
		selectObj = obj;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		qtHttpClient.ajaxPost(1, CloubApi.lampDelete, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code=data.optInt("code");
			String desc=data.optString("desc");
			switch (ajaxId) {
			case 0:
				MyLampOnData(data);
				break;
			case 1://删除
				// The server's desc is shown for every delete reply, whether or not it succeeded.
				showToast(desc);
				// Only code 1 removes a row, and the loop stops at the first row with the same
				// lampOnId. With rows A, B, C, deleting B removes index 1 and leaves A, C.
				if(code==1){
					for (int i = 0; i < listObject.size(); i++) {
						if (listObject.get(i).optString("lampOnId").equals(selectObj.optString("lampOnId"))) {
							listObject.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					//删除完判断，心愿是否都没有
					IsNo();
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Only list requests move the page counter, so only they roll it back; a failed delete
			// leaves paging untouched.
			if (ajaxId == 0 && pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public void end(int ajaxId) {
			// Runs for both request ids, so a finished delete also stops the refresh spinner and
			// the footer.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			toLogin();
		}
	};

	@Override
	public void doBusiness(Context mContext) {
	}

	protected void MyLampOnData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			if (firstPage) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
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
			// Rechecked after every page so the empty view matches the rows now held.
			IsNo();
		}
	}
	
	//判断，心愿是否都没有
	private void IsNo(){
		// An empty list shows llNo and hides btnNewWish; any row reverses both.
		if(listObject.size()==0){//都没有,隐藏添加新心愿
			aq.id(R.id.llNo).visible();
			aq.id(R.id.btnNewWish).gone();
		}else{//显示新的心愿
			aq.id(R.id.btnNewWish).visible();
			aq.id(R.id.llNo).gone();
		}
	}
}
