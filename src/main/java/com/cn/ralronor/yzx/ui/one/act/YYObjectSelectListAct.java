/*
 * Shows a paged list of masters for the user to pick from, then acts on the chosen entry according
 * to the mode read from the launch bundle: return it to the caller, open the service application
 * screen with it, or, in the ask mode, create an ask on the server and open a private chat. Modes
 * 0 and 1 fetch pages through the shared HTTP client, whose callbacks go to dataConstructor. Mode
 * 2 fetches through HttpTool, whose callbacks go to listener and are moved to the UI thread before
 * analysis runs. Both paths end in ListData, which clears listObject on the first page and appends
 * each page's items; when a later page fails, pageNumber is stepped back.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ServiceObjectAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.TipNoDialog;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择大师
 *
 */
public class YYObjectSelectListAct extends QTBaseActivity{

	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private ServiceObjectAdapter adapter;
	/**
	 * id is sent as the "id" parameter in modes 0 and 1; pageNumber starts at 1, is reset to 1 on
	 * refresh and is incremented on load more.
	 */
	private int id,pageNumber=1;
	/**
	 * Backing list shared with the adapter; ListData changes it and then notifies the adapter.
	 */
	private List<JSONObject> listObject = new ArrayList<>();
	private int type=0;//0返回所选大师，1进入服务申请，2超级问事
	private String card,serviceStr;
	/**
	 * askObj is an unfinished ask parsed from the bundle in mode 2 and blocks any new selection
	 * while set; selectObj keeps the entry sent to createAsk so analysis can open a chat with it
	 * once the server replies.
	 */
	private JSONObject askObj,selectObj;
	@Override
	public int bindLayout() {
		return R.layout.a_yy_object_selectlist;
	}

	@Override
	public void initParms(Bundle parms) {
		// With no bundle, type stays 0 and id stays 0.
		if(parms!=null){
			type = parms.getInt("type");
			// Mode 2 reads card and ask instead of id; a malformed ask string is only logged and
			// leaves askObj null, so selection is not blocked.
			if(type!=2)
				id = parms.getInt("id");
			else{
				card = parms.getString("card");
				String ask = parms.getString("ask");
				if(!StringUtil.isEmpty(ask)){
					try {
						askObj = new JSONObject(ask);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(type==1){
				serviceStr = parms.getString("service");
			}
		}
	}

	@Override
	public void initView() {
		setTitle("选择大师", "确定", true);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		initListView();
		pageNumber=1;
		LoadList();
		// In mode 2 with a pending ask, the tip appears as soon as the screen opens, while the
		// first page is still loading.
		if(askObj!=null&&type==2){
			showToAsk();
		}
	}
	private void showToAsk() {
		String name = askObj.optString("name");
		if(StringUtil.isEmpty(name))
			name = "大师";
		showTip("您与"+name+"的问事还未结束\n不可以选择其他大师哦", "立即进入", new TipNoDialog.ViewClick() {
			@Override
			public void onVieClick(View v) {
				// Opens the chat with the pending ask's userId and name, then closes this screen.
				RCloudTool.getInstance().startPrivateChat(act, ""+askObj.optInt("userId"), askObj.optString("name"), null);
				finish();
			}
		});
	}
	private void showTip(String tip,String btnText,TipNoDialog.ViewClick viewClick) {
		TipNoDialog tipNoDialog = new TipNoDialog();
		tipNoDialog.setTouchOutside(false);
		tipNoDialog.setData(tip,btnText);
		tipNoDialog.show(act, viewClick);
	}
	@Override
	public void onRightClick(View view) {
		int position=adapter.getSelectPosition();
		// -1 means no row is selected.
		if(position==-1){
			showToast("您还没有选择大师");
		}else{
			// The size check skips a selected index that no longer exists, for example after a
			// refresh cleared the list.
			if(listObject.size()>position){
				JSONObject obj = listObject.get(position);
				// Mode 0 returns the chosen entry as a JSON string under "data".
				if(type==0){
					Intent intent=new Intent();
					intent.putExtra("data", obj.toString());
					setResult(RESULT_OK, intent);
				}else if(type==1){
					Bundle data = new Bundle();
					data.putInt("type", YYServiceApplyTermsAct.master);
					data.putString("master",obj.toString());
					if(!StringUtils.isEmpty(serviceStr))
						data.putString("service", serviceStr);
					BaseStartActivity(YYServiceApplyTermsAct.class, data);
				}else if(type==2){
					// In mode 2 a pending ask shows the tip again; otherwise the entry is
					// remembered and createAsk is sent with its id.
					if(askObj!=null&&type==2)
						showToAsk();
					else{
						selectObj = obj;
						LoadCheckCard(obj.optInt("id"));
					}
				}
				// Modes 0 and 1 close at once; mode 2 closes only from the createAsk success or
				// the tip's button.
				if(type!=2)
					finish();
			}
		}

	}

	private void initListView() {
		if(adapter==null){
			adapter=new ServiceObjectAdapter(act, listObject, R.layout.item_service_object);
		}
		adapter.setType(type);
		listView.setAdapter(adapter);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		// Pull-to-refresh restarts at page 1, so ListData clears the list when the server flags
		// firstPage.
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNumber=1;
				LoadList();
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; the fail callbacks undo this.
				pageNumber++;
				LoadList();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}
	private void LoadList(){
		// Any other type loads nothing.
		if(type==0||type==1)
			LoadData();
		else if(type==2)
			LoadSuperAsk();
	}
	private void LoadData(){
		Map<String,Object>params=new HashMap<String,Object>();
		params.put("id", id);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.servicePageMaster, params, dataConstructor);
	}
	/**
	 * Values are sent as strings because HttpTool takes a Map of strings.
	 */
	private void LoadSuperAsk(){
		Map<String,String > params=new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", pageNumber+"");
		params.put("pageSize", "10");
		HttpTool.getInstance(act).HttpLoad(0, CloubApi.superAskGetAskMaster, params, listener);
	}
	private void LoadCheckCard(int mUserId){
		Map<String,String >params=new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("card", card);
		params.put("mUserId", mUserId+"");
		// Request id 1 lets analysis and fail tell the createAsk reply apart from list pages,
		// which use 0.
		HttpTool.getInstance(act).HttpLoad(1, CloubApi.superAskCreateAsk, params, listener);
	}
	IDataConstructor dataConstructor=new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            switch (ajaxId) {
                case 0:
                // Only id 0 is issued through this constructor; case 1 shares its handling.
                case 1:
                    if (data != null) {
                        JSONObject dt = data.optJSONObject("data");
                        if (dt != null)
                            ListData(dt);
                    }
                    break;
            }
		}

		@Override
		public void start(int ajaxId) {

		}


		@Override
		public void end(int ajaxId) {
			// Stops both the refresh spinner and the load-more footer, whatever the outcome.
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			// Example: loading page 3 fails, pageNumber goes back to 2, so the next load more asks
			// for page 3 again; page 1 never drops below 1.
			if(pageNumber>1)
				pageNumber--;
			showToast("服务器异常");
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};
	ResultListener listener =new ResultListener() {
		
		@Override
		public void success(final int id, Call call,Response response,final JSONObject obj) {
			// analysis touches views and may finish the activity, so it runs on the UI thread.
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}
		
		@Override
		public void state(int id, boolean isStartOrEnd) {
			// Spinners are stopped only when the flag is false.
			if(!isStartOrEnd){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadMoreView.setRefreshing(false);
						listView.onLoadComplete();
					}
				});
			}
		}
		
		@Override
		public void fail(final int checkeId, Call call, Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only list requests roll back the page; a failed createAsk leaves paging
					// alone.
					if(checkeId==0&&pageNumber>1)
						pageNumber--;
					showToast("服务器异常");
				}
			});
		}
	};
	private void analysis(int id,JSONObject obj) {
		int code = obj.optInt("code");
        String msg=obj.optString("msg");
        // Code 2 sends the user to login for either request, before any per-request handling.
        if(code==2){
            isLogin(true,true);
        }else{
        	switch (id) {
			case 0:
				// Other codes on a list page are ignored without a message.
				if(code==0){
					if(obj!=null){
						JSONObject dt = obj.optJSONObject("data");
						if(dt!=null)
							ListData(dt);
					}
				}
				
				break;
			case 1:
				if(code==0)
				{
					// Registers the master's id, name and head image URL (image base URL plus
					// "head") before opening a private chat keyed by that id.
					RCloudTool.getInstance().addUserInfo(""+selectObj.optInt("id"), selectObj.optString("name"), CloubApi.SERVLET_URL_IMAGE+selectObj.optString("head"));
					RCloudTool.getInstance().startPrivateChat(act, ""+selectObj.optInt("id"), selectObj.optString("name"), null);
					finish();
				}
				else
					showToast(msg);
				break;
			}
        }
	}

	protected void ListData(JSONObject dt) {
		boolean firstPage = dt.optBoolean("firstPage");
		// Clearing before appending makes a refresh replace the list rather than duplicate it.
		if(firstPage)
			listObject.clear();
		boolean lastPage = dt.optBoolean("lastPage");
		// lastPage stops further load more; otherwise load more is enabled again.
		if(lastPage)
			listView.onLoadEnd();
		else
			listView.onLoadHave();
		JSONArray ja = dt.optJSONArray("list");
		if(ja!=null&&ja.length()>0){
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				// Null entries in the array are skipped.
				if(obj!=null)
					listObject.add(obj);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
