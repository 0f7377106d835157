/*
 * Shows one master's profile, video list, evaluations and services, and lets the user like videos,
 * buy paid videos, book a service or start a chat. On open and on pull-to-refresh, Load sends a
 * detail request and a service-list request. Every request shares one callback that dispatches on
 * its ajax id: 0 is detail, 1 is service list, 2 is like, 3 is create order. Buying a paid video
 * chains an unlock dialog, a payment-method picker, an optional password popup, the create-order
 * request and then an Alipay, WeChat or password payment. The like and payment flows both record
 * the row index in selectPosition; the response handler or ToDesc reads it back later.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MasterEvaAdapter;
import com.cn.ralronor.yzx.adapter.MasterServiceAdapter;
import com.cn.ralronor.yzx.adapter.MasterVideoAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.VideoListAct;
import com.cn.ralronor.yzx.ui.one.act.YYServiceApplyTermsAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.cn.ralronor.yzx.widget.refresh.NoScrollLoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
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
 * 大师简述 1
 */
public class MasterDesc1Act extends QTBaseActivity implements View.OnClickListener  {
	
	/**
	 * Takes focus at the end of initView while both list views are made unfocusable, so initial
	 * focus lands on this header rather than on a list.
	 */
	private LinearLayout llTop;
	private MasterVideoAdapter adapter;
	// 大师uid
	private String mUid;
	
	/**
	 * Filled from the detail response's evaluateList. It is cleared and refilled in place because
	 * evaAdapter holds this same list instance.
	 */
	private List<JSONObject> evaList = new ArrayList<JSONObject>();
	private WithScrollListView listView;
	private MasterEvaAdapter evaAdapter;
	private NoScrollLoadMoreListView listView_eva;

	
	/**
	 * Shared by all four requests. start and end bracket each request, and success branches on the
	 * ajax id passed to ajaxPost.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void success(int ajaxId, JSONObject data,AjaxStatus status) {
			
			 // code and desc are read once for every response; each case then interprets code on
			 // its own terms.
			 int code = data.optInt("code");
			 String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				 MasterData(data);
				break;
			case 1:
				 ServiceListData(data);
				break;
			case 2:
				showToast(desc);
				if(code==1){
					// selectPosition was set by LoadZan before the request, so this is the row
					// that was tapped. The like state is flipped and the count moved with it: zan
					// false and zanNum 5 becomes true and 6, while true and 6 becomes false and 5.
					JSONObject obj = listObject.get(selectPosition);
					boolean wasZan = obj.optBoolean("zan");
					try {
						boolean zan=true;
						if(wasZan){
							zan=false;
						}else{
							zan=true;
						}
						obj.put("zan", zan);
						obj.put("zanNum", obj.optInt("zanNum")+(zan?1:(-1)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// obj is the same instance held in listObject, so a notify is enough to redraw
					// the changed row.
					adapter.notifyDataSetChanged();
				}else{
				}
				break;
			case 3:
				 if(code==1){
					 // Marks the pending payment as a video purchase so PayReceiver reacts to the
					 // WeChat result broadcast.
					 Constant.pay_type=Constant.pay_type_video;
					 // payType was stored by showPay before the order was created. Types 2, 3 and
					 // 4 call no third-party SDK, so a success code opens the video at
					 // selectPosition straight away.
					 switch (payType) {
					case 0://支付宝
						payAlipay(data);
						break;
					case 1://微信
						payWx(data);
						break;
					case 2://支付密码支付
					case 3:
					case 4:
						ToDesc();
						break;
					default:
						break;
					}
				 }else if(code==5){
					 showTip(desc,3);
				 }else if(code==4){
					 showTip(desc,-1);
				 }else if(code==2){
					 isLogin(true, true);
				 }else {
					 showToast(desc);
				 }
				break;

			default:
				break;
			}
		}
		
		@Override
		public void start(int ajaxId) {
			// Runs once per request, so a refresh that sends two requests shows and hides loading
			// twice.
			showLoading();
		}
		
		
		@Override
		public void end(int ajaxId) {
			hiddenLoading(); 
			// Whichever request finishes first stops the pull-to-refresh spinner.
			loadMoreView.setRefreshing(false);
		}
		@Override
		public void fail(int ajaxId, JSONObject data,String statusMsag) {
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data,AjaxStatus status) {
			isLogin(true, true);
		}
	};
	private JSONObject master;
	private ImageView ivHead;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
    /**
     * Index into listObject shared by the like and purchase flows. It must still point at the
     * intended row when the response or payment result arrives, because both read
     * listObject.get(selectPosition).
     */
    private int selectPosition;
	private WithScrollListView listView_service;
	private List<JSONObject> listObject_service = new ArrayList<JSONObject>();
	private MasterServiceAdapter serviceAdapter;
	private RefreshAndLoadMoreView loadMoreView;
	private View viewTop;
	/**
	 * Raw JSON strings handed in by the caller. A non-empty masterStr is forwarded to
	 * ServiceDescAct in place of the fetched master.
	 */
	private String serviceStr;
	private String masterStr;
	
	
	@Override
	public int bindLayout() {
		return R.layout.a_master_desc_1;
	}

	@Override
	public void initParms(Bundle parms) {
		 // With no bundle, mUid stays null and both requests are sent with a null mUid.
		 if(parms!=null){
			 mUid=parms.getString("mUid");
			 serviceStr=parms.getString("service");
			 masterStr=parms.getString("master");
		 }
	}
	@Override
	public void doBusiness(Context mContext) {
	}


	@Override
	public void initView() {
		setTitle("大师简介", "", true);
		loadMoreView=(RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		viewTop=aq.id(R.id.viewTop).getView();
		listView=(WithScrollListView) aq.id(R.id.listView).getView();
		listView_eva=(NoScrollLoadMoreListView) aq.id(R.id.listView_eva).getView();
		listView.setFocusable(false);
		llTop=(LinearLayout) aq.id(R.id.llTop).getView();
		ivHead=(ImageView) aq.id(R.id.ivHead).getView();
		listView_service=(WithScrollListView) aq.id(R.id.listView_service).getView();
		listView_service.setFocusable(false);
		llTop.setFocusable(true);
		llTop.setFocusableInTouchMode(true);
		llTop.requestFocus();
		aq.id(R.id.tvVideoMore).clicked(this);
		aq.id(R.id.btnYYService).clicked(this);
		aq.id(R.id.btnQuestion).clicked(this);
		
		// The adapters must exist before Load, because the response handlers call
		// notifyDataSetChanged on all three. initWx also registers the payment receiver before any
		// purchase can start.
		initEvaListView();
		initRefresh();
		initWx();
		initListView();
		initServiceListView();
		Load();
	}
	@Override
	public void onClick(View arg0) {
		Bundle data =new Bundle();
		switch (arg0.getId()) {
		case R.id.tvVideoMore://视频更多
			data.putString("mUid", mUid);
			BaseStartActivity(VideoListAct.class, data);
			break;
		case R.id.btnYYService://约服务
			toService();
			break;
		case R.id.btnQuestion://提问
			toChat();
			break;

		default:
			break;
		}
	}
	/**
	 * 约服务
	 */
	private void toService() {
		// Needs a logged-in user and a loaded master; before the detail response arrives, the tap
		// does nothing. Both branches pass the fetched master's JSON.
		if(isLogin(true, false)){
			if(master!=null){
				Bundle data = new Bundle();
				data.putInt("type", YYServiceApplyTermsAct.master);
			if(!StringUtils.isEmpty(masterStr)){
				data.putString("master", master.toString());
			} else{
				data.putString("master", master.toString());
			} 
			if(!StringUtils.isEmpty(serviceStr)){
			}
			BaseStartActivity(YYServiceApplyTermsAct.class, data);
			}
		}
	}
	/**
	 * 提问
	 */
	private void toChat() {
		if(isLogin(true, false)){
			if(master!=null){
				Bundle data = new Bundle();
				// onLine 1 registers the master's name and full avatar URL with RCloudTool and
				// then opens a private chat. 0 shows the offline toast, and any other value shows
				// the busy toast.
				int onLine = master.optInt("onLine");
				if(onLine==1){
					RCloudTool.getInstance().addUserInfo(master.optString("userId"), master.optString("name"), CloubApi.SERVLET_URL_IMAGE+master.optString("head"));
					RCloudTool.getInstance().startPrivateChat(act, master.optString("userId"),master.optString("name"), data) ;
				}else if (onLine==0){
					showToast("大师不在线,不能问事");
				} else{
					showToast("大师忙碌,不能问事");
				}
				data.putInt("type",1);
				data.putString("data", master.toString());
			}
		}
	}
	/** 评价 */
	private void initEvaListView() {
		listView_eva.onLoadEnd(false);
		if (evaAdapter == null) {
			evaAdapter = new MasterEvaAdapter(act, evaList, R.layout.item_master_eva);
		}
		listView_eva.setAdapter(evaAdapter);
		// The tvState button in an evaluation row opens the chat when state is 0 and service
		// booking for any other state.
		evaAdapter.setViewClickListener(new MasterEvaAdapter.ViewClickListener() {
			@Override
			public void onViewClick(View v, int position, int state) {
				switch (v.getId()) {
				case R.id.tvState:
					if(state==0){
						toChat();
					}else{
						toService();
					}
					break;
				}
			}
		});
	}
	
	/**
	 * 刷新
	 */
	private void initRefresh(){
		listView_eva.setRefreshAndLoadMoreView(loadMoreView);
		// A pull reloads both detail and services. The load-more callbacks are empty, so
		// evaluations come only from the detail response, never from paging.
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Load();
			}
		});
		listView_eva.setOnLoadMoreListener(new NoScrollLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onLoadMore() {
			}
		});
	}
	private void initWx() {
		// Creates the WeChat API with the app id and registers the app, then registers the payment
		// result receiver.
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		wxApi.registerApp(Constant.WX_APP_ID);
		initReceiver();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReceiver.
		unregisterReceiver(payReceiver);
	}
	IWXAPI wxApi;
	private PayReceiver payReceiver;
	/**
	 * 微信去支付
	 */
	private void initReceiver() {
		payReceiver=new PayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		act.registerReceiver(payReceiver, filter);
	}
	public class PayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Constant.pay_type is static shared state set in case 3. Checking it here limits this
			// receiver to video purchases.
			if(Constant.pay_type==Constant.pay_type_video){
				// A missing extra defaults to -1 and counts as failure; only 0 opens the video.
				int data = intent.getIntExtra("data", -1);//0成功,-1失败 ,-2取消
				if(data==PAY_SUCCESS){
					ToDesc();
				}
			}
		}
	}

	/**
	 * The two requests run independently, and their responses may arrive in either order.
	 */
	private void Load() {
		LoadMasterGet();
		LoadServiceList();
	}
	/**
	 * 大师详情
	 */
	private void LoadMasterGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("mUid", mUid);
		qtHttpClient.ajaxPost(0, CloubApi.masterGet, params, dataConstructor);
	}

	/**
	 * 获取大师服务列表
	 */
	private void LoadServiceList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mUid", mUid);
		qtHttpClient.ajaxPost(1, CloubApi.masterServiceList, params, dataConstructor);
	}

	/**
	 * 点赞
	 */
	private void LoadZan(int id,int position) {
		// Stored before the request so success case 2 knows which row to update.
		selectPosition=position;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(2, CloubApi.videoZan, params, dataConstructor);
	}
	/**
	 * 创建订单
	 */
	private int payType = 0;
	/**
	 * payPwd is only sent for the password-based types 2 to 4; Alipay and WeChat pass an empty
	 * string that is never added.
	 */
	private void LoadCreateOrder(int id,String payPwd){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("id", id);
		if(payType==2||payType==3||payType==4){
			params.put("payPwd", payPwd);//支付密码
		}
		params.put("payType", payType);//支付方式(0=支付宝、1=微信支付	)
		qtHttpClient.ajaxPost(3, CloubApi.videoCreateOrder, params, dataConstructor);
	}
	
	/** 大师详情数据处理*/
	protected void MasterData(JSONObject data) {
		// If the response has no data object, nothing is updated and the previous content stays on
		// screen.
		master = data.optJSONObject("data");
		if(master!=null){
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+master.optString("head"), ivHead, R.drawable.a39);
			aq.id(R.id.tvName).text(getStr(master.optString("name"),""));
			aq.id(R.id.tvTitle).text(getStr(master.optString("title"),""));
			aq.id(R.id.tvIntroduce).text(getStr(master.optString("introduce"),""));
			int onLine = master.optInt("onLine");
			// 0 shows offline, 1 shows online, and 2 or any other value shows busy.
			switch (onLine) {
			case 0:
				aq.id(R.id.ivOnLine).background(R.drawable.ba27);
				aq.id(R.id.tvOnLine).text("离线");
				break;
			case 1:
				aq.id(R.id.ivOnLine).background(R.drawable.ba25);
				aq.id(R.id.tvOnLine).text("在线");
				break;
			case 2:
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;
			default:
				aq.id(R.id.ivOnLine).background(R.drawable.ba26);
				aq.id(R.id.tvOnLine).text("忙碌");
				break;
			}
			int level = master.optInt("level");
			// Level 1 gets one badge; any other level, including a missing one read as 0, gets the
			// other.
			aq.id(R.id.ivLevel).image(level==1?R.drawable.a18:R.drawable.a17);
			
			JSONArray videoList = master.optJSONArray("videoList");
			// Refilled in place because the video adapter holds this list; null array entries are
			// skipped.
			listObject.clear();
			if(videoList!=null&&videoList.length()>0){
				for (int i = 0; i < videoList.length(); i++) {
					JSONObject videoObj = videoList.optJSONObject(i);
					if(videoObj!=null){
						listObject.add(videoObj);
					}
				}
			}
			// The video header and list are hidden together when there are no videos.
			if(listObject.size()==0){
				aq.id(R.id.llVideoTop).gone();
				aq.id(R.id.listView).gone();
			}else{
				aq.id(R.id.llVideoTop).visible();
				aq.id(R.id.listView).visible();
			}
			adapter.notifyDataSetChanged();
			try {
				// Copies the prices into the key names used by the screens this master JSON is
				// passed to. optString turns missing values into empty strings and numbers into
				// text, so askPrice 30 is stored as askPrice1 "30".
				master.put("askPrice1", master.optString("askPrice"));
				master.put("askPrice2", master.optString("askPrice2"));
				master.put("askdiscount1", master.optString("askDiscount"));
				master.put("askdiscount2", master.optString("askDiscount2"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray evaluateList = master.optJSONArray("evaluateList");
			evaList.clear();
			if(evaluateList!=null){
				int len = evaluateList.length();
				if(len!=0){
						for (int i = 0; i < len; i++) {
						JSONObject item=evaluateList.optJSONObject(i);
						if(item!=null){
							evaList.add(item);
						}
					}
				}
			}
			evaAdapter.notifyDataSetChanged();
			// The evaluation tip is shown only when at least one evaluation was kept.
			if(evaList.size()==0){
				aq.id(R.id.tvEvaTip).gone();
			}else{
				aq.id(R.id.tvEvaTip).visible();
			}
		}
	}
	protected void ServiceListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// A missing or empty array clears the services and hides their section.
		if(ja==null||ja.length()<1){
			listObject_service.clear();
			serviceAdapter.notifyDataSetChanged();
			if(listObject_service.size()==0){
				aq.id(R.id.llService).gone();
			}else{
				aq.id(R.id.llService).visible();
			}
			return;
		}
		listObject_service.clear();
		int len = ja.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = ja.optJSONObject(i);
			if(obj!=null){
				listObject_service.add(obj);
			}
		}
		// Even a non-empty array can leave the list empty if every entry is null, so visibility is
		// decided after filtering.
		if(listObject_service.size()==0){
			aq.id(R.id.llService).gone();
		}else{
			aq.id(R.id.llService).visible();
		}
		serviceAdapter.notifyDataSetChanged();
	}
	/** 视频*/
	private void initListView() {
		// Created once; later calls reuse it with the same listObject.
		if (adapter == null) {
			adapter = new MasterVideoAdapter(act, listObject, R.layout.item_master_video);
		}
		listView.setAdapter(adapter);
		adapter.setViewClickListener(new MasterVideoAdapter.ViewClickListener() {
			@Override
			public void onViewClick(View v, int position) {
				JSONObject obj = listObject.get(position);
				switch (v.getId()) {
				case R.id.llZan://点赞
					if(isLogin(true, false)){
						LoadZan(obj.optInt("id"), position);
					}
					break;
				case R.id.llItem:
					// Only type 1 with a non-zero needBuy goes to purchase; for example, type 1
					// with needBuy 0, or type 0 with needBuy 1, plays directly.
					int type = obj.optInt("type");//视频类型(1=付费视频)
					int needBuy = obj.optInt("needBuy"); //是否需要购买(0=否)
					if(type==1&&needBuy!=0){
						if(isLogin(true, false)){
							// 支付完成后按此位置打开视频
							selectPosition=position;
							showPayLook(obj);
						}
					}else{
						Bundle data = new Bundle();
						data.putInt("id", obj.optInt("id"));
						BaseStartActivity(VideoPlayAct.class, data);
					}
					break;
				}
			}
			@Override
			public void Click(View v) {
			}
		});
	}
	
	/** 服务*/
	private void initServiceListView() {
		if (serviceAdapter == null) {
			serviceAdapter = new MasterServiceAdapter(act, listObject_service, R.layout.item_master_service);
		}
		listView_service.setAdapter(serviceAdapter);
		serviceAdapter.setServiceViewClick(new MasterServiceAdapter.ServiceViewClick() {
			@Override
			public void onViewClick(View v, int position) {
				// The master JSON comes from masterStr when it is non-empty, otherwise from the
				// fetched master. If neither exists yet, the tap is ignored.
				JSONObject obj = listObject_service.get(position);
				if(obj!=null){
					Bundle data = new Bundle();
					data.putString("id", obj.optString("id"));
					// 大师信息
					if(StringUtils.isEmpty(masterStr)){
						if(master==null){
							return;
						}
						data.putString("master", master.toString());					
					} else{
						data.putString("master", masterStr);
					}
					// 服务信息
					if(obj!=null){
						data.putString("service", obj.toString());
					}
					BaseStartActivity(ServiceDescAct.class, data);
				}
			}
		});
	}
	PayVideoView payVideoView;
	PayPwdPopupWindow payPwd;
	/**
	 * 弹出解锁观看视频
	 */
	public void showPayLook(final JSONObject obj) {
		// A new dialog is built on each call, and confirming it moves on to choosing a payment
		// method for the same video.
		payVideoView = new PayVideoView();
		payVideoView.show(act, obj);
		payVideoView.setViewClick(new PayVideoView.ViewClick() {
			@Override
			public void onViewClick(View view) {
				showPay(obj);
			}
		});
	}
	public void showPay(final JSONObject obj) {
		PayView payView = new PayView();
		// optDouble yields NaN when price is missing.
		payView.showPay(act,obj.optDouble("price"));
		payView.setSelectListener(new PayView.SelectListener() {
			@Override
			public void onSelectListener(int pay) {
				// Kept in the field because success case 3 reads it later to choose the payment
				// path.
				payType=pay;
				if(payType==2||payType==3||payType==4){
				 showPayPwd(obj);	
				}else{//支付宝,微信
					LoadCreateOrder(obj.optInt("id"),"");
				}
			}
		});
	}

	private void showPayPwd(final JSONObject obj) {
		// The password-based methods require a payment password to be set. Otherwise a tip is
		// shown and no order is created.
		boolean isPayPwd = UserData.getInstance().getPayPwd();
		if(!isPayPwd){
			showTip("支付密码未设置",3);
			return;
		}
		payPwd = new PayPwdPopupWindow();
		payPwd.show(act,viewTop);
		payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
			@Override
			public void onSelectListener(View v, int state) {
			}
			@Override
			public void onResult(String payPwd) {
					LoadCreateOrder(obj.optInt("id"),payPwd);
			}
		});
	}
	/**
	 * 微信支付
	 * @param obj
	 */
	private void payWx(JSONObject obj) {
		// Maps the order response's data object onto a PayReq; the outcome comes back later
		// through the PAY_ACTION broadcast handled by PayReceiver.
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
		} else {
			showToast("返回错误");
		}
	}
	
	/**
	 * SDK_PAY_FLAG tags the Alipay result message, and the PAY_ codes match the result values in
	 * the WeChat broadcast's data extra.
	 */
	private static final int SDK_PAY_FLAG = 1001;
	private static final int PAY_CANCEL=-2;//取消支付
	private static final int PAY_ERROR=-1;//支付错误
	private static final int PAY_SUCCESS=0;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: 
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// Only the status string "9000" counts as success; every other status shows
					// failure.
					if (TextUtils.equals(resultStatus, "9000")) {
						showToast("支付成功");
						ToDesc();
					} else {
						showToast("支付失败");
					}
					break;
				default:
					break;
			}
		};
	};
	/**
	 * 支付宝支付
	 * @param obj
	 */
	private void payAlipay(JSONObject obj) {
		// The order string is the response's data field. payV2 blocks until the payment ends, so
		// it runs on a new thread and posts its result map to mHandler.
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
	    Thread payThread = new Thread(payRunnable);
        payThread.start();
	}


	/**
	 * 跳转视频播放
	 */
	protected  void ToDesc() {
		// Opens the player for the row recorded in selectPosition when the paid video was tapped.
		JSONObject obj = listObject.get(selectPosition);
		if(obj!=null){
			Bundle data1 = new Bundle();
			data1.putInt("id", obj.optInt("id"));
			BaseStartActivity(VideoPlayAct.class, data1);
		}
	}
}
