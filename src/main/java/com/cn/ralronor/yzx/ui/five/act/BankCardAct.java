/*
 * Shows a paged list of the user's bank cards. From this list the user can pull to refresh, load
 * more, mark a card as chosen, delete a card after confirming, or open a card in AddBankCardAct.
 * When started with type 1, tapping a card instead hands that card back to the caller. The list,
 * choice and delete requests all report to one IDataConstructor, and the ajaxId (0, 1 or 2) picks
 * the success branch. listObject is the adapter's backing list and is shared by every callback.
 * The rows targeted by the choice and delete requests are stored in fields before each request, so
 * the response can find them.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.BankCardAdapter;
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

public class BankCardAct extends QTBaseActivity implements View.OnClickListener{

	private BankCardAdapter adapter;
	private int pageNumber = 1;
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	/**
	 * Read from the "type" extra in initParms. When it is 1, tapping a row returns the card
	 * through setResult and closes the screen instead of opening the editor.
	 */
	private int type_ = 0;//默认：0；选择:1
	/**
	 * This is the same list object the adapter displays, so every change must be followed by
	 * notifyDataSetChanged to show on screen.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	
	/**
	 * The ajaxId matches the first argument of ajaxPost: 0 from LoadData, 1 from LoadChageChioce
	 * and 2 from LoadDelete.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void success(int ajaxId, JSONObject data,AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
				case 0:
					ListData(data);
					break;	
				case 1:
					showToast(desc);
					if(code == 1){
						// On success, the flag is moved locally without reloading: isChoice is
						// cleared on the row at the adapter's current check position, if there is
						// one, and set on the row saved in chiocePosition.
						JSONObject chageObj = listObject.get(chiocePosition);
						int checkPosition = adapter.getCheckPosition();
						if(checkPosition > -1){
							JSONObject chickObj = listObject.get(checkPosition);
							if(chickObj != null){
								try {
									chickObj.put("isChoice", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if(chageObj != null){
							try {
								chageObj.put("isChoice", 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The adapter's check position is reset whatever the result code is.
					adapter.setCheckPosition(-1);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					showToast(desc);
					if(code == 1){
						adapter.setCheckPosition(-1);
						// delPosition was stored by LoadDelete before the request. showEmpty then
						// swaps in the empty tip if this was the last card.
						listObject.remove(delPosition);
						showEmpty();
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}

		@Override
		public void start(int ajaxId) {
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// On failure, only the choice request resets the adapter's check state.
			if (ajaxId==1) {
				adapter.setCheckPosition(-1);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void end(int ajaxId) {
			// Stops both the swipe spinner and the load-more footer, whichever ajaxId ended.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data,AjaxStatus status) {
			isLogin(true, true);
		}
	};
	
	
	@Override
	public int bindLayout() {
		return R.layout.a_bank_card;
	}

	@Override
	public void initParms(Bundle parms) {
		if(parms!=null){
			// getInt returns 0 when "type" is absent, which keeps the default mode.
			this.type_ = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		setTitle("我的银行卡", "", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		aq.id(R.id.btnCreate).clicked(this);
		initListView();
	}

	/**
	 * 初始化
	 */
	public void initListView() {
		if(adapter == null){
			// The adapter is created once, around listObject itself.
			adapter = new BankCardAdapter(act, listObject, R.layout.item_bank_card);
		}
		listView.setAdapter(adapter);

		listView.setRefreshAndLoadMoreView(loadMoreView);
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh empties the list and redraws before asking for page 1 again.
				listObject.clear();
				adapter.notifyDataSetChanged();
				pageNumber = 1;
				LoadData(pageNumber);
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page number is advanced before the request. For example, after pages 1 and 2
				// have loaded, the next load-more asks for page 3.
				pageNumber++;
				LoadData(pageNumber);
			}
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		adapter.setListener(new BankCardAdapter.ItemListener() {
			
			@Override
			public void onItemClickListener(int position,int type) {
				// type is one of the DELETE, CHOICE or ITEM codes declared further down.
				final JSONObject obj = listObject.get(position);
				if(obj != null){
					switch (type) {
						case ITEM:
							if(type_ == 1){
								Intent intent = new Intent();
								// The card is passed back as a JSON string under "data", together
								// with "type" 1.
								intent.putExtra("data", listObject.get(position).toString());
								intent.putExtra("type", 1);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								// Opens AddBankCardAct with type 1 and the card's JSON. ToAddBank
								// opens the same screen with type 0 and no card.
								Bundle data = new Bundle();
								data.putInt("type", 1);
								data.putString("data", obj.toString());
								BaseStartActivity(AddBankCardAct.class, data);
							}
							break;
						case DELETE:
							showDel(obj, position);
							break;
						case CHOICE:
							int checkPosition = adapter.getCheckPosition();
							// Tapping the row already at the adapter's check position sends no
							// request.
							if(checkPosition != position){
								LoadChageChioce(obj, position);
							}	
							break;
					}
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded from page 1 on every resume, including the first, so cards changed
		// in AddBankCardAct show on return. ListData clears the old rows when the response marks
		// the first page.
		pageNumber = 1;
		LoadData(pageNumber);
	}
	
	
	private void showDel(final JSONObject obj,final int position){
		TipTitleView tipView=new TipTitleView();
		tipView.setData("确定删除该银行卡?", "提示");
		tipView.show(act);
		// The delete request is sent only when the dialog's btnSubmit is pressed.
		tipView.setListener(new TipTitleView.ResultListener() {
			
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					LoadDelete(obj, position);
					break;
				}
			}
		});
	}
	
	private void LoadData(int pageNumber){
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("pageNumber",pageNumber);
		// Pages hold 10 cards each, and page numbering starts at 1.
		params.put("pageSize",10);
		qtHttpClient.ajaxPost(0,CloubApi.bankCardPage,params,dataConstructor);
	}
	
	/**
	 * Row index of the choice request in flight, read back by the ajaxId 1 success branch.
	 */
	private int chiocePosition;
	private void LoadChageChioce(JSONObject obj,int position){
		this.chiocePosition = position;
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("bankCardId",obj.optInt("id"));
		params.put("isChoice",1);
		qtHttpClient.ajaxPost(1,CloubApi.bankCardEdit,params,dataConstructor);
	}
	
	/**
	 * Row index of the delete request in flight, read back by the ajaxId 2 success branch.
	 */
	private int delPosition;
	private void LoadDelete(JSONObject obj,int position){
		this.delPosition = position;
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("bankCardId",obj.optInt("id"));
		qtHttpClient.ajaxPost(2,CloubApi.bankCardDelete,params,dataConstructor);
	}
	
	protected void ListData(JSONObject data){
		JSONObject dt = data.optJSONObject("data");
		// A response with no "data" object shows the empty tip and leaves listObject and the
		// footer untouched.
		if(dt == null){
			aq.id(R.id.loadMoreView).gone();
			aq.id(R.id.tvNullTip).visible();
		}else{
			boolean firstPage = dt.optBoolean("firstPage");
			// Clearing on the first page makes a page-1 reload replace the rows rather than append
			// to them.
			if(firstPage){
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage puts the footer into its end state. Otherwise the footer allows another
			// load-more.
			if(lastPage){
				listView.onLoadEnd();
			}else{
				listView.onLoadHave();
			}
			
			JSONArray ja = dt.optJSONArray("list");
			if(ja != null && ja.length() > 0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					// Null entries in the array are skipped.
					if(obj != null){
						listObject.add(obj);
					}
				}
			}
			showEmpty();
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showEmpty(){
		// Shows either the list or the tvNullTip text, depending on whether listObject has any
		// rows.
		if(listObject.size() == 0){
			aq.id(R.id.loadMoreView).gone();
			aq.id(R.id.tvNullTip).visible();
		}else{
			aq.id(R.id.loadMoreView).visible();
			aq.id(R.id.tvNullTip).gone();
		}
	}
	
	/**
	 * Action codes passed as type to onItemClickListener.
	 */
	public static final int DELETE = 0;
	public static final int CHOICE = 1;
	public static final int ITEM = 2;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCreate:
			ToAddBank();
			break;
		}
	}
	
	private void ToAddBank(){
		Bundle data = new Bundle();
		data.putInt("type", 0);
		BaseStartActivity(AddBankCardAct.class, data);
	}
	
	
	
	
}
