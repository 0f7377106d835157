/*
 * Fragment screen that shows the signed-in user's practice score, grade and ranking above a paged
 * ranking list, or a login prompt when signed out. LoadInit runs when the fragment becomes visible
 * and 200 ms after each resume. It fetches the personal summary (request id 0) when login has just
 * turned on, and the first ranking page (id 1) while the list is empty. Pull-to-refresh reloads
 * both from page 1, and load-more requests the next page. Both requests share one listener that
 * switches to the UI thread and routes each reply by id through analysis.
 */
package com.cn.ralronor.yzx.ui.main.main2;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.qt.common.util.tool.Logger;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.BodyAndMindAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.UseAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.two.two.act.MeditationAct;
import com.cn.ralronor.yzx.ui.two.two.act.MyPracticeAct;
import com.cn.ralronor.yzx.ui.two.two.act.SurNameAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.refreshload.BaseRefreshLoadTool;
import com.cn.ralronor.yzx.utils.refreshload.RefreshLoadListener;
import com.cn.ralronor.yzx.widget.refresh.NoScrollLoadMoreListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BodyAndMindFgm extends QTBaseFragment implements View.OnClickListener {
	NoScrollLoadMoreListView listView ;
	LinearLayout llMeditation ;
	
	/**
	 * Login state seen at the previous LoadInit, compared with the current state to detect a
	 * signed-out to signed-in change.
	 */
	boolean isLogin = false ;
	
	private Handler mHandler = new Handler();
	/**
	 * Posted with a delay in onResume and removed in onPause, so a load still pending when the
	 * fragment pauses does not run.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			LoadInit() ;
		}
	};
	
	@Override
	public int bindLayout() {
		return R.layout.f_body_and_mind ;
	}
	@Override
	public void initView(View view) {
		setTitle("身心灵", "说明", false) ;
		
		llMeditation = (LinearLayout) aq.id(R.id.llMeditation).clicked(this).getView() ;
		aq.id(R.id.llMyPractice).clicked(this) ;
		
		listView = (NoScrollLoadMoreListView) aq.id(R.id.listView).getView() ;
		
		listView.setFocusable(false) ;
		llMeditation.requestFocus();
		llMeditation.setFocusable(true);
		
		initRefresh() ;
		initListView() ;
	}
	
	@Override
	protected void isVisibleToUser() {
		super.isVisibleToUser();
		LoadInit() ;
	}
	
	/**
	 * Example: stored isLogin false, user now signed in, list empty; LoadPracticeMy runs, then
	 * Load(false) calls it again along with page 1, so the summary can be requested twice. The
	 * stored state is updated only afterwards.
	 */
	private void LoadInit(){
		boolean loggedInNow = isLogin(false, false) ;
		if(!isLogin && loggedInNow){
			LoadPracticeMy() ;
		}
		if(listObject.size()==0){
			Load(false);
		}
		isLogin = isLogin(false, false) ;
		showLoginState(isLogin) ;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mHandler.postDelayed(runnable, 200);
	}
	
	@Override
	public void onPause() {
		mHandler.removeCallbacks(runnable);
		super.onPause();
	}
	
	private void showLoginState(boolean isLogin){
		if(isLogin){
			aq.id(R.id.refreshLayout).visible() ;
			aq.id(R.id.no).gone() ;
		}else{
			aq.id(R.id.refreshLayout).gone() ;
			aq.id(R.id.no).visible() ;
			
			// The login button is bound to onClick only in the signed-out branch.
			aq.id(R.id.btnLogin).text("立即前往登录").clicked(this) ;
			aq.id(R.id.tvTip).text("您还未登录,请前往登录") ;
		}
	}
	
	
	SmartRefreshLayout refreshLayout ;
	
	private void initRefresh(){
		refreshLayout = (SmartRefreshLayout) aq.id(R.id.refreshLayout).getView();
		BaseRefreshLoadTool.InitRefreshLoad(refreshLayout, new RefreshLoadListener() {

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				Load(false) ;
			}

			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				Load(true) ;
			}
			
		}) ;
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			Bundle data = new Bundle() ;
			data.putInt("type", 1) ;
			BaseStartActivity(LoginAct.class, data) ;
			break;
		case R.id.llMeditation:
			if(isLogin(true)){
				Logger.e("to:"+System.currentTimeMillis()) ;
				BaseStartActivity(MeditationAct.class) ;
			}
			break ;
		case R.id.llMyPractice:
			if(isLogin(true)){
				BaseStartActivity(MyPracticeAct.class) ;
			}
			break ;
		default:
			
			break;
		}
	}
	
	/**
	 * Created once and bound to listObject itself, so later edits to that list appear after
	 * notifyDataSetChanged.
	 */
	private BodyAndMindAdapter adapter ;
	private void initListView(){
		if(adapter==null){
			adapter = new BodyAndMindAdapter(act, listObject, R.layout.item_body_and_mind) ;
		}
		listView.setAdapter(adapter) ;
		
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		Bundle data = new Bundle() ;
		data.putInt("type", 1) ;
		BaseStartActivity(UseAct.class, data) ;
	}
	@SuppressWarnings("deprecation")
	private void toSurnames(){
		BaseStartActivity(SurNameAct.class) ;
	}
	
	private List<JSONObject> listObject = new ArrayList<JSONObject>() ;
	/**
	 * One-based page index of the last requested ranking page.
	 */
	int pageNumber = 1 ;
	
	/**
	 * Refresh resets to page 1 and also reloads the summary; load-more raises the page before the
	 * request, e.g. 2 to 3.
	 */
	private void Load(boolean isLoad){
		if(isLoad){
			pageNumber++ ;
		}else{
			LoadPracticeMy();
			pageNumber = 1 ;
		}
		LoadPracticePageRanking() ;
	}
	
	private void LoadPracticeMy(){
		String sessionId = UserData.getInstance().getSessionId() ;
		if(!StringUtil.isEmpty(sessionId)){
			Map<String, String> params = new HashMap<String, String>() ;
			params.put("sessionId", sessionId) ;
			// Id 0 marks the summary request; nothing is sent when there is no session id.
			HttpTool.getInstance(act).HttpLoad(0, CloubApi.practiceMy, params, listener) ;
		}
	}
	private void LoadPracticePageRanking(){
		Map<String, String> params = new HashMap<String, String>() ;
		params.put("pageNumber", ""+pageNumber) ;
		// Page size is fixed at 10 entries per request.
		params.put("pageSize", "10") ;
		HttpTool.getInstance(act).HttpLoad(1, CloubApi.practicePageRanking, params, listener) ;
	}
	
	ResultListener listener = new ResultListener() {
		
		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					analysis(id, obj) ;
				}
			}) ;
			
		}
		
		@Override
		public void state(final int id,final boolean isStartOrEnd) {
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isStartOrEnd){
						if(id==0){}
					}else{
						hiddenLoading();
						listView.onLoadEnd() ;
					}
				}
			}) ;
			
			
		}
		
		@Override
		public void fail(final int id, Call call, Exception e) {
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Rolls back only a failed ranking page above 1, so a failed load of page 3
					// returns pageNumber to 2 and the next load-more retries page 3.
					if(id==1 && pageNumber>1){
						pageNumber-- ;
					}
					showToast("服务器异常");
				}
			}) ;
			
		}
	};
	private void analysis(int id,JSONObject obj){
		// optInt gives 0 when "code" is absent, which matches no branch, so such a reply renders
		// nothing.
		int code = obj.optInt("code") ;
		if(code==2){
			// Code 2 goes to the login check for either request id.
			isLogin(true, true) ;
		}else{
			switch(id){
			case 0:
				if(code==1){
					ShowPracticeMy(obj) ;
				}
				break ;
			case 1:
				if(code==1){
					showPracticePageRanking(obj) ;
				}
				break ;
			}
		}
	}
	
	private void ShowPracticeMy(JSONObject obj){
		JSONObject data = obj.optJSONObject("data") ;
		if(data!=null){
			int score = data.optInt("score") ;
			int grade = data.optInt("grade") ;
			int ranking = data.optInt("ranking") ;
			
			aq.id(R.id.tvScore).text(""+score) ;
			// The grade value is used directly as an index into Constant.grades.
			aq.id(R.id.tvGrade).text(Constant.grades[grade]) ;
			aq.id(R.id.tvRanking).text("您当前的排名"+ranking);
		}
	}
	
	private void showPracticePageRanking(JSONObject data){
		JSONObject dt = data.optJSONObject("data") ;
		
		if(dt!=null){
			boolean firstPage = dt.optBoolean("firstPage") ;
			// Clearing on the first page makes a refresh replace the list instead of appending to
			// it.
			if(firstPage){listObject.clear(); }
			boolean lastPage = dt.optBoolean("lastPage") ;
			// On the last page load-more is turned off; otherwise it is turned back on.
			if(lastPage){listView.onLoadEnd() ;
				refreshLayout.setEnableLoadmore(false) ;
			}else{
				listView.onLoadHave();
				refreshLayout.setEnableLoadmore(true) ;
			}
			
			JSONArray ja = dt.optJSONArray("list") ;
			if(ja!=null && ja.length()>0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i) ;
					// Null array entries are skipped, so the list holds only objects.
					if(obj!=null){
						listObject.add(obj) ;
					}
				}
				
			}
			// Called after every page regardless of lastPage, before the adapter is told the list
			// changed.
			listView.setHaveMoreData(false) ;
			adapter.notifyDataSetChanged() ;
		}
	}
	
	
}
