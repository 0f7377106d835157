/*
 * Runs the live-streaming tab. It builds a three-page tab pager of LiveTypeFgm lists, an ad
 * carousel and a notice dialog, and fills the carousel and notice from two requests. An ad of type
 * 4, or a paid order, leads to LoadRoomGet, which asks ToLivePlayTool to open a room. When that
 * reports a price, the user picks a watch mode, then a payment method, and an order request
 * follows. The order response starts Alipay, starts WeChat, or plays directly. The fields
 * masterObj, roomObj and payType carry the selected room and payment choice between these
 * asynchronous steps, and Alipay results come back through mHandler while broadcasts come back
 * through PayReceiver.
 */
package com.cn.ralronor.yzx.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.SearchLiveAct;
import com.cn.ralronor.yzx.ui.three.fgm.LiveTypeFgm;
import com.cn.ralronor.yzx.ui.tool.ToLivePlayTool;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.WebViewUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.VideoPayTypeView;
import com.cn.ralronor.yzx.widget.dialog.VideoStatePopupWindow;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;
import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.cn.ralronor.yzx.widget.title.DragTopLayout;
import com.cn.ralronor.yzx.widget.title.PagerSlidingTabStrip1;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter;
import github.chenupt.multiplemodel.viewpager.PagerModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFgm extends QTBaseFragment implements View.OnClickListener {

	private DragTopLayout dragLayout;
	private RefreshAndLoadMoreView loadMoreView;
	private ViewPager viewPager;
	private PagerSlidingTabStrip1 pagerSlidingTabStrip;
	private ModelPagerAdapter adapter;
	LinearLayout fy_top;
	View viewTop;
	private AdLoopView adLoopView;
	
	/**
	 * Filter value chosen in the state popup, starting at -1. Refresh passes it to every page.
	 */
	private int state=-1;
	
	@Override
	public int bindLayout() {
		return R.layout.f_three;
	}

	@Override
	public void initView(View view) {
		setTitle("直播", R.drawable.cc78,true);
		fy_top = (LinearLayout) aq.id(R.id.fy_top).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		aq.id(R.id.etSearch).clicked(this);
		aq.id(R.id.iv_right_1).visible().image(R.drawable.cc79).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSelectState();
			}
		});
		
		loadMoreView=(RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		dragLayout = (DragTopLayout) aq.id(R.id.drag_layout).getView();
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		pagerSlidingTabStrip = (PagerSlidingTabStrip1) aq.id(R.id.tabs).getView();
		
		// All later setup, including pager, carousel, requests, WeChat registration and the pay
		// receiver, runs only when the layout contains drag_layout.
		if (dragLayout != null) {
			// Swipe refresh is turned off by onSliding and onRefresh callbacks and in the
			// COLLAPSED state, and turned back on for EXPANDED and SLIDING states. This keeps the
			// pull gesture from acting while the top panel is being dragged or is closed.
			dragLayout.listener(new DragTopLayout.PanelListener(){

					@Override
					public void onSliding(float ratio) {
						
						loadMoreView.setEnabled(false);
						
					}

					@Override
					public void onRefresh() {
						loadMoreView.setEnabled(false);
					}

					@Override
					public void onPanelStateChanged(DragTopLayout.PanelState panelState) {

						switch (panelState) {
							case COLLAPSED:
								loadMoreView.setEnabled(false);
								break;
							case EXPANDED:
								loadMoreView.setEnabled(true);
								break;
							case SLIDING:
								
								loadMoreView.setEnabled(true);
								break;
						}
					}
            });
			// initAds must assign adLoopView before Load's ads response reaches adLoopView(), and
			// initWx must create wxApi and the receiver before any payment can start.
			initViewPager();
			initLoadMoreView();
			initAds(); 
			Load();
			initWx();
		}	
	}
	private IWXAPI wxApi;
	
	/**
	 * wxApi is later used by payWx to send pay requests. initReceiver is called here, so the
	 * receiver exists only after WeChat setup.
	 */
	private void initWx() {
		 wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		 //注册到微信
		 wxApi.registerApp(Constant.WX_APP_ID);
		  
		initReceiver();
	}

	/**
	 * Each selection stores the chosen filter in state and immediately pushes it to all pages
	 * through Refresh.
	 */
	private void showSelectState(){
		
		 VideoStatePopupWindow ds=new VideoStatePopupWindow();

		 ds.show(act, fy_top);
		 
		 ds.setSelectListener(new VideoStatePopupWindow.SelectListener() {
			
			@Override
			public void onSelectListener(View view, int state) {
				ThreeFgm.this.state=state;
				
				Refresh();
			}
		});
	}
	
	private PayReceiver payReceiver;
	
	/**
	 * The receiver is registered on the host activity and must be unregistered in onDestroy to
	 * match.
	 */
	private void initReceiver(){
		payReceiver=new PayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		act.registerReceiver(payReceiver, filter);
	}
	@Override
	public void onRightClick(View view) {
		showNotice();
	}
	private WebView webView;
	/**
	 * Shows the notice text last stored by GKXZData in a WebView dialog. A new Builder is created
	 * on every call, and the cancel icon dismisses through it.
	 */
	public void showNotice() { 
		builder = new MyDialog.Builder(act, R.layout.d_notice_1);
		builder.create().show();
		noticeView = builder.dialogView();
		
		AQuery aqu=new AQuery(noticeView);
		ivCancel = (ImageView) noticeView.findViewById(R.id.ivCancel);
		
		webView=(WebView) aqu.id(R.id.webView).getView();
		loadHtml(notice);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

	}
	private void loadHtml(String content){
		WebViewUtil.loadHtml(webView, content);

	}
	/**
	 * The adapter is created only once and reused. getFragments returns the cached list after its
	 * first fill, so calling this again rebinds the same pages instead of creating new ones.
	 * Reselecting a tab through onTabReselected1 collapses the top panel.
	 */
	private void initViewPager() {
		final PagerModelManager factory = new PagerModelManager();
		factory.addCommonFragment(getFragments(), getTitles());
		if(adapter==null){
		    adapter = new ModelPagerAdapter(getChildFragmentManager(), factory);
		}
		viewPager.setAdapter(adapter);
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip1.OnTabReselectedListener() {
			
			@Override
			public void onTabReselected1(int position) {
				dragLayout.closeTopView(true);
			}
			
			@Override
			public void onTabReselected(int position) {
				
			}
		});

	}
	
	private List<String> getTitles() {
		List<String> strsList=new ArrayList<String>();
		String[] strs={"全部","直播","重播"};
		for(int i=0;i<strs.length;i++){
			strsList.add(strs[i]);
		}
		return strsList;
	}
	private LiveTypeFgm video1,video2,video3;
	List<LiveTypeFgm> list=new ArrayList<LiveTypeFgm>();
	/**
	 * Pages are matched to titles by index: -1 with 全部, 1 with 直播, 4 with 重播. Once the list holds
	 * three pages it is returned as is. Each page reports through listener whether it is scrolled
	 * to the bottom.
	 */
	private List<LiveTypeFgm> getFragments() {
        if(list.size()==3){
        	return list;
        }
        video1 = LiveTypeFgm.newInstance(-1);
        video2 = LiveTypeFgm.newInstance(1);
        video3 = LiveTypeFgm.newInstance(4);
        list.add(video1);
        list.add(video2);
        list.add(video3);
        video1.setListener(listener);
        video2.setListener(listener);
        video3.setListener(listener);
        
        return list;
	}
	LiveTypeFgm.OnVPScrollListener listener=new LiveTypeFgm.OnVPScrollListener() {
		@Override
		public void onScrollListener(boolean isBottom) {
			// Whether dragging the top panel is allowed follows the bottom flag reported by the
			// current page.
			dragLayout.setTouchMode(isBottom);
		}
	};
	
	/**
	 * Rebuilds the pager, reusing the cached adapter and fragments.
	 */
	private void RefVideo() {
		
		initViewPager();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.etSearch:
			BaseStartActivity(SearchLiveAct.class);
			break;
		}
	}
	private void initAds(){
		
		adLoopView=(AdLoopView) aq.id(R.id.adLoopView).getView();

	}
	/**
	 * The carousel data is parsed by Gson from an object of the form {"list": [...]}. Clicks use
	 * the adapter position to index into imglistObject, so the ad JSON is read from that list, not
	 * from LoopData.
	 */
	protected void adLoopView(JSONObject obj,final List<JSONObject> imglistObject) {
		if (obj != null) {

			Gson gson = new Gson();
			LoopData loopData = gson.fromJson(obj.toString(), LoopData.class);
			adLoopView.refreshData(loopData);
			adLoopView.startAutoLoop();// 开启自动轮播
			// 其他设置
			adLoopView.setScrollDuration(1000);
			/* 设置轮播的事件间隔 */
			adLoopView.setInterval(3000);

			adLoopView.setOnClickListener(new BaseLoopAdapter.OnItemClickListener1() {
					
					@Override
					public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
						JSONObject obj= imglistObject.get(position);
						
						Intent intent = new Intent();
						Bundle data = new Bundle();

						// Routes by ad type, passing "ids" as an int or a string depending on the
						// target. Type 1 wraps the id as {"id": n} JSON for H5Act, and type 4
						// opens no activity here.
						int type = obj.optInt("type");
						switch (type) {
						case 1:
							JSONObject jsonObj1 = new JSONObject();

							try {
								jsonObj1.put("id", obj.optInt("ids"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// web

							intent.setClass(act, H5Act.class);
							data.putString("data", jsonObj1.toString());

							break;
						case 2:
							intent.setClass(act, ShopDescAct.class);
							data.putInt("id", obj.optInt("ids"));
							break;

						case 3:
							intent.setClass(act, VideoPlayAct.class);
							data.putInt("id", obj.optInt("ids"));

							break;
						

						case 4:
							JSONObject jsonObj = new JSONObject();

							try {
								jsonObj.put("id", obj.optInt("ids"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// masterObj must be set before LoadRoomGet, because the price, order
							// and post-payment steps all read its "id".
							masterObj=jsonObj;
							LoadRoomGet(obj.optInt("ids"));
							return;
						case 5:
							intent.setClass(act, MasterDesc1Act.class);
							data.putString("mUid", obj.optString("ids"));

							break;

						case 6:
							intent.setClass(act, TempleServiceDescAct.class);
							data.putInt("id", obj.optInt("ids"));

							break;
						case 7:
							intent.setClass(act, ServiceDescAct.class);
							data.putString("id", obj.optString("ids"));
							
							break;
						}
						
						// optInt returns 0 when "type" is absent, so such ads start nothing.
						if(type!=0){
							intent.putExtras(data);
							ThreeFgm.this.startActivity(intent);
						}
						
					}
				}
			);
		}
	}
	

	/**
	 * When pages exist, refreshing only re-pushes the filter and stops the spinner at once.
	 * Otherwise it reloads ads and the notice, and end() stops the spinner.
	 */
	private void initLoadMoreView(){
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(list.size()!=0){
					ThreeFgm.this.Refresh();
					loadMoreView.setRefreshing(false);
				}else{
					ThreeFgm.this.Load();
				}
			}
		});
		
	}
	private void Refresh(){
		for (int i = 0; i < list.size(); i++) {
			LiveTypeFgm liveTypeFgm = list.get(i);
			if (liveTypeFgm != null) {
				liveTypeFgm.refreshState(state);
			}

		}
	}
	
	/**
	 * The two requests are told apart in dataConstructor.success by ajax ids 0 (ads) and 1
	 * (notice).
	 */
	private void Load(){
		LoadAdsList();
		LoadGKXZ();
	}
	private void LoadAdsList() {

		Map<String, Object> params = new HashMap<String, Object>();
		
		qtHttpClient.ajaxPost(0, CloubApi.roomAds, params, dataConstructor);
	}
	private void LoadGKXZ() {

		Map<String, Object> params = new HashMap<String, Object>();
		
		qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet + RulesType.zbgkxz, params, dataConstructor);
	}
	
	/**
	 * ToLivePlayTool is a shared instance, so each call replaces its listener. A result state of 3
	 * carries a price in "data". That price is copied into masterObj["price"] and then shown
	 * through the watch-mode chooser.
	 */
	private void LoadRoomGet(int id) {
		ToLivePlayTool livePlayTool=ToLivePlayTool.getInstance();
		livePlayTool.toLivePlay(act, id+"", masterObj);
		livePlayTool.setListener(new ToLivePlayTool.Listener() {
			
			@Override
			public void onResultListener(int state, JSONObject data) {
				if(state==3){
					try {
						masterObj.put("price", data.optString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showLookType(masterObj);
				}
			}
		});
		
		
	}
	
	/**
	 * Dispatches every response by ajax id. The "code" and "desc" fields are read first and used
	 * by cases 3 and 4.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:// roomAds
				AdsData(data);
				break;
			case 1:// zbgkxz
				GKXZData(data);
				break;
			case 3:
					// roomObj is cleared first so that ToPlay never uses a stale room. Code 3
					// means payment is needed. Code 1 with state 4 opens the recording URL only
					// when it is non-empty, code 1 with any other state goes back to live play,
					// and any other code shows desc.
					roomObj=null;
					if (code == 3) {
						
						try {
							masterObj.put("price", data.optString("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showLookType(masterObj);
					}else if(code==1){
						
						JSONObject dt = data.optJSONObject("data");
						if (dt != null) {
							roomObj=dt;
							if (dt.optInt("state") == 4) {
								String video = dt.optString("recordUrl");
								if (!StringUtil.isEmpty(video)) {
									Bundle bundle = new Bundle();
									bundle.putString("data", video);
									bundle.putString("title",  "");
									BaseStartActivity(RebroadcastAct.class, bundle);
								}

							} else {
								ToLivePlay(masterObj);
							}
						}
					}else{
						showToast(desc);
					}
				
				
				break;
			// Code 1 means the order was created. Constant.pay_type is set so that PayReceiver
			// accepts the later result broadcast. payType holds the value from the last
			// LoadCreateOrder: 0 goes to Alipay, 1 to WeChat, and 2 or 3 (balance or code) plays
			// directly. Any other code shows the top-up tip.
			case 4: {
				if (code == 1) {
					showToast(desc);
					
					Constant.pay_type=Constant.pay_type_live_ads;
					switch (payType) {
					case 0:
						payAlipay(data);
						break;
					case 1:
						payWx(data);
						break;
					case 2:
					case 3:
						ToPlay();
						break;

					default:
						break;
					}
				}
				else{
					showTip("您当前缘分不足!请充值!",-1);
				}
				break;
			}
			default:
				break;
			}

		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void end(int ajaxid) {
			// Called after each request, including the two sent by Load, so the refresh spinner
			// always stops.
			loadMoreView.setRefreshing(false);
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}

		@Override
		public void start(int ajaxId) {
		}
	
	};
	
	/**
	 * Used after balance or code payment. If the last room response was a replay (state 4) with a
	 * record URL, it opens that recording. Otherwise it asks for the room again by masterObj's id.
	 */
	private void ToPlay(){
		if(masterObj!=null){
			if (roomObj != null && roomObj.optInt("state") == 4) {
				String video = roomObj.optString("recordUrl");
				if (!StringUtil.isEmpty(video)) {
					Bundle bundle = new Bundle();
					bundle.putString("data", video);
					bundle.putString("title",  "");
					BaseStartActivity(RebroadcastAct.class, bundle);
				}

			} else {
				ToLivePlay(masterObj);
			}
		}
	}
	
	/**
	 * Takes the "id" from obj and runs the room lookup again.
	 */
	private void ToLivePlay(JSONObject obj) {
		int id = obj.optInt("id");
		LoadRoomGet(id);

	}
	/**
	 * Holds the current ad JSON objects in display order for click routing.
	 */
	List<JSONObject> imgListObject=new ArrayList<JSONObject>();
	
	/**
	 * The list is replaced only when the response holds a non-empty array, so an empty response
	 * keeps the previous ads for click lookup. Null entries are skipped. With org.json, putting a
	 * null ja removes the "list" key.
	 */
	private void AdsData(JSONObject data){
		JSONArray ja = data.optJSONArray("data");
		
		if(ja!=null&&ja.length()!=0){
			imgListObject.clear();
			for (int i = 0; i < ja.length(); i++) {

				JSONObject obj = ja.optJSONObject(i);

				if (obj != null) {

					imgListObject.add(obj);
				}

			}
		}
		
		JSONObject obj=new JSONObject();
		try {
			obj.put("list", ja);
			adLoopView(obj, imgListObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void GKXZData(JSONObject data){
		// Stored for showNotice. Until this response arrives, notice remains null.
		notice=data.optString("data");

	}

	
	/**
	 * Mode 0 goes to payment, mode 1 goes to the access-code dialog, and any other value asks the
	 * user to choose first.
	 */
	private void showLookType(final JSONObject obj){
		VideoPayTypeView view=new VideoPayTypeView();
		view.show(act, obj);
		view.setListener(new VideoPayTypeView.ResultListener() {
			
			@Override
			public void onResultListener(View view, int type) {
				if(type==0){
					showPay(obj);
				}else if(type==1){
					showCode(obj);
				}else{
					showToast("请先选择观看方式");
				}
			}
		});
	}
	
	/**
	 * PayView methods 2, 3 and 4 need the pay password. Others, such as 0 or 1, create the order
	 * straight away with an empty code and password. For example, choosing 4 opens the password
	 * popup, whose result sends the order with payType 2.
	 */
	private void showPay(final JSONObject obj){
		PayView payView=new PayView();

		payView.showPay(act, obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {
			
			@Override
			public void onSelectListener(int payType) {
				ThreeFgm.this.payType=payType;
				if(payType==2||payType==3||payType==4){
					showPayPwd(obj);
				}else{
					LoadCreateOrder(obj.optInt("id"), payType, "","");
				}

			}
		});
	}
	PayPwdPopupWindow payPwd;
	private void showPayPwd(final JSONObject obj){
		// Without a saved pay password the user only gets a tip. Otherwise the entered password is
		// sent as a balance order (payType 2).
		if (!UserData.getInstance().getPayPwd()) {

			showTip("支付密码未设置",3);
		} else {

			payPwd=new PayPwdPopupWindow();
			
			payPwd.show(act, viewTop);
			
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				
				@Override
				public void onSelectListener(View view, int state) {
					
				}
				
				@Override
				public void onResult(String result) {
					LoadCreateOrder(obj.optInt("id"), 2, "",result);
				}
			});
		}
	}
	private MyDialog.Builder builder3;
	private View view3;
	private EditText etCode3;
	private ImageView ivCancel3;
	private Button btnSubmit3;
	/**
	 * The trimmed code must be non-empty. The dialog closes before sending the order with payType
	 * 3 and the code.
	 */
	private void showCode(final JSONObject obj){
		builder3 = new MyDialog.Builder(act, R.layout.d_code);
		builder3.create().show();
		view3 = builder3.dialogView();
		etCode3 = (EditText) view3.findViewById(R.id.etCode);
		ivCancel3 = (ImageView) view3.findViewById(R.id.ivCancel);
		btnSubmit3 = (Button) view3.findViewById(R.id.btnSubmit);
		ivCancel3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				builder3.dismiss1();
			}
		});
		btnSubmit3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String code=etCode3.getText().toString().trim();
				if(StringUtils.isEmpty(code)){
					showToast("请先输入验证码");
				}else{
					builder3.dismiss1();
					LoadCreateOrder(obj.optInt("id"), 3, code,"");
				}
			}
		});
	}
	/**
	 * Room data from the last code 1 response to ajax id 3, which ToPlay reads to choose between
	 * replay and live.
	 */
	JSONObject roomObj=null;
	
	private MyDialog.Builder builder;
	private View noticeView;
	private ImageView ivCancel;
	private String notice;
	private JSONObject masterObj;
	/**
	 * Rewritten by each LoadCreateOrder and read when the order response (ajax id 4) arrives.
	 */
	private int payType = 0;//0->支付宝,1->微信,2->缘分支付,3->验证码
	/**
	 * Always sends sessionId, id and payType. payPwd is added only for type 2 and code only for
	 * type 3, and the response comes back as ajax id 4.
	 */
	private void LoadCreateOrder(int id,int payType,String content,String payPwd) {
		this.payType=payType;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		params.put("payType", payType);
		
		if(payType==2){
			params.put("payPwd", payPwd);
		}
		if(payType==3){
			params.put("code", content);
		}
		
		
		qtHttpClient.ajaxPost(4, CloubApi.roomPayWay, params, dataConstructor);
	}
	/**
	 * Compared with the broadcast's int extra "data", where only PAY_SUCCESS leads to action. A
	 * missing extra defaults to -1, the same as PAY_ERROR.
	 */
	private static final int PAY_ERROR=-1;
	private static final int PAY_CANCEL=-2;
	private static final int PAY_SUCCESS=0;
	/**
	 * Copies the signing fields of the response's "data" object into a WeChat PayReq. A missing
	 * "data" object only shows an error toast.
	 */
	private void payWx(JSONObject obj){
		JSONObject json = obj.optJSONObject("data");
		if (json != null) {
			PayReq req = new PayReq();
			req.appId = json.optString("appid");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = json.optString("package");
			req.sign = json.optString("sign");
			req.extData = "app data"; // optional
			showToast("正在调起支付");
			wxApi.sendReq(req);

		}else{
			showToast("返回错误");
		}

		
	}
	
	/**
	 * "data" holds the order string for Alipay. payV2 blocks, so it runs on a new thread, and its
	 * result map is posted to mHandler so the result is handled on the main thread.
	 */
	private void payAlipay(JSONObject obj) {
		final String orderInfo = obj.optString("data");

		 Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(act);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

	             // 必须异步调用
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
	}
	private final int SDK_PAY_FLAG = 1001;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                        LoadRoomGet(masterObj.optInt("id"));
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    	showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(payReceiver);
	}
	/**
	 * Acts only while Constant.pay_type holds the live-ads value set by the order response.
	 * Broadcasts on the same action that arrive while pay_type holds another value are ignored.
	 */
	public class PayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Constant.pay_type==Constant.pay_type_live_ads){
				
				int data=intent.getIntExtra("data", -1);
				
				if(data==PAY_SUCCESS){
					showToast("支付成功");
					LoadRoomGet(masterObj.optInt("id"));
				}
			}
			
		}
		
	}

}
