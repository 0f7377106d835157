/*
 * Plays a live room's stream for a viewer and runs the room's chat, audience strip, follow toggle
 * and gift sending. initParms parses the room JSON from the bundle, then initView binds views,
 * registers a receiver for socket messages and calls Load, which fetches the room (or uses the
 * passed live JSON) and requests the audience page and gift list. Every HTTP reply reaches
 * dataConstructor, where the integer ajax id picks the handler, so each Load method and its case
 * must use the same id. Gifts go through the gift popup, the optional quantity popup and the
 * pay-password popup, then LoadSendGift, and Countdown later closes the popups or the
 * incoming-gift banner.
 */
package com.cn.ralronor.yzx.ui.three.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ChatAdapter;
import com.cn.ralronor.yzx.adapter.GiftGDAdapter;
import com.cn.ralronor.yzx.adapter.NumSelectAdapter;
import com.cn.ralronor.yzx.adapter.PeopleAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.Msg;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.Bean;
import com.cn.ralronor.yzx.socket.bg.IMFactory;
import com.cn.ralronor.yzx.socket.IMType;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;
import com.cn.ralronor.yzx.widget.HorizontalListView;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.animphoto.AnimView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.kb.utils.DisplayUtils;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;
import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlay1Act extends QTBaseActivity implements OnClickListener {

	private AQuery aqu;
	/**
	 * Room JSON from the "data" extra; showData finishes the screen when it is null, and
	 * LoadRoomGet and LoadFollow read "id" and "userId" from it.
	 */
	private JSONObject obj;
	private MsgReceiver msgReceiver;
	/**
	 * Shared socket factory, used both to send chat, exit and other typed messages and to turn
	 * incoming broadcast text into a Bean.
	 */
	private IMFactory factory;
	private Gson gson;

	private ImageView ivBg;
	private AQuery aquery;

	private TXCloudVideoView tencentVideoView;
	private TXLivePlayer mLivePlayer;

	/**
	 * Chat rows; each is a Msg turned into JSON with an added "type" key so the adapter can tell
	 * joins, exits, gags and plain chat apart.
	 */
	private List<JSONObject> listObject_chat = new ArrayList<JSONObject>();

	private ListView listView_chat;
	private ChatAdapter adapter_chat;

	private int i = 0;

	/**
	 * The loop ends with the screen. Every 200 ms it posts showAnim to the UI thread, and each
	 * call adds one more AnimView to rlAima. The thread is started at the end of initView, after
	 * rlAima is bound.
	 */
	Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			while (!isFinishing()) {
				i++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAnim();
					}
				});
			}
		}
	};

	private LinearLayout ll_info;
	private LinearLayout popLLC;
	private HorizontalListView listView_people;
	private PeopleAdapter adapter_people;
	private List<JSONObject> listObject_people = new ArrayList<JSONObject>();
	/**
	 * Current follow state, written only through setFans and flipped when the follow request
	 * returns code 1.
	 */
	private boolean fans;
	/**
	 * Running reward total in the header, seeded from the room's "reward" and raised by each
	 * incoming gift in showNumGift.
	 */
	private int reward = 0;
	private int pageNumber = 1;
	/**
	 * Room id from the "id" of obj, or 0 when that extra is missing; sent with every room request
	 * and socket message.
	 */
	private int zrId;
	private LinearLayout numLLC;
	private RelativeLayout rlAima;
	private EditText etMessage;
	/**
	 * Stream path taken from the room's "rtmp" value, kept so the reload button can restart the
	 * same stream.
	 */
	private String flvUrl;
	/**
	 * Stays null until showMaster has built the dialog, so setFans checks it before relabeling.
	 */
	private Button btnDFans;
	private CircleImageView ivDHead;
	private CirclePageIndicator mPageIndicator;
	private AutoScrollViewPager mViewPager;
	private GiftGDAdapter gdAdapter;

	/**
	 * Master object from the room data; while it is null the head-area click does nothing.
	 */
	private JSONObject master;

	private MyDialog.Builder builder_master;

	private View masterView;

	private ListView numListView;

	private NumSelectAdapter numAdapter;

	private CircleImageView ivImage;

	private TextView tvNum;

	private TextView tvReward;

	private View giftView;

	private PopupWindow giftPop;

	private PopupWindow numPop;

	private View numView;

	private View chatHeaderView;

	/**
	 * Audience count shown in tvLiveNum, first from the room JSON and later from a short audience
	 * page.
	 */
	private int olNum;

	/**
	 * Ajax ids map as 0 room, 1 audience page, 2 gift list, 3 give gift, 4 room exit and 5 follow.
	 * A missing "code" reads as 0 through optInt, which falls to the plain toast branch in case 3.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				JSONObject obj = data.optJSONObject("data");
				if (obj != null) {
					RoomGetData(obj);
				}
				break;
			case 1:
				GetUsersData(data);
				break;
			case 2:
				GiftListData(data);
				break;
			case 3:
				// Both popups are dismissed whatever the server answers, so a failed send leaves
				// the user to reopen the gift picker.
				showToast(desc);
				if (numPop != null) {
					numPop.dismiss();
				}
				if (giftPop != null) {
					giftPop.dismiss();
				}

				if (code == 1) {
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
				// Only code 1 ends the screen, so an exit that the server refuses keeps the viewer
				// in the room even though the exit socket message was already sent.
				if (code == 1) {
					finish();
				}
				break;

			case 5:
				showToast(desc);
				if (code == 1) {
					// The local flag is flipped only when the server answers code 1. setFans then
					// pushes the new state to master and to both follow labels.
					fans = !fans;
					setFans(fans);
				}

				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};
	/**
	 * Quantity for the next gift send; picking a gift resets it to 1 and the quantity list sets it
	 * to the chosen row's count.
	 */
	private int num = 1;
	/**
	 * Gift pages of up to eight each, handed to GiftGDAdapter when it is first built and refilled
	 * by GiftListData.
	 */
	private List<JSONArray> giftListJa = new ArrayList<JSONArray>();
	private List<JSONObject> numListObject = new ArrayList<JSONObject>();
	private LinearLayout llInfo;

	/**
	 * nums and numStr are parallel: index i pairs a quantity with its title, so both arrays must
	 * keep the same length or initNumPopView reads past numStr. The first title is empty, so
	 * quantity 1 shows with no title.
	 */
	private int[] nums = new int[] { 1, 11, 35, 98, 358 };
	private String[] numStr = new String[] { "", "征天刚健", "富家大吉", "安泰亨通", "顺势而升" };
	private Timer timer;
	/**
	 * Selects what UIRun closes: 0 closes the gift and quantity popups, 2 hides the incoming-gift
	 * banner.
	 */
	private int tipType = 0;
	/**
	 * Ticks left before TimeRunnable posts the close; Countdown sets it to 3.
	 */
	int time = 0;
	private JSONObject live;
	View viewTop;

	@Override
	public int bindLayout() {
		return R.layout.a_live_play;
	}

	/**
	 * Both extras are optional; a parse error is only logged, leaving obj or live null and zrId at
	 * 0, and a null obj later makes showData finish the screen.
	 */
	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {

			String str = parms.getString("data");
			String liveStr = parms.getString("live");
			try {
				if (!StringUtils.isEmpty(str)) {
					obj = new JSONObject(str);
					zrId = obj.optInt("id");
				}
				if (!StringUtils.isEmpty(liveStr)) {
					live = new JSONObject(liveStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views must be bound before Load and showData, because RoomGetData writes ivImage and
	 * showData writes the header texts. If showData calls finish, initView still runs the
	 * remaining steps, including starting the animation thread.
	 */
	@Override
	public void initView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setTitle("直播中心", "", true);
		setHideKB(false);
		ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
		ivBg = (ImageView) aq.id(R.id.ivBg).getView();
		ll_info = (LinearLayout) aq.id(R.id.ll_info).getView();
		listView_people = (HorizontalListView) aq.id(R.id.listView_people)
				.getView();
		rlAima = (RelativeLayout) aq.id(R.id.rlAima).getView();
		etMessage = (EditText) aq.id(R.id.etMessage).getView();
		listView_chat = (ListView) aq.id(R.id.listView_chat).getView();

		aq.id(R.id.tvFans).clicked(this);
		aq.id(R.id.ibGift).clicked(this);
		aq.id(R.id.ivCloseLive).clicked(this);
		aq.id(R.id.llMaster).clicked(this);
		aq.id(R.id.btnReloadPlay).clicked(this);

		initPeopleListView();
		factory = IMFactory.getInstance();
		gson = new Gson();
		initReceiver();

		Load();
		showData();
		initEditText();
		initChatListView();

		new Thread(animRunnable).start();
	}

	private void initChatListView() {
		if (adapter_chat == null) {
			adapter_chat = new ChatAdapter(act, listObject_chat,
					R.layout.item_chat);
		}
		listView_chat.setAdapter(adapter_chat);
		chatAddHeader();
	}

	/**
	 * The header reuses the chat row layout and puts a fixed notice in its tvMsg with its own text
	 * color, so the first row of the list is always that notice.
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

	private void initReceiver() {
		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.MSG_ACTION);
		// On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it; older versions take the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, filter);
		}
	}

	/**
	 * Chat events come in as Bean type codes. Join and exit also refresh the audience list, and
	 * gag disables the message box. A gift reads the gift payload from the raw JSON rather than
	 * from the Bean.
	 */
	private void ParserBean(Bean bean, JSONObject obj) {
		int type = bean.getType();
		switch (type) {
		case IMType.IM_TYPE_Chat:
			Chat(bean.getData(), type);
			break;
		case IMType.IM_TYPE_Join:
		case IMType.IM_TYPE_Exit:
			LoadRoomGetUsers();
			Chat(bean.getData(), type);
			break;
		case IMType.IM_TYPE_Close:
			showToast("大师关闭了直播间");
			finish();
			break;
		case IMType.IM_TYPE_Gag:
			aq.id(R.id.etMessage).enabled(false);
			Chat(bean.getData(), type);
			break;
		case IMType.IM_TYPE_Black:
			showToast("您已被管理员拉黑");
			finish();
			Chat(bean.getData(), type);
			break;
		case IMType.IM_TYPE_Gift:
			showNumGift(obj.optJSONObject("data"));
			break;
		default:
			break;
		}
	}

	/**
	 * The Msg is written to JSON with Gson and parsed back so a "type" key can be added for the
	 * adapter. A null msg adds nothing, and a JSON error is only logged.
	 */
	private void Chat(Msg msg, int type) {
		if (msg != null) {
			String data = gson.toJson(msg);
			try {
				JSONObject obj = new JSONObject(data);
				obj.put("type", type);
				listObject_chat.add(obj);
				adapter_chat.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the send action triggers a send, and the box is cleared even when the text was empty.
	 * Returning false lets the editor's default handling of the action run as well.
	 */
	private void initEditText() {
		etMessage.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMsg();
					etMessage.setText("");
				}
				return false;
			}
		});
	}

	/**
	 * Blank text sends nothing; otherwise the message goes out as a chat type for room zrId with
	 * the current session id.
	 */
	private void sendMsg() {
		String msg = getStr(R.id.etMessage);
		if (!StringUtils.isEmpty(msg)) {
			factory.sendMsg(IMType.IM_TYPE_Chat, zrId,
					UserData.getInstance().getSessionId(), msg);
		}
	}

	/**
	 * Sends the exit type, the same code ParserBean treats as an audience change.
	 */
	private void sendClose() {
		factory.sendMsg(IMType.IM_TYPE_Exit, zrId, UserData.getInstance()
				.getSessionId(), "退出直播间");
	}

	/**
	 * Each call adds one AnimView that starts at (100dp, 200dp) in rlAima. The end point is in raw
	 * pixels: x falls in 200 to 299 and y in about -200 to 199, so with a random value of 0.25 for
	 * both the end is (225, -100).
	 */
	private void showAnim() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		AnimView loveAnimView = new AnimView(act);
		loveAnimView.setLayoutParams(params);
		loveAnimView.setStartPosition(new Point(DisplayUtils.dp2px(act, 100),
				DisplayUtils.dp2px(act, 200)));
		loveAnimView.setEndPosition(new Point((int) (Math.random() * 100 + 200),
				(int) (Math.random() * 400 - 200)));
		loveAnimView.startLoveAnimation();
		rlAima.addView(loveAnimView);
	}

	private void initPeopleListView() {
		if (adapter_people == null) {
			adapter_people = new PeopleAdapter(act, listObject_people,
					R.layout.item_people);
		}
		listView_people.setAdapter(adapter_people);
	}

	/**
	 * Counts above 10000 show as whole ten-thousands with 万 by integer division, so 25000 gives
	 * "2万人观看", while exactly 10000 still shows "10000人观看".
	 */
	private void showData() {
		if (obj == null) {
			showToast("获取主播信息失败");
			finish();
		} else {
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ obj.optString("image"), ivBg, R.drawable.a39);

			aq.id(R.id.tvName).text(getStr(obj.optString("userName"), ""));

			olNum = obj.optInt("olNum");
			aq.id(R.id.tvLiveNum).text(
					(olNum > 10000 ? (olNum / 10000 + "万") : olNum) + "人观看");

			reward = obj.optInt("reward");
			aq.id(R.id.tvReward).text("缘分 " + reward);
		}
	}

	/**
	 * The header follow label and the dialog's follow button share one path, and a login check
	 * runs before any follow request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReloadPlay:
			if (mLivePlayer != null) {
				mLivePlayer.startPlay(flvUrl, 0);
			}
			break;
		case R.id.llMaster:
			showMaster();
			break;
		case R.id.ivCloseLive:
			sendClose();
			LoadCloseLive();
			break;
		case R.id.tvFans:
		case R.id.btnDFans:
			if (isLogin(true, false)) {
				LoadFollow();
			}
			break;
		case R.id.ibGift:
			showGiftPop();
			break;
		}
	}

	/**
	 * The back key is consumed on both down and up, so the default back handling never runs. The
	 * exit message and request go out only on key up, one pair per press, and the screen closes
	 * when case 4 gets code 1.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				sendClose();
				LoadCloseLive();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * btnDFans is kept so setFans can relabel the open dialog after a follow request.
	 */
	private void showMaster() {
		if (master != null) {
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
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ master.optString("head"), ivDHead, R.drawable.f11);

			String serviceStr = "";
			JSONArray ja = master.optJSONArray("serviceList");
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject sObj = ja.optJSONObject(i);
					if (sObj != null) {
						serviceStr += sObj.optString("name") + " ";
					}
				}
			}
			aq_master.id(R.id.tvDServices).text(
					"专业服务项目: " + getStr(serviceStr, ""));

			btnDFans = (Button) aq_master.id(R.id.btnDFans).getView();

			// Reads the stored flag in master, which setFans keeps up to date, rather than the
			// activity field.
			boolean fans = master.optBoolean("fans");
			if (fans) {
				aq_master.id(R.id.btnDFans).text("取消关注");
			} else {
				aq_master.id(R.id.btnDFans).text("关注");
			}
			aq_master.id(R.id.btnDFans).clicked(this);
			aq_master.id(R.id.ivCancal).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder_master.dismiss1();
				}
			});
		}
	}

	/**
	 * Coming back to the screen reloads everything, and RoomGetData then makes a new player
	 * through initTencent.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Load();
	}

	/**
	 * With a passed live JSON no room request is made; the audience page and the gift list are
	 * requested either way.
	 */
	private void Load() {
		if (live == null) {
			LoadRoomGet();
		} else {
			RoomGetData(live);
		}
		LoadRoomGetUsers();
		LoadGift();
	}

	private void LoadRoomGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", obj.optInt("id"));
		qtHttpClient.ajaxPost(0, CloubApi.roomGet, params, dataConstructor);
	}

	private void LoadRoomGetUsers() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", zrId);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient
				.ajaxPost(1, CloubApi.roomGetUsers, params, dataConstructor);
	}

	private void LoadGift() {
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(2, CloubApi.giftList, params, dataConstructor);
	}

	/**
	 * The gift must be selected and the password non-empty; otherwise a toast is shown and no
	 * request goes out. The amount sent is the current num.
	 */
	private void LoadSendGift(String payPwd) {
		JSONObject giftObj = gdAdapter.getSelectObj();
		if (giftObj == null) {
			showToast("请选择要送的礼物");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", zrId);
		params.put("giftId", giftObj.optInt("id"));
		params.put("num", num);
		if (!StringUtil.isEmpty(payPwd)) {
			params.put("payPwd", payPwd);
		} else {
			showToast("支付密码异常");
			return;
		}
		qtHttpClient
				.ajaxPost(3, CloubApi.roomGiveGift, params, dataConstructor);
	}

	private void LoadCloseLive() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", zrId);
		qtHttpClient.ajaxPost(4, CloubApi.roomExit, params, dataConstructor);

	}

	private void LoadFollow() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("mUid", obj.optInt("userId"));
		qtHttpClient.ajaxPost(5, CloubApi.masterAddFans, params, dataConstructor);
	}

	/**
	 * With 19 gifts, count is (19 + 7) / 8 = 3 pages holding 8, 8 and 3, since optJSONObject
	 * returns null past the end. An empty or missing array returns before the clear, so the
	 * earlier pages stay.
	 */
	protected void GiftListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");

		if (ja == null || ja.length() == 0) {
			return;
		}

		// split the gifts into pages of eight
		giftListJa.clear();
		int len = ja.length();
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

	/**
	 * A missing master skips the follow state and head image, and a missing "rtmp" passes an empty
	 * path to initTencent, which still creates and starts a player.
	 */
	protected void RoomGetData(JSONObject obj) {
		master = obj.optJSONObject("master");
		if (master != null) {
			boolean fans = master.optBoolean("fans");
			setFans(fans);
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ master.optString("head"), ivImage, R.drawable.f11);
		}

		String path = obj.optString("rtmp");
		initTencent(path);
	}

	/**
	 * The strip is cleared before refilling, so a reply with no array empties it.
	 */
	protected void GetUsersData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		listObject_people.clear();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					listObject_people.add(obj);
				}
			}
		}
		adapter_people.notifyDataSetChanged();

		// LoadRoomGetUsers requests pages of 10, so only a shorter page is the whole count; a full
		// page or a null array leaves the room's olNum on screen.
		if (ja != null && ja.length() < 10) {
			olNum = ja.length();
			aq.id(R.id.tvLiveNum).text(
					(olNum > 10000 ? (olNum / 10000 + "万") : olNum) + "人观看");
		}
	}

	/**
	 * Keeps three places in step: the "fans" key in master, which the next showMaster reads, the
	 * header label, and the dialog button when a dialog has been built.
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
		} else {
			aq.id(R.id.tvFans).text("关注");
			if (btnDFans != null) {
				btnDFans.setText("关注");
			}
		}
	}

	/**
	 * The popup and its view are built once and reused; each call rebinds the pager and listeners
	 * through initPopView, then shows the popup or closes it if it is already open.
	 */
	private void showGiftPop() {
		if (giftPop == null) {
			giftView = LayoutInflater.from(act).inflate(
					R.layout.d_select_gift_1, null);
			aquery = new AQuery(giftView);
			giftPop = new PopupWindow(giftView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}

		aquery.id(R.id.llGift).gone();
		aquery.id(R.id.popLL).visible();
		aquery.id(R.id.llGift).invisible();

		tvNum = (TextView) aquery.id(R.id.tvNum).getView();
		tvReward = (TextView) aquery.id(R.id.tvReward).getView();

		// PopupWindow needs a background drawable for outside touches to dismiss it, which
		// setOutsideTouchable relies on.
		giftPop.setBackgroundDrawable(new BitmapDrawable());
		giftPop.setAnimationStyle(R.style.pop_anim);
		giftPop.setOutsideTouchable(true);

		initPopView(aquery);

		if (giftPop.isShowing()) {
			giftPop.dismiss();
		} else {
			giftPop.showAtLocation(ll_info, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Tapping a gift shows its single price, labeled by priceType, and resets num and the quantity
	 * label to 1.
	 */
	private void initPopView(AQuery aquery) {
		mViewPager = (AutoScrollViewPager) aquery.id(R.id.vp_indiana).getView();
		mPageIndicator = (CirclePageIndicator) aquery.id(R.id.cpi_indiana)
				.getView();

		if (gdAdapter == null) {
			gdAdapter = new GiftGDAdapter(act, giftListJa, R.layout.item_vp_gift);
		}
		mViewPager.setAdapter(gdAdapter);
		mPageIndicator.setViewPager(mViewPager);

		gdAdapter.setItemClickListener(new GiftGDAdapter.ItemClickListener() {
			@Override
			public void onItemClick(ViewGroup container, View view, int position) {

			}

			@Override
			public void onViewClick(JSONObject obj) {
				int priceType = obj.optInt("priceType");
				aquery.id(R.id.tvReward).text(
						(priceType == 0 ? "缘分" : "青龙币")
								+ obj.optDouble("price"));
				tvNum.setText("1");
				num = 1;
			}
		});

		aquery.id(R.id.other).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
			public void onClick(View v) {
				showPayPwd();
			}
		});

		// This listener replaces the empty one set on ll_type above; it opens the quantity list
		// only after a gift is selected.
		aquery.id(R.id.ll_type).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject giftObj = gdAdapter.getSelectObj();
				if (giftObj == null) {
					showToast("请选择要送的礼物");
					return;
				}
				showNumPop(giftObj);
			}
		});
	}

	/**
	 * Without a pay password set, a tip is shown and nothing is sent. Otherwise a new password
	 * popup is anchored on viewTop, and the entered password goes straight to LoadSendGift.
	 */
	private void showPayPwd() {
		viewTop = aq.id(R.id.viewTop).getView();
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
			return;
		}
		payPwd = new PayPwdPopupWindow();
		payPwd.show(act, viewTop);
		payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {

			@Override
			public void onResult(String pwd) {
				LoadSendGift(pwd);
			}

			@Override
			public void onSelectListener(View v, int state) {

			}
		});
	}

	PayPwdPopupWindow payPwd;

	/**
	 * Like the gift popup, this one is built once and reused; tapping llInfo closes it.
	 */
	private void showNumPop(JSONObject giftObj) {
		if (numPop == null) {
			numView = LayoutInflater.from(act).inflate(R.layout.p_selector,
					null);
			aqu = new AQuery(numView);
			numPop = new PopupWindow(numView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}

		llInfo = (LinearLayout) aqu.id(R.id.llInfo).getView();
		llInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numPop.dismiss();
			}
		});

		numPop.setBackgroundDrawable(new BitmapDrawable());
		numPop.setAnimationStyle(R.style.pop_anim);
		numPop.setOutsideTouchable(true);

		initNumPopView(aqu, giftObj);

		if (numPop.isShowing()) {
			numPop.dismiss();
		} else {
			numPop.showAtLocation(ll_info, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * The five rows are rebuilt and row 0 is highlighted on each show, but num keeps its last
	 * value until a row is tapped. tvNum and tvReward belong to the gift popup, so showGiftPop
	 * must have run first.
	 */
	private void initNumPopView(AQuery aqu, final JSONObject giftObj) {
		numListView = (ListView) aqu.id(R.id.listView).getView();
		if (numAdapter == null) {
			numAdapter = new NumSelectAdapter(act, numListObject,
					R.layout.item_select_num);
		}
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
		numListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = (JSONObject) parent
						.getItemAtPosition(position);
				if (obj != null) {
					numAdapter.setSelectPosition(position);
					num = obj.optInt("num");
					int priceType = giftObj.optInt("priceType");
					// Choosing 11 of a gift priced 2.5 with priceType 0 shows "缘分27.5" and "11
					// 征天刚健".
					tvReward.setText((priceType == 0 ? "缘分" : "青龙币")
							+ num * giftObj.optDouble("price"));
					tvNum.setText(obj.optInt("num") + "   "
							+ obj.optString("title"));
				}
			}
		});
	}

	/**
	 * Swaps the picker for a summary of the sender and the selected gift, then starts Countdown
	 * with tipType 0 so the popups close after the countdown.
	 */
	protected void showSendGift() {
		aquery.id(R.id.popLL).invisible();
		aquery.id(R.id.llGift).visible();
		CircleImageView ivHeanGf = (CircleImageView) aquery.id(R.id.ivHead)
				.getView();
		CircleImageView ivGift = (CircleImageView) aquery.id(R.id.ivGift)
				.getView();
		JSONObject user = UserData.getInstance().getUserObj();
		if (user != null) {
			aquery.id(R.id.tvName).text(user.optString("name"));
			int userId = user.optInt("userId");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ user.optString("head"), ivHeanGf, HeadTool.getInstance()
					.Head(userId));
		}

		JSONObject giftObj = gdAdapter.getSelectObj();
		if (giftObj != null) {
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ giftObj.optString("image"), ivGift, R.drawable.f11);
			aquery.id(R.id.tvGift).text(
					"送出　" + getStr(giftObj.optString("name"), ""));
			aquery.id(R.id.tvNum).text("X" + num);
		}
		tipType = 0;
		Countdown();
	}

	/**
	 * Fills the room's banner from a gift socket message: sender name and head, gift image and
	 * name, and quantity. Then Countdown with tipType 2 hides the banner again.
	 */
	private void showNumGift(JSONObject obj) {
		aq.id(R.id.llShowGift).visible();
		CircleImageView ivHeanGf = (CircleImageView) aq.id(R.id.ivGiftHead)
				.getView();
		CircleImageView ivGift = (CircleImageView) aq.id(R.id.ivGift)
				.getView();
		if (obj != null) {
			aq.id(R.id.tvGiftName).text(obj.optString("userName"));
			int userId = obj.optInt("userId");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ obj.optString("userHead"), ivHeanGf, HeadTool.getInstance()
					.Head(userId));
		}

		JSONObject giftObj = obj != null ? obj.optJSONObject("gift") : null;
		if (giftObj != null) {
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ giftObj.optString("image"), ivGift, R.drawable.f11);
			aq.id(R.id.tvGift).text("送出　" + getStr(giftObj.optString("name"), ""));
			aq.id(R.id.tvGiftNum).text("X" + obj.optInt("num"));

			// The running total in the header grows by the sent quantity times the integer price.
			reward += obj.optInt("num") * giftObj.optInt("price");
			aq.id(R.id.tvReward).text("缘分 " + reward);
		}

		tipType = 2;
		Countdown();
	}

	/**
	 * With time = 3 and a 500 ms period, the ticks at 0, 500 and 1000 ms count down to 0. The tick
	 * at 1500 ms posts UIRun(1), so the banner or popups close about 1.5 s after showing. Each
	 * call cancels the earlier Timer and creates a new one.
	 */
	private void Countdown() {
		time = 3;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimeRunnable(), 0, 500);
	}

	/**
	 * Runs on the Timer thread, so it only counts down and posts the close to the UI thread. After
	 * time reaches 0 it posts on every tick until UIRun cancels the timer.
	 */
	public class TimeRunnable extends TimerTask {
		@Override
		public void run() {
			if (time >= 1) {
				time--;
			} else {
				act.runOnUiThread(new UIRun(1));
			}
		}
	}

	/**
	 * Type 1 is the only type handled; it cancels the timer, then closes what tipType names.
	 */
	class UIRun implements Runnable {
		int type;

		private UIRun(int type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				timer.cancel();
				if (tipType == 0) {
					if (numPop != null) {
						numPop.dismiss();
					}
					if (giftPop != null) {
						giftPop.dismiss();
					}
				} else if (tipType == 2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							aq.id(R.id.llShowGift).gone();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The receiver is unregistered, the countdown cancelled and the player stopped; the animation
	 * thread ends on its own once isFinishing is true.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}
		if (mLivePlayer != null) {
			mLivePlayer.stopPlay(true); // true代表清除最后一帧画面
		}
	}

	/**
	 * The "data" string is parsed twice, once into a Bean by the factory for its type and once
	 * into raw JSON for the gift payload. Bad JSON is only logged, and a null Bean shows a
	 * parse-error toast.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			if (!StringUtils.isEmpty(data)) {
				Bean bean = factory.toBean(data);
				try {
					JSONObject obj = new JSONObject(data);
					if (bean == null) {
						showToast("数据解析异常");
					} else {
						ParserBean(bean, obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The player is bound to tencentVideoView and started on the path before the listener is set.
	 * A negative event code shows the reload button and any other code hides it, so the button
	 * stays visible only until playback reports again.
	 */
	private void initTencent(String path) {
		tencentVideoView = (TXCloudVideoView) aq.id(R.id.tencentVideoView)
				.getView();

		// 创建player对象; an earlier load's player is stopped first, so one stream plays
		if (mLivePlayer != null) {
			mLivePlayer.stopPlay(true);
		}
		mLivePlayer = new TXLivePlayer(this);
		mLivePlayer.setPlayerView(tencentVideoView);

		flvUrl = path;
		mLivePlayer.startPlay(flvUrl, 0);
		mLivePlayer.setPlayListener(new ITXLivePlayListener() {
			@Override
			public void onPlayEvent(int event, Bundle data) {
				System.out.println("tencent live event:" + event);
				if (event < 0) {
					aq.id(R.id.btnReloadPlay).visible();
				} else {
					aq.id(R.id.btnReloadPlay).gone();
				}
			}

			@Override
			public void onNetStatus(Bundle arg0) {
			}
		});
	}
}
