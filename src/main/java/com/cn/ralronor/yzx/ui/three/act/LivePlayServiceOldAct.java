/*
 * Runs a live-room screen that publishes the local camera to an RTMP address while playing one
 * remote stream, with a chat list, a follow toggle and gift sending. initParms turns the "data"
 * extra into obj and osId. initView wires the clicks, builds the pusher and one play item through
 * the shared LiveTool, then Load posts the gift-list and room requests. The room reply supplies
 * master, rtmp and mPlay, which start publishing and playback. Every HTTP reply returns to the
 * single dataConstructor, keyed by ajax id: 0 room, 2 gift list, 3 send gift, 4 exit, 5 follow.
 * Gifts go through the gift popup, an optional count popup and the pay-password popup before
 * LoadSendGift.
 */
package com.cn.ralronor.yzx.ui.three.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.tencentlive.live.tool.LiveTool;
import com.cn.ralronor.tencentlive.live.widget.LinkMicPlayItem;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ChatAdapter;
import com.cn.ralronor.yzx.adapter.GiftGDAdapter;
import com.cn.ralronor.yzx.adapter.NumSelectAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.Bean;
import com.cn.ralronor.yzx.socket.bg.IMFactory;
import com.cn.ralronor.yzx.socket.IMType;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;
import com.google.gson.Gson;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayServiceOldAct extends QTBaseActivity implements
		OnClickListener {

	private CircleImageView ivImage,ivDHead;
	private ImageView ivBg;
	private LinearLayout ll_info;
	private ListView listView_chat;
	private ChatAdapter adapter_chat;
	private List<JSONObject> listObject_chat = new ArrayList<JSONObject>();
	private View chatHeaderView;
	private IMFactory factory;
	/**
	 * obj holds the parsed launch data (osId, userId, image). master is the host object from the
	 * room reply and stays null until that reply arrives, so showMaster does nothing before then.
	 */
	private JSONObject obj,master;
	PayPwdPopupWindow payPwd;
	private TXCloudVideoView mTXCloudVideoView;
	private TXLivePusher mLivePusher;
	private TXLivePushConfig mLivePushConfig;
	private LiveTool tool;
	private MyDialog.Builder builder_master;
	private boolean fans;
	/**
	 * The play item taken from index 0 of mVecPlayItems by addLinkItem; finish and onDestroy stop
	 * it when it is set.
	 */
	private LinkMicPlayItem item;
	/**
	 * Both are filled only by RoomGetData and reused by the reload buttons, so they are null until
	 * the first room reply.
	 */
	private String rtmp,play;
	/**
	 * Room id sent as "osId" to the room and gift calls and as "id" to the exit call; it stays 0
	 * when no launch bundle or valid JSON arrived.
	 */
	private int osId;
	private Button btnDFans;
	private View masterView;

	@Override
	public int bindLayout() {
		return R.layout.a_live_play_service;
	}

	@Override
	public void initParms(Bundle parms) {
		// With a null bundle nothing is set, leaving obj null and osId 0.
		if (parms != null) {
			String str = parms.getString("data");
			// An empty "data" extra closes the screen at once; the return skips parsing.
			if (StringUtils.isEmpty(str)) {
				showToast("获取主播信息失败");
				finish();
				return;
			}
			// Malformed JSON is only logged, so obj stays null and osId stays 0.
			try {
				obj = new JSONObject(str);
				osId = obj.optInt("osId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		// Keeps the display on for the whole live session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle("直播中心", "", true);
		setHideKB(false);
		ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
		ivBg = (ImageView) aq.id(R.id.ivBg).getView();
		ll_info = (LinearLayout) aq.id(R.id.ll_info).getView();
		listView_chat = (ListView) aq.id(R.id.listView_chat).getView();
		aq.id(R.id.tvFans).clicked(this);
		aq.id(R.id.ibGift).clicked(this);
		aq.id(R.id.llMaster).clicked(this);
		aq.id(R.id.tvSendGift).clicked(this);
		aq.id(R.id.ivCut).clicked(this);
		aq.id(R.id.ivCloseLive).clicked(this);
		aq.id(R.id.btnReloadPusher).clicked(this);
		aq.id(R.id.btnReloadPlay).clicked(this);
		// Order matters: initChatListView needs listView_chat bound above, and initTencent must
		// run before Load because the room reply calls tencentStart and addLinkItem, which use
		// tool and mVecPlayItems.get(0).
		initChatListView();
		factory = IMFactory.getInstance();
		gson = new Gson();
		initTencent();
		Load();
		initReceiver();
	}

	/**
	 * The adapter is built only once; the header is added before setAdapter, which older ListView
	 * versions require.
	 */
	private void initChatListView() {
		if (adapter_chat == null) {
			adapter_chat = new ChatAdapter(act, listObject_chat,
					R.layout.item_chat);
		}
		chatAddHeader();
		listView_chat.setAdapter(adapter_chat);
	}

	/**
	 * Inflates the notice row only once and places it as the chat list's header, with fixed text
	 * and colour.
	 */
	private void chatAddHeader() {
		if (chatHeaderView == null) {
			chatHeaderView = View.inflate(act, R.layout.item_chat, null);
		}
		listView_chat.addHeaderView(chatHeaderView);
		TextView tvTip = (TextView) chatHeaderView.findViewById(R.id.tvMsg);
		tvTip.setText("我们倡导绿色直播，封面和直播内容涉及色情、低俗、暴力、引诱、暴露等都将被封停账号，同时禁止直播闹事，集会，文明直播，从我作起，网警24小时在线巡查！");
		tvTip.setTextColor(getResources().getColor(R.color.colorBE7451));
	}

	/**
	 * 接收动态的广播
	 * */
	private MsgReceiver msgReceiver;

	/**
	 * Handles in-app broadcasts carrying an IM payload in the "data" extra; empty payloads are
	 * ignored and a payload that factory cannot convert shows a toast.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			if (!StringUtils.isEmpty(data)) {
				Bean bean = factory.toBean(data);
				if (bean == null) {
					showToast("数据解析异常");
					return;
				}
				ParserBean(bean);
			}
		}
	}

	/**
	 * Listens only for Constant.MSG_ACTION; onDestroy unregisters this receiver.
	 */
	private void initReceiver() {
		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.MSG_ACTION);
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * Only the close message type is acted on; it stops publishing and ends the screen, and every
	 * other type is ignored.
	 */
	private void ParserBean(Bean bean) {
		int type = bean.getType();
		switch (type) {
		case IMType.IM_TYPE_Close:
			showToast("大师关闭了直播间");
			if (tool != null) {
				tool.setStopRtmpPublish();
			}
			finish();
			break;
		}
	}

	/**
	 * A null obj ends the screen; otherwise it reloads both requests and loads the background from
	 * the image base URL plus obj's "image" path.
	 */
	private void showData() {
		if (obj == null) {
			showToast("获取主播信息失败");
			finish();
		}else {
			Load();
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+obj.optString("image"), ivBg, R.drawable.a39);
		}
	}

	@Override
	public void doBusiness(Context arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReloadPlay:
			// Restarts playback with the stored address; the reload button appears only after a
			// negative play event.
			addLinkItem(play);
			break;
			
		case R.id.llMaster:
			showMaster();
			break;

		case R.id.ivCloseLive:
			// Sends the IM close first, then the exit request; the screen actually closes in the
			// exit reply handling.
			sendClose();
			LoadCloseLive();
			break;

		case R.id.tvFans:
		// The dialog's follow button shares this path, so both buttons send the same follow
		// request.
		case R.id.btnDFans:
			if (isLogin(true, false)) {
				LoadFollow();
			}
			break;

		case R.id.btnReloadPusher:
			// Republishes to the stored RTMP address after a negative push event has shown this
			// button.
			tencentStart(rtmp);
			break;

		case R.id.ivCut:
			tool.switchCamera();
			break;
			
		case R.id.tvSendGift:
			showGiftPop();
			break;
			
		case R.id.ibGift:
			showGiftPop();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed, so back never closes the screen directly. Only the
		// first ACTION_DOWN with repeat count 0 sends the close, so holding the key does not
		// repeat the request.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				sendClose();
				LoadCloseLive();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Tells the IM channel that this session is leaving room osId.
	 */
	private void sendClose() {
		factory.sendMsg(IMType.IM_TYPE_Close_1, osId,
				UserData.getInstance().getSessionId(), "退出直播间");
	}
	
	/**
	 * Builds a new dialog on every call and fills it from master. Service names are joined with a
	 * trailing space: ["A","B"] becomes "A B ".
	 */
	private void showMaster() {
		if (master == null) {
			return;
		}
		builder_master = new MyDialog.Builder(act, R.layout.d_master_desc);
		builder_master.create().show();
		masterView = builder_master.dialogView();
		AQuery aq_master = new AQuery(masterView);
		aq_master.id(R.id.tvDName).text(getStr(master.optString("name"), ""));
		aq_master.id(R.id.tvDTitle).text(
				getStr(master.optString("title"), ""));
		aq_master.id(R.id.tvDIntroduce).text(
				getStr(master.optString("introduce"), ""));
		ivDHead = (CircleImageView) aq_master.id(R.id.ivDHead).getView();
		ImageHelper
				.load(act, CloubApi.SERVLET_URL_IMAGE
						+ master.optString("head"), ivDHead,
						R.drawable.f11);
		String serviceStr = "";
		JSONArray ja = master.optJSONArray("serviceList");
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject sObj = ja.optJSONObject(i);
				if (sObj != null) {
					serviceStr = serviceStr + sObj.optString("name") + " ";
				}
			}
		}
		aq_master.id(R.id.tvDServices).text("专业服务项目: " + getStr(serviceStr, ""));
		// Kept in a field so setFans can relabel the button of the most recently opened dialog.
		btnDFans = (Button) aq_master.id(R.id.btnDFans).getView();
		// Reads master's "fans" value, which setFans keeps current after each follow toggle.
		boolean fans = master.optBoolean("fans");
		if (fans) {
			aq_master.id(R.id.btnDFans).text("取消关注");
		}else {
			aq_master.id(R.id.btnDFans).text("关注");
		}
		aq_master.id(R.id.btnDFans).clicked(this);
		aq_master.id(R.id.ivCancal).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the host dialog through the builder that created it.
				builder_master.dismiss1();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen repeats both requests; the room reply then restarts publishing
		// and playback with the fresh addresses.
		Load();
	}

	private Gson gson;
	/**
	 * Gift count for the next send; a gift choice resets it to 1 and the count list sets it.
	 */
	private int num = 1;
	/**
	 * Gift list split into pages of up to 8, one page per pager item.
	 */
	private List<JSONArray> giftListJa = new ArrayList<JSONArray>();
	private List<JSONObject> numListObject = new ArrayList<JSONObject>();
	/**
	 * nums and numStr are parallel arrays of equal length; initNumPopView reads index i from both.
	 */
	private int[] nums = { 1, 11, 35, 98, 358 };
	private String[] numStr = { "", "征天刚健", "富家大吉", "安泰亨通", "顺势而升" };

	/** 端口数据处理 **/
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code and desc are read for every id; the cases for ids 3, 4 and 5 use them.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			/* 主播房间的数据 */
			case 0:
				RoomGetData(data);
				break;

			/* 礼物列表数据 */
			case 2:
				GiftListData(data);
				break;
				
			/*赠送礼物*/	
			case 3:
				// Both gift popups close whatever the result.
				if (numPop != null) {
					numPop.dismiss();
				}
				if (giftPop != null) {
					giftPop.dismiss();
				}
				// Code 1 is success, with a default message when desc is empty; codes 5 and 4 show
				// a tip with different arguments, code 2 prompts login, and any other code shows
				// desc.
				if (code == 1) {
					if (StringUtil.isEmpty(desc)) {
						ToastTool.showShortCenterMsg(act, "赠送礼物成功");
					} else {
						ToastTool.showShortCenterMsg(act, desc);
					}
				} else if (code == 5) {
					showTip(desc, 3);
				} else if (code == 4) {
					showTip(desc, -1);
				} else if (code == 2) {
					isLogin(true, true);
				} else {
					showToast(desc);
				}
				break;

			case 4:
				showToast(desc);
				// The screen closes only when the server accepts the exit; otherwise the user
				// stays in the room.
				if (code == 1) {
					finish();
				}
				break;
				
			case 5:
				showToast(desc);
				if (code == 1) {
					// The follow state is flipped locally only when the server returns code 1;
					// setFans then writes it back into master.
					fans = !fans;
					setFans(fans);
				}
				break;
				
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String strResult) {
			switch (ajaxId) {
			case 3:
				showToast("赠送礼物失败");
				break;
			// A failed exit request still closes the screen.
			case 4:
				finish();
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus arg2) {
			// For the exit call the screen closes; every id then runs the login check.
			switch (ajaxId) {
			case 4:
				finish();
				break;
			}
			isLogin(true, true);
		}

		@Override
		public void start(int arg0) {
			// start and end bracket each request with the loading indicator.
			showLoading();
		}

		@Override
		public void end(int arg0) {
			hiddenLoading();
		}

	};

	/** 加载网络数据 **/
	private void Load() {
		// Two independent requests; their replies may arrive in either order and are handled in
		// dataConstructor.
		LoadGift();
		LoadRoomGet();
	}

	/** 主播房间获取 **/
	private void LoadRoomGet() {
		// Ajax id 0, answered by RoomGetData.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("osId", osId);
		qtHttpClient
				.ajaxPost(0, CloubApi.osStartZb, params, dataConstructor);

	}

	/** 获取礼物 **/
	private void LoadGift() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Ajax id 2, sent with no parameters and answered by GiftListData.
		qtHttpClient.ajaxPost(2, CloubApi.giftList, params, dataConstructor);

	}

	/**赠送礼物**/
	private void LoadSendGift(String payPwd) {
		// Needs a selected gift in gdAdapter and a non-empty password; sends the current num as
		// the count under ajax id 3.
		JSONObject giftObj = gdAdapter.getSelectObj();
		if (giftObj == null) {
			showToast("请选择要送的礼物");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("osId", osId);
			params.put("giftId", giftObj.optInt("id"));
			params.put("num", num);
			if (!StringUtil.isEmpty(payPwd)) {
				params.put("payPwd", payPwd);
					  qtHttpClient.ajaxPost(3, CloubApi.osGiveGift,params, dataConstructor);
			} else {
				showToast("支付密码异常");
			}
		}

	}
	
	/**关闭直播**/
	private void LoadCloseLive() {
		// Ajax id 4; this call sends the room as "id", not "osId".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", osId);
		qtHttpClient.ajaxPost(4, CloubApi.roomExit, params, dataConstructor);

	}
	
	/**关注**/
	private void LoadFollow() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Targets the user id from the launch data; the reply flips the local follow state only on
		// code 1.
		params.put("mUid", obj.optInt("userId"));
		qtHttpClient.ajaxPost(5, CloubApi.masterAddFans, params, dataConstructor);

	}

	protected void GiftListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() != 0) {
			giftListJa.clear();
			int len = ja.length();
			// Rounds up to whole pages: 19 gifts give (19+7)/8 = 3 pages of 8, 8 and 3, because
			// optJSONObject returns null past the end and those slots are skipped. A missing or
			// empty array keeps the previous pages.
			int count = (len + 7) / 8;
			for (int i = 0; i < count; i++) {
				JSONArray listJa = new JSONArray();
				for (int j = 0; j < 8; j++) {
					JSONObject obj = ja.optJSONObject(i * 8 + j);
					if (obj != null) {
						listJa.put(obj);
					}
				}
				giftListJa.add(listJa);
			}
		}
	}

	protected void RoomGetData(JSONObject data) {
		// A reply without "data" changes nothing. Otherwise each reply restarts publishing and
		// playback; optString yields "" for a missing address.
		JSONObject obj = data.optJSONObject("data");
		if (obj != null) {
			master = obj.optJSONObject("master");
			if (master != null) {
				fans = master.optBoolean("fans");
				setFans(fans);
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+master.optString("head"), ivImage, R.drawable.f11);
				aq.id(R.id.tvName).text(getStr(master.optString("name"),""));
			}
			rtmp = obj.optString("rtmp");
			play = obj.optString("mPlay");
			tencentStart(rtmp);
			addLinkItem(play);
		}
	}
	
	/**
	 * Writes the flag back into master so showMaster reads it, then relabels the top button and,
	 * once the dialog has been shown, the dialog button.
	 */
	private void setFans(boolean fans) {
		if (master != null) {
			try {
				master.put("fans", fans);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.fans = fans;
		if (fans) {
			aq.id(R.id.tvFans).text("已关注");
			if (btnDFans != null) {
				btnDFans.setText("取消关注");
			}
		}else {
			aq.id(R.id.tvFans).text("关注");
			if (btnDFans != null) {
				btnDFans.setText("关注");
			}
		}
	}

	// 礼物选择框
	private View giftView;
	private PopupWindow giftPop;
	private AQuery aquery;
	private TextView tvNum, tvReward;
	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private GiftGDAdapter gdAdapter;

	private void showGiftPop() {
		// The popup and its view are created once; later calls reuse them but rebind the views and
		// listeners each time.
		if (giftPop == null) {
			giftView = LayoutInflater.from(act).inflate(
					R.layout.d_select_gift_1, null);
			aquery = new AQuery(giftView);
			giftPop = new PopupWindow(giftView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		tvNum = (TextView) aquery.id(R.id.tvNum).getView();
		tvReward = (TextView) aquery.id(R.id.tvReward).getView();
		// A background drawable together with setOutsideTouchable makes outside touches dismiss
		// the popup on older PopupWindow versions.
		giftPop.setBackgroundDrawable(new BitmapDrawable());
		giftPop.setAnimationStyle(R.style.pop_anim);// 设置进入退出动画
		giftPop.setOutsideTouchable(true);
		initPopView(aquery);
		// Each call toggles the popup: it hides it when it is showing, otherwise it shows it at
		// the bottom of ll_info.
		if (giftPop.isShowing()) {
			giftPop.dismiss();
		} else {
			giftPop.showAtLocation(ll_info, Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPopView(final AQuery aquery) {
		mViewPager = (AutoScrollViewPager) aquery.id(R.id.vp_indiana).getView();
		mPageIndicator = (CirclePageIndicator) aquery.id(R.id.cpi_indiana)
				.getView();
		if (gdAdapter == null) {
			// The adapter is created once over giftListJa.
			gdAdapter = new GiftGDAdapter(act, giftListJa, R.layout.item_vp_gift);
		}
		mViewPager.setAdapter(gdAdapter);
		mPageIndicator.setViewPager(mViewPager);
		gdAdapter.setItemClickListener(new GiftGDAdapter.ItemClickListener() {
			
			@Override
			public void onViewClick(JSONObject obj) {
				// Price type 0 takes one currency label and any other type the other; choosing a
				// gift resets the count to 1.
				int priceType = obj.optInt("priceType");
				aquery.id(R.id.tvReward).text((priceType == 0 ? "缘分" : "青龙币")+ obj.optDouble("price"));
				tvNum.setText("1");
				num = 1;
			}
			
			@Override
			public void onItemClick(ViewGroup parent, View view, int position) {
				
			}
		});

		// Tapping the area outside the panel closes the popup.
		aquery.id(R.id.other).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				giftPop.dismiss();
			}
		});

		aquery.id(R.id.ll_type).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		aquery.id(R.id.btnSendGift).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sending always goes through the pay-password step first.
				showPayPwd();
			}
		});
		// This listener replaces the empty one set above; it opens the count picker only when a
		// gift is selected.
		aquery.id(R.id.ll_type).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JSONObject giftObj = gdAdapter.getSelectObj();
				if (giftObj == null) {
					showToast("请选择要送的礼物");
				} else {
					showNumPop(giftObj);
				}
			}
		});

	}

	// 数字选择框
	private PopupWindow numPop;
	private LinearLayout llInfo, numLLC;
	private ListView numListView;
	private NumSelectAdapter numAdapter;
	private AQuery aqu;
	private View numView;

	private void showNumPop(final JSONObject giftObj) {
		// Created once like the gift popup; the background and llInfo taps dismiss it.
		if (numPop == null) {
			numView = LayoutInflater.from(act)
					.inflate(R.layout.p_selector, null);
			aqu = new AQuery(numView);
			numPop = new PopupWindow(numView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		llInfo = (LinearLayout) aqu.id(R.id.llInfo).getView();
		llInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				numPop.dismiss();
			}
		});
		numPop.setBackgroundDrawable(new BitmapDrawable());
		numPop.setAnimationStyle(R.style.pop_anim);// 设置进入退出动画
		numPop.setOutsideTouchable(true);
		initNumPopView(aqu, giftObj);
		if (numPop.isShowing()) {
			numPop.dismiss();
		} else {
			numPop.showAtLocation(ll_info, Gravity.BOTTOM, 0, 0);
		}
	}

	private void initNumPopView(AQuery aqu, final JSONObject giftObj) {
		numListView = (ListView) aqu.id(R.id.listView).getView();
		if (numAdapter == null) {
			numAdapter = new NumSelectAdapter(act, numListObject,
					R.layout.item_select_num);
		}
		// Rebuilds the five count entries from nums and numStr on every open and highlights the
		// first row.
		numAdapter.setSelectPosition(0);
		numListObject.clear();
		for (int i = 0; i < nums.length; i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("num", nums[i]);
				obj.put("title", numStr[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			numListObject.add(obj);
		}
		numListView.setAdapter(numAdapter);

		aqu.id(R.id.btnSendGift).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayPwd();
			}
		});

		numListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label shows the count times the unit price: count 11 at price 2.5 shows the
				// currency label plus 27.5, and tvNum shows "11   " plus the title.
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				if (obj != null) {
					numAdapter.setSelectPosition(position);
					num = obj.optInt("num");
					int priceType = giftObj.optInt("priceType");
					tvReward.setText((priceType == 0 ? "缘分" : "青龙币")
							+ num * giftObj.optDouble("price"));
					tvNum.setText(obj.optInt("num") + "   "
							+ obj.optString("title"));
				}
			}
		});
	}

	View viewTop;

	private void showPayPwd() {
		viewTop = aq.id(R.id.viewTop).getView();
		// Without a pay password set, only a tip appears; otherwise a new password popup is shown
		// each time and its result goes to LoadSendGift.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onSelectListener(View view, int index) {
				}
				@Override
				public void onResult(String pwd) {
					LoadSendGift(pwd);
				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver and stops publishing and playback, the same stops that finish
		// performs.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		if (tool != null) {
			tool.setStopRtmpPublish();
		}
		if (item != null) {
			item.stopPlay();
		}
	}

	@Override
	public void finish() {
		// Every closing path passes through here, so publishing and playback stop before the
		// screen goes away.
		if (tool != null) {
			tool.setStopRtmpPublish();
		}
		if (item != null) {
			item.stopPlay();
		}
		super.finish();
	}

	/**
	 * Holds the single play item, shared with LiveTool through setItems.
	 */
	private Vector<LinkMicPlayItem> mVecPlayItems = new Vector<LinkMicPlayItem>();

	private void initTencent() {
		initTXLivePusher();
		initLinkItem();
	}

	private void initTXLivePusher() {
		mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.tencentVideoView);
		// LiveTool is a shared instance bound to this screen's video view; touch focus is disabled
		// and a fixed beauty setting is applied.
		tool = LiveTool.getInstance();
		tool.setInitPush(act, mTXCloudVideoView);
		mLivePusher = tool.getmLivePusher();
		mLivePushConfig = tool.getmLivePushConfig();
		tool.setTouchFocus(false);
		tool.setBeautyFilter(0, 1, 1, 1);
		// 回调
		tool.setListener(new LiveTool.Listener() {
			@Override
			public void onPushListener(int event ,Bundle bundle) {
				System.out.println("push hello tencent:" + event);
				switch (event) {
				default:
					// Any negative push event shows the republish button, and any other event
					// hides it.
					if (event < 0) {
						aq.id(R.id.btnReloadPusher).visible();
					}else {
						aq.id(R.id.btnReloadPusher).gone();
					}
					break;
				}
			}
		});
	}

	private void initLinkItem() {
		// Exactly one play item is created, so addLinkItem always uses index 0.
		mVecPlayItems.add(new LinkMicPlayItem(this, 1));
		if (tool != null) {
			tool.setItems(mVecPlayItems);
		}
	}

	// 开启推流
	private void tencentStart(String rtmp) {
		// Requires tool, which initTXLivePusher sets before any request is sent.
		tool.startPlugFlow(rtmp);
	}

	// 添加一路播放
	private void addLinkItem(String play) {
		// Each call starts playback on the same item and attaches a new listener; a negative play
		// event shows the reload button and any other event hides it.
		item = mVecPlayItems.get(0);
		if (item != null) {
			item.startPlay(play);
			item.setItemListener(new LinkMicPlayItem.ItemListener() {

				@Override
				public void onPlayListener(int event, Bundle bundle) {
					System.out.println("play hello tencent:" + event);
					if (event < 0) {
						aq.id(R.id.btnReloadPlay).visible();
					}else {
						aq.id(R.id.btnReloadPlay).gone();
					}
				}
			});
		}
	}

}
