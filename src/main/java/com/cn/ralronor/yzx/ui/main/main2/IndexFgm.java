/*
 * Drives the app's home screen: on view setup it binds the header widgets, builds the service grid
 * and fires six POST requests, and every reply arrives in one IDataConstructor that branches on
 * the integer request id. The replies fill the banner carousel, the master and information lists,
 * the temple image and three recommended-service cards, and pull-to-refresh reruns the same six
 * requests. Banner taps branch on their type field. The video and live types start a paid-access
 * chain: a details request, then a price or viewing-mode dialog, then an order request, then
 * Alipay, WeChat Pay or a password or code path. The static Constant.pay_type, the payType field,
 * videoObj, masterObj and roomGetId carry state between these steps, so the Alipay handler and the
 * WeChat broadcast receiver know which content to reopen after payment.
 */
package com.cn.ralronor.yzx.ui.main.main2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AdsAdapter;
import com.cn.ralronor.yzx.adapter.InformationAdapter;
import com.cn.ralronor.yzx.adapter.OneGvAdapter;
import com.cn.ralronor.yzx.adapter.OneTeacherAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.CalendarAct;
import com.cn.ralronor.yzx.ui.one.act.CompanyCultureAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.NumerologyServiceAct;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.PypyAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.ui.one.act.TempleAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.one.one2.act.ShopAct;
import com.cn.ralronor.yzx.ui.one.one2.act.VideoFortuneAct;
import com.cn.ralronor.yzx.ui.one.one2.act.VideoSchoolAct;
import com.cn.ralronor.yzx.ui.one.v4.EditCouponsAct;
import com.cn.ralronor.yzx.ui.three.act.LiveAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.RoundImageView;
import com.cn.ralronor.yzx.widget.VpSwipeRefreshLayout;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;
import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用首页
 * 
 */
public class IndexFgm extends QTBaseFragment implements View.OnClickListener{

	private FrameLayout flActivity,flVideoSchool,flCompanyCulture;
	private FrameLayout fl_service_1,fl_service_2,fl_service_3;
	private WithScrollGridView gridView ;
	private VpSwipeRefreshLayout refreshLayout;
	/**
	 * Hides the pull-to-refresh spinner. It is assigned in the instance initializer but reads
	 * refreshLayout, so it must only run after initView has set that field; end() posts it.
	 */
	private Runnable refreshRunnable;
	private TextView tvName1,tvEffect1,tvCareful11;
	private TextView tvName2,tvEffect2;
	private TextView tvName3,tvEffect3;
	private ImageView ivImage1,ivImage2,ivImage3;
	private AdLoopView adLoopView;//头部轮播图
	private LinearLayout llPYPY;
	private TextView tvTeacherTeam,tvMoreNumerologyService;
	private RoundImageView ivTemple;
	private LinearLayout llLightOnWish;
	private TextView tvInformationMore;
	/**
	 * Used only to delay refreshRunnable by one second after each request ends.
	 */
	private Handler handler = new Handler();
	
	{
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		};
	}
	
	List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Grid icons, paired by index with titles. Both arrays must keep the same length (10), because
	 * gridViewData reads icons[i] and titles[i] for i up to icons.length - 1.
	 */
	private int[] icons = {
			R.drawable.a03,
			R.drawable.k10,
			R.drawable.k11,
			R.drawable.cc00,
			R.drawable.cc02,
			R.drawable.cc03,
			R.drawable.k13,
			R.drawable.k09,
			R.drawable.a04,
			R.drawable.k12,
			
	};
	private String[] titles = {
			"在线问事",
			"改名命名",
			"择吉日",
			"视频算命",
			"开运商城",
			"点灯许愿",
			"流年测运",
			"风水服务",
			"祈福台",
			"在线看相",
	};
	private WithScrollListView listView_teacher;
	private WithScrollListView listView_information;
	/**
	 * Backing list of the service grid adapter. It holds 7 service items plus a trailing toggle
	 * item when collapsed, or 10 plus the toggle when expanded.
	 */
	private List<JSONObject> listObject_gv = new ArrayList<JSONObject>();
	private List<JSONObject> listObject_teacher = new ArrayList<JSONObject>();
	/**
	 * Raw banner objects from the ads reply; the carousel click listener looks items up here by
	 * position.
	 */
	private List<JSONObject> imgListObject = new ArrayList<JSONObject>();
	private OneGvAdapter gvAdapter;
	private InformationAdapter informationAdapter;
	private AdsAdapter adsAdapter;
	private OneTeacherAdapter teacherAdapter;
	private List<JSONObject> listObject_information = new ArrayList<JSONObject>();

	
	@Override
	public int bindLayout() {
		return R.layout.f_one;
	}

	/**
	 * addHeader runs before Load so that the adapters and text views the reply handlers write to
	 * already exist when answers come back.
	 */
	@Override
	public void initView(View view) {
		refreshLayout = (VpSwipeRefreshLayout) aq.id(R.id.refreshLayout).getView();
		refreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
		viewTop = aq.id(R.id.viewTop).getView();
		aq.id(R.id.title).getView().requestFocus();
		addHeader();
		setRefreshLayoutListener();
		Load();
		initWx();
	}
	
	
	private void initWx(){
		// Registers the app with the WeChat SDK under Constant.WX_APP_ID. payWx sends its PayReq
		// through this wxApi, so this must run before any WeChat payment.
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		wxApi.registerApp(Constant.WX_APP_ID);
		
		initReceiver();
	}
	
	//接收支付成功后广播
	private void initReceiver(){
		// Registered on the hosting activity and unregistered in onDestroy. It delivers the WeChat
		// payment outcome as a broadcast with action Constant.PAY_ACTION.
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		act.registerReceiver(payReceiver, filter);
	}
	/**
	 * 登录加载
	 */
	public void LoadLogin(){
		// After login only the information list is requested again, with the current session id.
		LoadInformation();
	}
	/**
	 * Fires six independent requests. Each reply is routed by its ajax id (0, 1, 2, 4, 9, 10) in
	 * dataConstructor.success, in whatever order the server answers.
	 */
	private void Load() {
		LoadAdsList();
		LoadMaster();
		LoadService();
		LoadGetTemple();
		LoadInformation();
		LoadIndexService();
	}

	private void LoadAdsList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Request id 0 returns the banner list, which AdsData handles.
		qtHttpClient.ajaxPost(0, CloubApi.adsList, params, dataConstructor);
	}
	private void LoadMaster() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Request id 1 returns the first page of three masters, which MasterData shows.
		params.put("pageNumber", 1);
		params.put("pageSize", 3);
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(1, CloubApi.masterPage, params, dataConstructor);
	}
	private void LoadService() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Request id 2: its reply reaches success, but the case for id 2 does nothing with it.
		qtHttpClient.ajaxPost(2, CloubApi.serviceList, params, dataConstructor);
	}
	private void LoadGetTemple() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Request id 4 returns the temple record, which TempleData handles.
		qtHttpClient.ajaxPost(4, CloubApi.buddhistGet, params, dataConstructor);
	}
	/**
	 * 资讯
	 */
	private void LoadInformation(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNumber", 1);
		params.put("pageSize", 3);
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Request id 9 returns the first three information items, which InformationData shows.
		qtHttpClient.ajaxPost(9, CloubApi.ifmPage, params, dataConstructor);
	}
	private void LoadIndexService(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Request id 10 returns the three recommended services, which IndexService places on the
		// cards.
		qtHttpClient.ajaxPost(10, CloubApi.serviceGetIndexService, params, dataConstructor);
	}
	
	protected void setRefreshLayoutListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each request's end() posts refreshRunnable, so the spinner stops about one
				// second after the first of these six requests finishes.
				Load();
			}
		});
	}
	/**
	 * Recommended-service objects stored by IndexService. The three fl_service click handlers read
	 * their id and do nothing while a slot is still null.
	 */
	private JSONObject obj1,obj2,obj3;
	private void addHeader() {
		ivImage1 = (ImageView) aq.id(R.id.ivImage1).getView();
		tvName1 = (TextView) aq.id(R.id.tvName1).getView();
		tvEffect1 = (TextView) aq.id(R.id.tvEffect1).getView();
		tvCareful11 = (TextView) aq.id(R.id.tvCareful11).getView();
		
		ivImage2 = (ImageView) aq.id(R.id.ivImage2).getView();
		tvName2 = (TextView) aq.id(R.id.tvName2).getView();
		tvEffect2 = (TextView) aq.id(R.id.tvEffect2).getView();
		
		ivImage3 = (ImageView) aq.id(R.id.ivImage3).getView();
		tvName3 = (TextView) aq.id(R.id.tvName3).getView();
		tvEffect3 = (TextView) aq.id(R.id.tvEffect3).getView();
		
		adLoopView = (AdLoopView) aq.id(R.id.adLoopView).getView();
		flActivity = (FrameLayout)aq.id(R.id.flActivity).getView();
		flVideoSchool = (FrameLayout)aq.id(R.id.flVideoSchool).getView();
		flCompanyCulture = (FrameLayout)aq.id(R.id.flCompanyCulture).getView();
		
		flActivity.setOnClickListener(this);
		flVideoSchool.setOnClickListener(this);
		flCompanyCulture.setOnClickListener(this);
		aq.id(R.id.flLive).clicked(this);
		gridView = (WithScrollGridView)aq.id(R.id.gridView).getView();
		gridView.setFocusable(false);
		// The adapter is given listObject_gv itself, and gridViewData changes that same list in
		// place before notifying. Reassigning the field would detach the grid from later updates.
		gvAdapter = new OneGvAdapter(act, listObject_gv, R.layout.item_onegv);
		gridView.setAdapter(gvAdapter);
		gridViewData();
		
		// Notified when banners reload, but not attached to a view here; the carousel gets its
		// data through adLoopView instead.
		adsAdapter = new AdsAdapter(act, imgListObject, R.layout.i_ads);
		startAds();
		
		listView_teacher = (WithScrollListView)aq.id(R.id.listView_teacher).getView();
		listView_teacher.setFocusable(false);
		// The null checks keep an existing adapter, and the list it was built with, if addHeader
		// runs again on the same fragment instance.
		if(teacherAdapter == null){
			teacherAdapter = new OneTeacherAdapter(act, listObject_teacher, R.layout.item_one_teacher);
		}
		listView_teacher.setAdapter(teacherAdapter);
		
		listView_information = (WithScrollListView)aq.id(R.id.listView_information).getView();
		listView_information.setFocusable(false);
		if(informationAdapter == null){
			informationAdapter = new InformationAdapter(act, listObject_information, R.layout.item_information);
		}
		listView_information.setAdapter(informationAdapter);
		llPYPY = (LinearLayout) aq.id(R.id.llPYPY).getView();
		llPYPY.setOnClickListener(this);
		tvTeacherTeam = (TextView) aq.id(R.id.tvTeacherTeam).getView();
		tvTeacherTeam.setOnClickListener(this);
		
		ivTemple = (RoundImageView) aq.id(R.id.ivTemple).getView();
		ivTemple.setOnClickListener(this);
		llLightOnWish = (LinearLayout) aq.id(R.id.llLightOnWish).getView();
		llLightOnWish.setOnClickListener(this);
		fl_service_1 = (FrameLayout) aq.id(R.id.fl_service_1).getView();
		fl_service_1.setOnClickListener(this);
		fl_service_2 = (FrameLayout) aq.id(R.id.fl_service_2).getView();
		fl_service_2.setOnClickListener(this);
		fl_service_3 = (FrameLayout) aq.id(R.id.fl_service_3).getView();
		fl_service_3.setOnClickListener(this);
		tvMoreNumerologyService = (TextView) aq.id(R.id.tvMoreNumerologyService).getView();
		tvMoreNumerologyService.setOnClickListener(this);
		tvInformationMore = (TextView) aq.id(R.id.tvInformationMore).getView();
		tvInformationMore.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes listObject_gv directly. The toggle item has type 0 and is
				// the last entry: position 7 when collapsed and 10 when expanded.
				JSONObject obj = listObject_gv.get(position);
				if(obj != null){
					int type = obj.optInt("type");
					// Tapping the toggle rebuilds the list in the other state instead of opening a
					// screen.
					if(type == 0){
						gridViewData();
					}else{
						Bundle data = new Bundle();
						// The remaining positions map to screens by index, not by title. The
						// VideoFortuneAct cases differ only in the type they pass (1, 2 or 3).
						switch (position) {
						case 0:
							BaseStartActivity(TeacherTeamAct.class);
							break;
						case 1:
							data.putInt("type", 2);
							BaseStartActivity(VideoFortuneAct.class, data);
							break;
						case 2:
							data.putInt("type", 3);
							BaseStartActivity(VideoFortuneAct.class, data);
							break;
						case 3:
							startService(9);
							break;
						case 4:
							BaseStartActivity(ShopAct.class, data, 101);
							break;
						case 5:
							BaseStartActivity(LightOnWishAct.class);
							break;
						case 6:
							startService(11);
							break;
						case 7:
							data.putInt("type", 1);
							BaseStartActivity(VideoFortuneAct.class, data);
							break;
						case 8:
							BaseStartActivity(PrayAct.class);
							break;
						case 9:
							startService(12);
							break;
						case 10:
							BaseStartActivity(CalendarAct.class);
							break;
						case 11:
							BaseStartActivity(TempleAct.class);
							break;
						case 12:
							data.putInt("type", 2);
							BaseStartActivity(VideoFortuneAct.class, data);
							break;

						default:
							break;
						}
					}
				}
			}
		});
	}

	// 点击跳转服务描述
	private void startService(int id) {
		Bundle data = new Bundle();
		// The service id is passed as a string together with type 1. toService sends the same kind
		// of id without a type.
		data.putString("id", "" + id);
		data.putInt("type", 1);
		BaseStartActivity(ServiceDescAct.class, data);
	}
	
	/**
	 * Switches the grid between its two states based on the current list size. On the first call
	 * the list is empty, so size is 7 and the list becomes 7 items plus "更多服务" (8 in total).
	 * Tapping the toggle then finds 8 items, so size becomes icons.length = 10 and the toggle
	 * becomes "收起" (11 in total). Tapping again finds 11 > 8, which returns the grid to 7.
	 */
	private void gridViewData(){
		int size;
		if(listObject_gv.size() <= 8 && listObject_gv.size() != 0){
			size = icons.length;
		}else{
			size = 7;//0-6
		}
		listObject_gv.clear();
		for (int i = 0; i < size; i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("icon", icons[i]);
				obj.put("title", titles[i]);
				obj.put("type", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listObject_gv.add(obj);
		}
		// The toggle is appended after the services with type 0, which the click listener uses to
		// tell it apart from service entries.
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", "更多服务");
			obj.put("icon", R.drawable.cc04);
			// Only the expanded state (size 10) switches the toggle to the collapse label and
			// icon.
			if(size > 8){
				obj.put("title", "收起");
				obj.put("icon", R.drawable.k14);
			}
			obj.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listObject_gv.add(obj);
		gvAdapter.notifyDataSetChanged();
	}

	private void startAds() {
	}

	/**
	 * 轮播图
	 * 
	 * @param obj
	 */
	protected void adLoopView(final JSONObject obj, final List<JSONObject> imglistObject) {
		if (obj != null) {
			Gson gson = new Gson();
			// Gson maps the {"list": [...]} wrapper built in AdsData onto LoopData. The carousel
			// is refreshed and restarted each time banners arrive, with a scroll duration of 1000
			// and an interval of 3000.
			LoopData loopData = gson.fromJson(obj.toString(), LoopData.class);
			adLoopView.refreshData(loopData);
			adLoopView.startAutoLoop();
			adLoopView.setScrollDuration(1000);
			adLoopView.setInterval(3000);
			adLoopView.setOnClickListener(new BaseLoopAdapter.OnItemClickListener1() {
				@Override
				public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
					// The tapped banner is looked up in imgListObject by position. Its type field
					// picks the destination and its ids field carries the target id.
					JSONObject obj = imglistObject.get(position);
					DebugUtil.error("hello ads:" + obj.toString());
					Intent intent = new Intent();
					Bundle data = new Bundle();
					int type = obj.optInt("type");
					switch (type) {
					case 1:
						intent.setClass(act, H5Act.class);
						data.putString("data", obj.toString());
						break;
					case 2:
						intent.setClass(act, ShopDescAct.class);
						data.putInt("id", obj.optInt("ids"));
						break;
					case 3:
						// Type 3 (video) opens no screen directly. It stores the video id in
						// videoObj, marks Constant.pay_type as the video flow and requests the
						// video (id 7); that reply either plays it or asks for payment.
						Constant.pay_type = Constant.pay_type_video_index_ads;
						videoObj = new JSONObject();
						try {
							videoObj.put("id", obj.optInt("ids"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						LoadGet(obj.optInt("ids"));
						return;
					case 4:
						//直播-取直播的信息，再跳转 
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("id",obj.optInt("ids"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Type 4 (live) keeps the room id in masterObj for a later LivePlayAct
						// launch. LoadRoomGet (id 5) then leads to playback, a replay or a
						// viewing-mode dialog. The method returns before the intent built here is
						// started.
						intent.setClass(act, LivePlayAct.class);
						data.putString("data", jsonObj.toString()); //id
						Constant.pay_type = Constant.pay_type_live_index_ads;
						masterObj = jsonObj;
						LoadRoomGet(obj.optInt("ids"));
						return;
					case 5:
						intent.setClass(act, MasterDesc1Act.class);
						data.putString("mUid", obj.optString("ids"));
						break;
					case 9:
						
						break;
					case 6:
						intent.setClass(act, TempleServiceDescAct.class);
						data.putInt("id", obj.optInt("ids"));
						break;
					case 7:
						intent.setClass(act, ServiceDescAct.class);
						data.putString("id", obj.optString("ids"));
						break;
					case 8:
						intent.setClass(act, ActivityDescAct.class);
						data.putInt("id", obj.optInt("ids"));
						break;
					default:
						// Unknown types are reset to 0 so the check below launches nothing.
						type = 0;
						break;
					}
					
					if(type != 0){
						// Type 9 builds no intent; it opens EditCouponsAct instead.
						if(type == 9){
							BaseStartActivity(EditCouponsAct.class);
						}else{
							
							// A banner whose ids is zero or missing gets an extra type 1 in its
							// bundle.
							if(obj.optInt("ids") ==0){
								data.putInt("type", 1);
							}
							
							intent.putExtras(data);
							startActivity(intent);
						}
					}
				}
			});
		}

	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flActivity:
			BaseStartActivity(ActivityAct.class);
			break;
		case R.id.flVideoSchool:
			BaseStartActivity(VideoSchoolAct.class);
			break;
		case R.id.flLive:
			BaseStartActivity(LiveAct.class);
			break;
		case R.id.llLightOnWish:
			BaseStartActivity(LightOnWishAct.class);
			break;
		case R.id.tvTeacherTeam:
			BaseStartActivity(TeacherTeamAct.class);
			break;
		case R.id.tvMoreNumerologyService:
			BaseStartActivity(NumerologyServiceAct.class);
			break;
		case R.id.fl_service_1:
			// obj1, obj2 and obj3 stay null until request 10 answers, so taps before that are
			// ignored.
			if(obj1 != null){
				toService(obj1.optInt("id"));
			}
			break;
		case R.id.fl_service_2:
			if(obj2 != null){
				toService(obj2.optInt("id"));
			}
			break;
		case R.id.fl_service_3:
			if(obj3 != null){
				toService(obj3.optInt("id"));
			}
			break;
		case R.id.tvInformationMore:
			BaseStartActivity(InformationAct.class);
			break;
		case R.id.ivTemple:
			BaseStartActivity(TempleAct.class);
			break;
		case R.id.llPYPY:
			BaseStartActivity(PypyAct.class);
			break;
		case R.id.flCompanyCulture:
			BaseStartActivity(CompanyCultureAct.class);
			break;

		default:
			break;
		}
	}
	
	//首页三个推荐服务
	private void toService(int id){
		Bundle data = new Bundle();
		data.putString("id", "" + id);
		BaseStartActivity(ServiceDescAct.class, data);
	}
	
	/**
	 * The live room being accessed. It is created from a banner with only an id, later given a
	 * price for the dialogs, and passed to LivePlayAct as its data extra.
	 */
	private JSONObject masterObj;
	
	/**
	 * The single callback for every request of this fragment; the first argument of each ajaxPost
	 * call selects the branch taken here.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code and desc are read for every reply, but only the payment-related branches (ids 5
			// to 8) use them.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				AdsData(data);
				break;
			case 1:
				MasterData(data);
				break;
			case 9:
				InformationData(data);
				break;
			case 2:
				
				break;
			case 4:
				TempleData(data);
				break;
			
			// Reply to the live-room order (id 6); desc is shown as a toast first. On code 1 the
			// next step depends on payType: 0 goes to Alipay, 1 to WeChat Pay, and 2 to 4 fetch
			// the room again with roomGetId when masterObj is set.
			case 6:
				showToast(desc);
				if(code == 1){
					 Constant.pay_type = Constant.pay_type_live_index_ads;
					 switch (payType) {
						case 0:
							payAlipay(data);
							break;
						case 1:
							payWx(data);
							break;
						case 2:
							if(masterObj != null){
								LoadRoomGet(roomGetId);
							}else if(code == 5){
								showTip(desc, 3);
							}else if(code == 4){
								showTip(desc, -1);
							}else if(code == 2){
								isLogin(true, true);
							}else{
								showToast(desc);
							}
							break;
						case 3:
						case 4:
							if(masterObj != null){
								LoadRoomGet(roomGetId);
							}else{
								showToast(desc);
							}
							break;
						default:
							break;
						}
				}else{
					// Failure handling shared by the order replies: codes 5 and 4 show a tip with
					// different second arguments, 2 calls isLogin, and anything else shows desc as
					// a toast.
					if(code == 5){
						showTip(desc, 3);
					}else if(code == 4){
						showTip(desc, -1);
					}else if(code == 2){
						isLogin(true, true);
					}else{
						showToast(desc);
					}
				}
				break;
			case 5:
				// Room reply (id 5). Code 3 carries a price as data, which is added to masterObj
				// before the user is asked how to watch; code 1 carries the room itself.
				if(code == 3){
					String price = data.optString("data");
					try {
						masterObj.put("price", price);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showLookType(masterObj);
				}else if(code == 1){
					JSONObject dt = data.optJSONObject("data");
					if(dt != null){
						// State 4 opens the recorded replay from recordUrl instead of the live
						// player. Nothing opens when recordUrl is empty.
						if(dt.optInt("state") == 4){
							String video = dt.optString("recordUrl");
							if(!StringUtil.isEmpty(video)){
								Bundle bundle = new Bundle();
								bundle.putString("data",video);
								bundle.putString("title", "");
								BaseStartActivity(RebroadcastAct.class, bundle);
							}
							return;
						}
						ToLivePlay(masterObj, dt);
					}
				}
				break;
			case 10:
				IndexService(data);
				break;
			case 7:
				// Video reply (id 7). Code 3 means a price is due, so it is stored in videoObj and
				// the pay view opens; code 1 opens the player right away.
				if(code == 3){
					double price = data.optDouble("data");
					try {
						videoObj.put("price", price);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showPayLook(videoObj);
				}else if(code == 1){
					ToDesc();
				}else{
					showTip(desc,-1);
					showToast(desc);
				}
			
				break;
			case 8:
				// Video order reply (id 8). Alipay and WeChat continue in their SDKs, while
				// payTypes 2 to 4 open the player at once.
				if(code == 1){
					Constant.pay_type = Constant.pay_type_video_index_ads;
					switch (payType) {
						case 0:
							payAlipay(data);
							break;
						case 1:
							payWx(data);
							break;
						case 2:
						case 3:
						case 4:
							ToDesc();
							break;
						default:
							break;
					}
				}else{
					if(code == 5){
						showTip(desc, 3);
					}else if(code == 4){
						showTip(desc, -1);
					}else if(code == 2){
						isLogin(true, true);
					}else{
						showToast(desc);
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Every reply routed here, whatever its id, is handled by a call to isLogin(true,
			// true).
			isLogin(true, true);
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			// Runs for every request, so both the loading indicator shown for ids 5 and 7 and the
			// refresh spinner are cleared here.
			hiddenLoading();
			handler.postDelayed(refreshRunnable, 1000);
		}

		@Override
		public void start(int ajaxId) {
			// Only the room and video lookups (ids 5 and 7) show a loading indicator; the page
			// loads run without one.
			switch (ajaxId) {
			case 5:
				showLoading();
				break;
			case 7:
				showLoading();
				break;
			default:
				break;
			}
		}
	};

	private void AdsData(JSONObject data) {
		// A missing or empty array leaves the current banners and carousel unchanged.
		JSONArray ja = data.optJSONArray("data");
		if (ja != null) {
			if (ja.length() != 0) {
				imgListObject.clear();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					if(obj != null){
						imgListObject.add(obj);
					}
				}
				adsAdapter.notifyDataSetChanged();
				
				// The loop view is fed a JSON object with a list key, so the array is wrapped
				// before adLoopView parses it with Gson.
				JSONObject obj = new JSONObject();
				try {
					obj.put("list", ja);
					adLoopView(obj, imgListObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void TempleData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if(dt != null){
			// The image path is appended to CloubApi.SERVLET_URL_IMAGE, and a39_20 is passed to
			// ImageHelper as the placeholder.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + dt.optString("indexImage"), ivTemple, R.drawable.a39_20);
		}
	}

	protected void MasterData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if(dt != null){
			JSONArray ja = dt.optJSONArray("list");
			if(ja != null){
				// Old masters are replaced only when the new list is non-empty; otherwise the
				// adapter is notified over the unchanged list.
				if(ja.length() > 0){
					listObject_teacher.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.optJSONObject(i);
						if(obj != null){
							listObject_teacher.add(obj);
						}
					}
				}
			}
			teacherAdapter.notifyDataSetChanged();
		}
	}
	
	private void InformationData(JSONObject obj){
		JSONObject dt = obj.optJSONObject("data");
		JSONArray ja = dt != null ? dt.optJSONArray("list") : null;
		// Unlike MasterData, this clears the list first, so a reply without data empties the
		// information section.
		listObject_information.clear();
		if(ja != null){
			if(ja.length() > 0){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.optJSONObject(i);
					if(item != null){
						listObject_information.add(item);
					}
				}
			}
		}
		informationAdapter.notifyDataSetChanged();
	}
	
	//初始化推荐服务值
	private void IndexService(JSONObject data){
		if(data != null){
			JSONObject obj = data.optJSONObject("data");
			if(obj != null){
				JSONObject service_fs = obj.optJSONObject("service_fs");
				if(service_fs != null){
					// Each of the three server keys fills one fixed card. A missing key leaves
					// that card's text and click target from the previous reply.
					obj1 = service_fs;
					tvName1.setText(getStr(service_fs.optString("name"), ""));
					tvEffect1.setText(getStr(service_fs.optString("intro"), ""));
					// The extra note view on the first card is hidden whenever that service
					// arrives.
					tvCareful11.setVisibility(View.GONE);
				}
				JSONObject service_zwds = obj.optJSONObject("service_zwds");
				if(service_zwds != null){
					obj2 = service_zwds;
					tvName2.setText(getStr(service_zwds.optString("name"), ""));
					tvEffect2.setText(getStr(service_zwds.optString("intro"), ""));
				}
				JSONObject service_xmx = obj.optJSONObject("service_xmx");
				if(service_xmx != null){
					obj3 = service_xmx;
					tvName3.setText(getStr(service_xmx.optString("name"), ""));
					tvEffect3.setText(getStr(service_xmx.optString("intro"), ""));
				}
			}
		}
	}
	
	//跳转直播
	private void ToLivePlay(JSONObject object,JSONObject live1){
		// object is masterObj and live1 is the room data from reply 5; both are passed to the
		// player as strings.
		if(object != null){
			Bundle data = new Bundle();
			data.putString("data", object.toString());
			data.putString("live", live1.toString());
			BaseStartActivity(LivePlayAct.class,data);
		}
	}
	
	private void LoadRoomGet(int id) {
		// Stored so that later order and payment callbacks can fetch the same room again.
		roomGetId = id;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(5, CloubApi.roomGet, params, dataConstructor);
	}
	
	private MyDialog.Builder builder;
	private View payView;
	private ImageView ivCancel;
	private LinearLayout llPay;
	private LinearLayout llCode;
	private ImageButton ibPay;
	private ImageButton ibCode;
	private Button btnNext;
	/**
	 * Viewing mode chosen in the dialog: -1 means none yet, 0 means pay and 1 means enter a code.
	 * It is reset on every showLookType.
	 */
	private int lookType = -1;
	
	
	private void showLookType(final JSONObject obj) {
		// Any previously open mode dialog is dismissed first. The view fields below are then
		// rebound to the new dialog's views.
		if(builder != null){
			builder.dismiss1();
		}
		lookType = -1;
		builder = new MyDialog.Builder(act, R.layout.d_select_paytype);
		builder.create().show();
		payView = builder.dialogView();
		ivCancel = (ImageView) payView.findViewById(R.id.ivCancel);
		llPay = (LinearLayout) payView.findViewById(R.id.llPay);
		llCode = (LinearLayout) payView.findViewById(R.id.llCode);
		ibPay = (ImageButton) payView.findViewById(R.id.ibPay);
		ibCode = (ImageButton) payView.findViewById(R.id.ibCode);
		btnNext = (Button) payView.findViewById(R.id.btnNext);
		
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		
		llPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chageType(0);
			}
		});
		
		llCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chageType(1);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pay leads to showPay with typeQLB 4. Code leads to showCode, whose order uses
				// payType 3.
				if(lookType == 0){
					builder.dismiss1();
					showPay(obj,4);
				}else if(lookType == 1){
					builder.dismiss1();
					showCode(obj);
				}else{
					showToast("请先选择观看方式");
				}
			}
		});
	}
	
	/**
	 * Records the mode and marks only the matching button as selected.
	 */
	private void chageType(int type){
		lookType = type;
		ibPay.setSelected(false);
		ibCode.setSelected(false);
		switch (type) {
		case 0:
			ibPay.setSelected(true);
			break;
		case 1:
			ibCode.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	PayPwdPopupWindow payPwd;
	private View viewTop;
	/**
	 * Pay method chosen in PayView and shared by the live and video flows. The reply handlers send
	 * 0 to payAlipay and 1 to payWx, and showPay sends 2 to 4 through the password prompt. It must
	 * be set before save, because the two-argument LoadCreateOrder reads it.
	 */
	private int payType = 0;
	
	private void showPay(final JSONObject obj,int typeQLB) {
		// typeQLB is 3 from the video flow and 4 from the live flow. PayView receives it along
		// with the price from obj.
		PayView payView = new PayView();
		payView.setTypeQLB(typeQLB);
		payView.showPay(act,obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {
			
			@Override
			public void onSelectListener(int payType) {
				IndexFgm.this.payType = payType;
				// Types 2, 3 and 4 ask for a payment password first; any other type orders at once
				// with an empty password.
				if(payType == 2 || payType == 3 || payType == 4){
					showPayPwd(obj);
				}else{
					save(obj,"");
				}
			}
		});
	}
	
	private void showPayPwd(final JSONObject obj) {
		// If the user has no payment password, a tip is shown and no order is made.
		if(!UserData.getInstance().getPayPwd()){
			showTip("支付密码未设置", 3);
			
		}else{
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onSelectListener(View v,int state) {
				}
				
				@Override
				public void onResult(String pwd) {
					save(obj,pwd);
				}
			});
		}
	}
	
	public void save(JSONObject obj,String payPwd){
		// Only type 2 is checked for an empty password here. Constant.pay_type then picks the
		// live-room order (id 6) or the video order (id 8).
		if(payType == 2 && StringUtil.isEmpty(payPwd)){
			showToast("支付密码异常");
			return;
		}else{
			if(Constant.pay_type == Constant.pay_type_live_index_ads){
				// The live order passes payType both as a number and, as text, in the content
				// slot. LoadCreateOrder only sends content, as a code, when payType is 3.
				LoadCreateOrder(obj.optInt("id"), payType, ""+payType, payPwd);
			}else if(Constant.pay_type == Constant.pay_type_video_index_ads){
				LoadCreateOrder(obj.optInt("id"), payPwd);
			}
		}
	}
	
	
	// -----------------------验证码-------------------------------
	private MyDialog.Builder builder3;
	private View view3;
	private EditText etCode3;
	private ImageView ivCancel3;
	private Button btnSubmit3;
	private void showCode(final JSONObject obj) {
		builder3 = new MyDialog.Builder(act, R.layout.d_code);
		builder3.create().show();
		view3 = builder3.dialogView();
		etCode3 = (EditText) view3.findViewById(R.id.etCode);
		ivCancel3 = (ImageView) view3.findViewById(R.id.ivCancel);
		btnSubmit3 = (Button) view3.findViewById(R.id.btnSubmit);
		
		ivCancel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder3.dismiss1();
			}
		});
		
		btnSubmit3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input is refused. Otherwise the code is sent as content with payType 3 and
				// no password.
				String code = etCode3.getText().toString().trim();
				if(StringUtils.isEmpty(code)){
					showToast("请先输入验证码");
				}else{
					builder3.dismiss1();
					LoadCreateOrder(obj.optInt("id"), 3, code,"");
				}
			}
		});
	}
	
	private void LoadCreateOrder(int id, int payType, String content,String payPwd) {
		// Overwrites the shared payType so that the reply handler for id 6 branches on the method
		// of this order.
		this.payType = payType;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		params.put("payType", payType);
		// The password is sent only for types 2 and 4, and the code only for type 3.
		if(payType == 2 || payType == 4){
			params.put("payPwd", payPwd);
		}
		if(payType == 3){
			params.put("code", content);
		}
		qtHttpClient.ajaxPost(6, CloubApi.roomPayWay, params, dataConstructor);
	}
	
	private void payWx(JSONObject obj) {
		// The data object of the order reply supplies the PayReq fields. The outcome arrives later
		// through PayReceiver, not in this method.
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
			req.extData = "app data";
			showToast("正在调起支付");
			wxApi.sendReq(req);
		} else {
			showToast("返回错误");
		}
	}
	
	IWXAPI wxApi ;
	
	/**
	 * Result codes compared with the data extra of the payment broadcast; only PAY_SUCCESS leads
	 * to any action.
	 */
	static final int PAY_SUCCESS = 0, PAY_ERROR = -1, PAY_CANCEL = -2;
	
	private void payAlipay(JSONObject obj) {
		// The data string of the order reply is passed unchanged to the Alipay SDK as order info.
		final String orderInfo = obj.optString("data");
	
		// payV2 blocks until the payment finishes, so it runs on a new thread and hands its result
		// map to mHandler, with what set to SDK_PAY_FLAG.
		final Runnable payRunnable = new Runnable() {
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
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private final int SDK_PAY_FLAG = 1001;
	
	/**
	 * Created without a Looper argument, so it delivers on the thread that constructs the
	 * fragment. handleMessage shows toasts and starts requests from there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// Status "9000" counts as success. Constant.pay_type then decides whether to fetch
				// the room again or open the video.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					if(Constant.pay_type == Constant.pay_type_live_index_ads){
						if(masterObj != null){
							LoadRoomGet(roomGetId);
						}
					}else if(Constant.pay_type == Constant.pay_type_video_index_ads){
						ToDesc();
					}
				} else {
					showToast("支付失败");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 跳转详情页
	 */
	protected void ToDesc() {
		// Opens the player only when videoObj exists with a non-zero id; videoObj is set by a type
		// 3 banner.
		if(videoObj != null){
			if(videoObj.optInt("id") != 0){
				Bundle data1 = new Bundle();
				data1.putInt("id", videoObj.optInt("id"));
				BaseStartActivity(VideoPlayAct.class, data1);
			}
		}
	}
	
	private JSONObject videoObj;
	
	
	private void LoadGet(int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// Request id 7, answered in success with either a price or direct access.
		qtHttpClient.ajaxPost(7, CloubApi.videoGet, params, dataConstructor);
	}
	
	PayVideoView payVideoView;
	
	/**
	 * 付费观看
	 * 
	 */
	public void showPayLook(final JSONObject obj) {
		payVideoView = new PayVideoView();
		// PayVideoView shows obj, which carries the price from reply 7. Tapping it leads to
		// showPay with typeQLB 3.
		payVideoView.show(act, obj);
		payVideoView.setViewClick(new PayVideoView.ViewClick() {
			@Override
			public void onViewClick(View view) {
				showPay(obj,3);
			}
		});
	}
	
	private void LoadCreateOrder(int id, String payPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// Unlike the live order, the password goes with types 2, 3 and 4. payType comes from the
		// field set in showPay.
		if(payType == 2 || payType == 3 || payType == 4){
			params.put("payPwd", payPwd);
		}
		params.put("payType", payType);
		qtHttpClient.ajaxPost(8, CloubApi.videoCreateOrder, params, dataConstructor);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initReceiver. The null check covers a destroy that
		// happens before initView ran.
		if(payReceiver != null){
			act.unregisterReceiver(payReceiver);
		}
	}
	private int roomGetId;
	PayReceiver payReceiver;
	
	/**
	 * An inner class, so it can call the fragment's loaders. It reacts only to success, then takes
	 * the same follow-up step as the Alipay handler.
	 */
	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the data extra reads as -1 (PAY_ERROR) and is ignored.
			int data = intent.getIntExtra("data", -1);
			if(data ==  PAY_SUCCESS){
				if(Constant.pay_type == Constant.pay_type_live_index_ads){
					if(masterObj != null){
						LoadRoomGet(roomGetId);
					}
				}else if(Constant.pay_type == Constant.pay_type_video_index_ads){
					ToDesc();
				}
			}
		}

	}

}
