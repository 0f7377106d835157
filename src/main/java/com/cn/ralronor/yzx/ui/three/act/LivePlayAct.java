/*
 * Runs a viewer's screen for one live room: it shows the host, plays the room's stream, lists
 * viewers, carries room chat and lets the user follow the host or send paid gifts. Host and room
 * JSON come in through the launch bundle, and initView wires the views, registers a broadcast
 * receiver for socket messages and calls Load. Load either uses the passed room data or fetches
 * it, then fetches viewers and the gift catalogue. Every HTTP request shares one callback,
 * dataConstructor, which tells requests apart by a numeric id from 0 to 5. Socket messages arrive
 * as broadcasts and are dispatched by type in ParserBean.
 */
package com.cn.ralronor.yzx.ui.three.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ChatAdapter;
import com.cn.ralronor.yzx.adapter.GiftGDAdapter;
import com.cn.ralronor.yzx.adapter.PeopleAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.Msg;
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
import com.cn.ralronor.yzx.widget.HorizontalListView;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.animphoto.AnimView;
import com.cn.ralronor.yzx.widget.dialog.GiftView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.kb.utils.DisplayUtils;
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

/**
 * 直播中心
 */
public class LivePlayAct extends QTBaseActivity implements View.OnClickListener {

    private ImageView ivBg;
    private CircleImageView ivImage;
    private LinearLayout ll_info;
    private HorizontalListView listView_people;
    private RelativeLayout rlAima;
    private EditText etMessage;
    private ListView listView_chat;
    private MsgReceiver msgReceiver;
    private IMFactory factory;
    /**
     * Host JSON parsed from the "data" extra; RoomGetData later adds userId and userName to it
     * when they are absent, and LoadFollow reads userId from it.
     */
    private JSONObject obj;
    private Gson gson;
    private ChatAdapter adapter_chat;
    private List<JSONObject> listObject_chat = new ArrayList<>();
    /**
     * Incremented once per heart tick by animRunnable; nothing else in this class reads it.
     */
    private int i = 0;
    /**
     * Background loop that posts one floating heart about every 200 ms, roughly five per second.
     * showAnim adds a view, so each heart must be created on the UI thread through runOnUiThread.
     */
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends with the screen, so no heart is drawn on a closed room.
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
    private PeopleAdapter adapter_people;
    private List<JSONObject> listObject_people = new ArrayList<>();
    private TXLivePlayer mLivePlayer;
    private String flvUrl;
    private TXCloudVideoView tencentVideoView;
    private JSONObject master;
    private MyDialog.Builder builder_master;
    private CircleImageView ivDHead;
    private boolean fans;
    private Button btnDFans;
    /**
     * Room id, taken from the host JSON's "id". Every room request and every socket message sent
     * from here is keyed by it.
     */
    private int zrId;
    /**
     * Running gift total shown as "缘分"; it starts from the host JSON and grows with each gift
     * broadcast.
     */
    private int reward = 0;
    /**
     * Page requested for the viewer list; nothing in this class changes it from 1.
     */
    private int pageNumber = 1;
    private PopupWindow giftPop;
    private PopupWindow numPop;
    private GiftGDAdapter gdAdapter;
    private GiftView giftView;
    /**
     * Viewer count shown under the title; it is set from the host JSON first, then possibly from
     * the viewer list.
     */
    private int olNum;
    private View chatHeaderView;
    /**
     * Room JSON from the "live" extra. When it is present, Load uses it instead of asking the
     * server for room details.
     */
    private JSONObject live;

    @Override
    public int bindLayout() {
        return R.layout.a_live_play;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            String str = parms.getString("data");
            String liveStr = parms.getString("live");
            try {
                if (!StringUtils.isEmpty(str)) {
                    obj = new JSONObject(str);
                    zrId = obj.optInt("id");
                } else {
                    showToast("获取主播信息失败");
                    finish();
                }
                if (!StringUtils.isEmpty(liveStr)) {
                    live = new JSONObject(liveStr);
                } else {
                    showToast("获取直播信息失败");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        // Keeps the display awake while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("直播中心", "", true);
        setHideKB(false);
        ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
        ivBg = (ImageView) aq.id(R.id.ivBg).getView();
        ll_info = (LinearLayout) aq.id(R.id.ll_info).getView();
        listView_people = (HorizontalListView) aq.id(R.id.listView_people).getView();
        rlAima = (RelativeLayout) aq.id(R.id.rlAima).getView();
        etMessage = (EditText) aq.id(R.id.etMessage).getView();
        listView_chat = (ListView) aq.id(R.id.listView_chat).getView();
        aq.id(R.id.tvFans).clicked(this);
        aq.id(R.id.ibGift).clicked(this);
        aq.id(R.id.ivCloseLive).clicked(this);
        aq.id(R.id.llMaster).clicked(this);
        aq.id(R.id.btnReloadPlay).clicked(this);
        // The receiver is registered before Load, so join and exit broadcasts that arrive during
        // loading can already refresh the viewer list.
        initPeopleListView();
        factory = IMFactory.getInstance();
        gson = new Gson();
        initReceiver();

        // Load dereferences obj in LoadRoomGet and RoomGetData, so it runs only with host data
        // present; showData handles the null case.
        if (obj != null) {
            Load();
        }

        showData();

        initEditText();

        initChatListView();

        // Started last, after rlAima is bound, because showAnim adds hearts to that layout.
        new Thread(animRunnable).start();
    }

    private void initChatListView() {
        // The adapter wraps listObject_chat directly, so Chat only appends to the list and
        // notifies.
        if (adapter_chat == null) {
            adapter_chat = new ChatAdapter(act, listObject_chat, R.layout.item_chat);
        }
        listView_chat.setAdapter(adapter_chat);
        chatAddHeader();
    }

    private void chatAddHeader() {
        // The header reuses the chat row layout so the rules notice looks like a chat line, but in
        // its own colour.
        if (chatHeaderView == null) {
            chatHeaderView = View.inflate(act, R.layout.item_chat, null);
        }
        listView_chat.addHeaderView(chatHeaderView);
        TextView tvTip = (TextView) chatHeaderView.findViewById(R.id.tvMsg);
        tvTip.setText("我们倡导绿色直播，封面和直播内容涉及色情、低俗、暴力、引诱、暴露等都将被封停账号，同时禁止直播闹事，集会，文明直播，从我作起，网警24小时在线巡查！");
        tvTip.setTextColor(getResources().getColor(R.color.colorBE7451));
    }

    /**
     * 注册广播接收
     */
    private void initReceiver() {
        // Paired with the unregisterReceiver call in onDestroy; the receiver lives only as long as
        // this screen.
        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.MSG_ACTION);
        registerReceiver(msgReceiver, filter);
    }

    /**
     * Routes one socket message by type. Chat, join, exit and gag messages become chat lines; join
     * and exit also reload the viewer list; close and block end the screen. Gift messages read the
     * raw JSON's "data" object instead of the parsed bean.
     */
    private void ParserBean(Bean bean, JSONObject obj) {
        int type = bean.getType();
        switch (type) {
            case IMType.IM_TYPE_Chat://普通发言
                Chat(bean.getData(), type);
                break;
            case IMType.IM_TYPE_Join://进入房间
            case IMType.IM_TYPE_Exit://退出房间
                LoadRoomGetUsers();
                Chat(bean.getData(), type);
                break;
            case IMType.IM_TYPE_Close://关闭房间
                showToast("大师关闭了直播间");
                finish();
                break;
            case IMType.IM_TYPE_Gag://禁言
                // Disables the input box only; chat lines from others still arrive.
                aq.id(R.id.etMessage).enabled(false);
                Chat(bean.getData(), type);
                break;
            case IMType.IM_TYPE_Black://拉黑
                showToast("您已被管理员拉黑");
                finish();
                Chat(bean.getData(), type);
                break;
            case IMType.IM_TYPE_Gift://送礼
                JSONObject data = obj.optJSONObject("data");
                showNumGift(data);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the message to JSON with Gson and tags it with its IM type, so one list can hold
     * speech, joins, exits and gag notices. A null message adds nothing.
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

    private void initEditText() {
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends only for the keyboard's send action; returning false leaves the event
                // unconsumed for the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMsg();
                    etMessage.setText("");
                }
                return false;
            }
        });
    }

    private void sendMsg() {
        // Empty or blank-free input check is left to StringUtils.isEmpty; an empty message is not
        // sent, but the box is still cleared by the caller.
        String msg = getStr(R.id.etMessage);
        if (!StringUtils.isEmpty(msg)) {
            factory.sendMsg(IMType.IM_TYPE_Chat, zrId, UserData.getInstance().getSessionId(), msg);
        }
    }

    private void sendClose() {
        // Announces the exit to the room over the socket; the HTTP exit request that follows
        // decides when the screen closes.
        factory.sendMsg(IMType.IM_TYPE_Exit, zrId, UserData.getInstance().getSessionId(), "退出直播间");
    }

    private void showAnim() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        AnimView loveAnimView = new AnimView(act);
        loveAnimView.setLayoutParams(params);
        // The start point is converted from dp (100, 200). The end point uses raw values: x
        // between 200 and 300, y between -200 and 200.
        loveAnimView.setStartPosition(new Point(DisplayUtils.dp2px(act, 100), DisplayUtils.dp2px(act, 200)));
        loveAnimView.setEndPosition(new Point((int) (200 + Math.random() * 100), (int) (Math.random() * 400 - 200)));
        loveAnimView.startLoveAnimation();
        rlAima.addView(loveAnimView);
    }

    private void initPeopleListView() {
        // Created once and reused; GetUsersData refills listObject_people in place and notifies
        // this adapter.
        if (adapter_people == null) {
            adapter_people = new PeopleAdapter(act, listObject_people, R.layout.item_people);
        }
        listView_people.setAdapter(adapter_people);
    }

    private void showData() {
        // Missing host data ends the screen with a toast, which covers a null bundle as well as an
        // empty "data" extra.
        if (obj == null) {
            showToast("获取主播信息失败");
            finish();
        } else {
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivBg, R.drawable.a39);
            aq.id(R.id.tvName).text(getStr(obj.optString("userName"), ""));
            olNum = obj.optInt("olNum");
            // Counts above 10000 are shown in units of ten thousand with integer division: 25000
            // gives 25000 / 10000 = 2, so "2万人观看". Exactly 10000 is shown as "10000人观看".
            aq.id(R.id.tvLiveNum).text((olNum > 10000 ? olNum / 10000 + "万" : olNum) + "人观看");
            reward = obj.optInt("reward");
            aq.id(R.id.tvReward).text("缘分 " + reward);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReloadPlay:
                // Reload works only after initTencent has created the player and stored flvUrl.
                if (mLivePlayer != null) {
                    mLivePlayer.startPlay(flvUrl, 0); // result返回0 播放成功
                }
                break;
            case R.id.llMaster:
                showMaster();
                break;
            case R.id.ivCloseLive://关闭
                sendClose();
                LoadCloseLive();
                break;
            case R.id.tvFans://关注
            // The dialog's follow button shares this branch, so following from the dialog and from
            // the title bar run the same request.
            case R.id.btnDFans:
                if (isLogin(true, false)) {
                    LoadFollow();
                }
                break;
            case R.id.ibGift://礼物
                showGiftPop();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                sendClose();
                LoadCloseLive();
            }
        } else {
            b = super.dispatchKeyEvent(event);
        }
        return b;
    }

    /**
     * 显示老师信息
     */
    private View masterView;
    /**
     * Builds a new dialog on each open, from the master JSON that RoomGetData stored. Nothing
     * happens until that data has arrived.
     */
    private void showMaster() {
        if (master != null) {
            builder_master = new MyDialog.Builder(act, R.layout.d_master_desc);
            builder_master.create().show();
            masterView = builder_master.dialogView();
            AQuery aq_master = new AQuery(masterView);
            aq_master.id(R.id.tvDName).text(getStr(master.optString("name"), ""));
            aq_master.id(R.id.tvDTitle).text(getStr(master.optString("title"), ""));
            aq_master.id(R.id.tvDIntroduce).text(getStr(master.optString("introduce"), ""));
            ivDHead = (CircleImageView) aq_master.id(R.id.ivDHead).getView();
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + master.optString("head"), ivDHead, R.drawable.f11);
            String serviceStr = "";
            JSONArray ja = master.optJSONArray("serviceList");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject sObj = ja.optJSONObject(i);
                    if (sObj != null) {
                        // Service names are joined with a trailing space each, e.g. two services
                        // give "A B ".
                        serviceStr = serviceStr + sObj.optString("name") + " ";
                    }
                }
            }
            aq_master.id(R.id.tvDServices).text("专业服务项目: " + getStr(serviceStr, ""));
            // Kept in a field so setFans can relabel this dialog's button when a follow request
            // succeeds while the dialog is open.
            btnDFans = (Button) aq_master.id(R.id.btnDFans).getView();
            // Reads the follow flag from the master JSON, which setFans keeps in step, so
            // reopening the dialog shows the latest state.
            boolean fans = master.optBoolean("fans");
            if (fans) {
                aq_master.id(R.id.btnDFans).text("取消关注");
            } else {
                aq_master.id(R.id.btnDFans).text("关注");
            }
            aq_master.id(R.id.btnDFans).clicked(this);
            aq_master.id(R.id.ivCancal).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder_master.dismiss1();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Load();
    }

    /**
     * With room data from the launch bundle, the player starts at once; otherwise request 0
     * fetches room details and its callback starts it. Viewers (request 1) and gifts (request 2)
     * are always reloaded.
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
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", obj.optInt("id"));
        // Request id 0; its success branch feeds the response's "data" object to RoomGetData.
        qtHttpClient.ajaxPost(0, CloubApi.roomGet, params, dataConstructor);
    }

    private void LoadRoomGetUsers() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", zrId);
        params.put("pageNumber", pageNumber);
        // Page size 10 also matters in GetUsersData, which treats a short page as the full viewer
        // count.
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(1, CloubApi.roomGetUsers, params, dataConstructor);
    }

    private void LoadGift() {
        Map<String, Object> params = new HashMap<>();
        // Sent with no parameters; request id 2, handled by GiftListData.
        qtHttpClient.ajaxPost(2, CloubApi.giftList, params, dataConstructor);
    }

    /**
     * Sends the gift picked in the open panel. The count comes from num, set by the panel's
     * GiftNum callback (default 1), and the price type comes from the panel. Without a selection,
     * or with an empty password, it only shows a toast and sends nothing.
     */
    private void LoadSendGift(String payPwd) {
        JSONObject giftObj = gdAdapter.getSelectObj();
        if (giftObj == null) {
            showToast("请选择要送的礼物");
        } else {
            int priceType = giftView.getPriceType();
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("id", zrId);
            params.put("giftId", giftObj.optInt("id"));
            params.put("num", num);
            params.put("priceType", priceType);
            if (!StringUtil.isEmpty(payPwd)) {
                params.put("payPwd", payPwd);
                qtHttpClient.ajaxPost(3, CloubApi.roomGiveGift, params, dataConstructor);
            } else {
                showToast("支付密码异常");
            }
        }
    }

    private void LoadCloseLive() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", zrId);
        // Request id 4. The screen finishes when this succeeds with code 1 or fails, so a failed
        // network call still lets the user leave.
        qtHttpClient.ajaxPost(4, CloubApi.roomExit, params, dataConstructor);
    }

    private void LoadFollow() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // Uses the host's user id, which RoomGetData fills in when the launch data lacks it. The
        // request carries no follow or unfollow flag.
        params.put("mUid", obj.optInt("userId"));
        qtHttpClient.ajaxPost(5, CloubApi.masterAddFans, params, dataConstructor);
    }

    /**
     * Gift catalogue split into pages of at most eight, as built by GiftListData and handed to
     * each new GiftView.
     */
    private List<JSONArray> giftListJa = new ArrayList<>();
    /**
     * Shared callback for every request in this class. success switches on the request id; start
     * and end show and hide the loading indicator around every request.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // The response's code and desc are read once for all ids, but only the gift, exit and
            // follow branches use them.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0://直播详情
                    JSONObject obj = data.optJSONObject("data");
                    if (obj != null) {
                        RoomGetData(obj);
                    }
                    break;
                case 1://观众信息
                    GetUsersData(data);
                    break;
                case 2://礼物
                    GiftListData(data);
                    break;
                case 3://送礼
                    // Gift result codes: 1 closes the gift popups, 5 and 4 show desc through
                    // showTip with different types, 2 goes to the login check, and any other code
                    // just shows desc.
                    if (code == 1) {
                        popDimiss();
                        showToast(desc);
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
                case 4://退出直播间
                    showToast(desc);
                    if (code == 1) {
                        finish();
                    }
                    break;
                case 5://关注
                    showToast(desc);
                    if (code == 1) {
                        // The local flag is flipped rather than read from the response, which is
                        // why one request serves both follow and unfollow.
                        fans = !fans;
                        setFans(fans);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Only the exit request reacts to failure, so leaving the room does not hang on a
            // failed call; other failures are ignored here.
            if (ajaxId == 4) {
                finish();
            }
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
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
     * Slices the catalogue into pages of eight with ceiling division: 19 gifts give (19 + 7) / 8 =
     * 3 pages holding 8, 8 and 3. Indexes past the end return null from optJSONObject and are
     * skipped. An empty or missing array leaves the previous pages in place.
     */
    protected void GiftListData(JSONObject data) {
        JSONArray ja = data.optJSONArray("data");
        if (ja != null && ja.length() != 0) {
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
    }

    /**
     * Uses the room JSON from the bundle or from request 0. It stores the master, syncs the follow
     * state, shows the master's avatar, fills in host fields the launch data lacked, then starts
     * the stream from the "rtmp" field.
     */
    protected void RoomGetData(JSONObject obj) {
        master = obj.optJSONObject("master");
        if (master != null) {
            boolean fans = master.optBoolean("fans");
            setFans(fans);
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + master.optString("head"), ivImage, R.drawable.f11);
            // A room opened from an ad comes with its id only: its master's name and id come from here.
            try {
                // this.obj is the host field; the parameter obj shadows it inside this method.
                if (!this.obj.has("userId")) this.obj.put("userId", master.optInt("userId"));
                if (!this.obj.has("userName")) {
                    this.obj.put("userName", master.optString("name"));
                    aq.id(R.id.tvName).text(getStr(master.optString("name"), ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String path = obj.optString("rtmp");
        initTencent(path);
    }

    /**
     * Replaces the viewer list with the first page. When that page holds fewer than 10 entries it
     * is taken as the whole audience, and the shown count becomes its size, e.g. 7 entries gives
     * "7人观看". A full page leaves the count unchanged.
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
        if (ja != null && ja.length() < 10) {
            olNum = ja.length();
            aq.id(R.id.tvLiveNum).text((olNum > 10000 ? olNum / 10000 + "万" : olNum) + "人观看");
        }
    }

    /**
     * The single place that changes follow state. It keeps the master JSON, the fans field, the
     * title bar label and, if a master dialog was built, its button label in step.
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
            if (btnDFans != null)
                btnDFans.setText("取消关注");
        } else {
            aq.id(R.id.tvFans).text("关注");
            if (btnDFans != null)
                btnDFans.setText("关注");
        }
    }

    /**
     * Builds a fresh gift panel each time, hands it the catalogue pages, and keeps its adapter and
     * popups so LoadSendGift can read the selection and popDimiss can close them.
     */
    private void showGiftPop() {
        giftView = new GiftView();
        giftView.setGiftListJa(giftListJa);
        giftView.show(act, ll_info);
        gdAdapter = giftView.getGdAdapter();
        giftPop = giftView.getGiftPop();
        giftView.setResultListener(new GiftView.ResultListener() {
            @Override
            public void onSelectListener(View v, int state) {
                switch (state) {
                    // State 0 is the panel's send action; it leads to the payment password step,
                    // which then calls LoadSendGift.
                    case 0://送出
                        showPayPwd();
                        break;
                }
            }

            @Override
            public void GiftNum(int count) {
                num = count;
            }

            @Override
            public void NumPop(PopupWindow pop) {
                numPop = pop;
            }
        });
    }

    private PayPwdPopupWindow payPwd;
    private View viewTop;

    private void showPayPwd() {
        viewTop = aq.id(R.id.viewTop).getView();
        // A user without a payment password gets a tip instead of the password popup, so no gift
        // request is made.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置", 3);
        } else {
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int state) {
                }

                @Override
                public void onResult(String pwd) {
                    // The entered password goes straight to LoadSendGift, which rejects it only
                    // when it is empty.
                    LoadSendGift(pwd);
                }
            });
        }
    }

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
     * Gift count for the next send, set by the gift panel; it defaults to 1.
     */
    private int num = 1;
    /**
     * Selects what UIRun closes when the countdown ends: 0 closes the gift popups, 2 hides the
     * gift banner.
     */
    private int tipType = 0;
    private Timer timer;
    /**
     * Ticks left in the current countdown, read and decremented by TimeRunnable on the timer
     * thread.
     */
    int time = 0;
    /**
     * Shows the gift banner for an incoming gift and adds num × price to the reward, e.g. 3 gifts
     * at price 10 add 30. A null payload still shows the banner with the old contents and starts
     * the countdown.
     */
    private void showNumGift(JSONObject obj) {
        aq.id(R.id.llShowGift).visible();
        CircleImageView ivHeanGf = (CircleImageView) aq.id(R.id.ivGiftHead).getView();
        CircleImageView ivGiftGf = (CircleImageView) aq.id(R.id.ivGift).getView();
        if (obj != null) {
            aq.id(R.id.tvGiftName).text(obj.optString("userName"));
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("userHead"), ivHeanGf, R.drawable.f11);
        }
        JSONObject giftObj = obj != null ? obj.optJSONObject("gift") : null;
        if (giftObj != null) {
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + giftObj.optString("image"), ivGiftGf, R.drawable.f11);
            aq.id(R.id.tvGift).text("送出　" + getStr(giftObj.optString("name"), ""));
            aq.id(R.id.tvGiftNum).text("X" + obj.optInt("num"));
            reward = reward + obj.optInt("num") * giftObj.optInt("price");
            aq.id(R.id.tvReward).text("缘分 " + reward);
        }
        tipType = 2;
        Countdown();
    }

    /**
     * Restarts the countdown: any running timer is cancelled first, so a burst of gifts keeps the
     * banner up until about 1.5 s after the last one.
     */
    private void Countdown() {
        time = 3;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Fires at 0 ms and then every 500 ms. Ticks at 0, 500 and 1000 ms bring time from 3 to 0,
        // and the tick at 1500 ms posts UIRun(1).
        timer.schedule(new TimeRunnable(), 0, 500);
    }

    /**
     * 关闭礼物弹窗
     */
    private void popDimiss() {
        // Both popups are optional: numPop exists only if the panel reported one, and giftPop only
        // after the panel has opened.
        if (numPop != null) {
            numPop.dismiss();
        }
        if (giftPop != null) {
            giftPop.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what initView and initTencent set up: the receiver, any banner countdown, and
        // the player.
        super.onDestroy();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true); // true 代表清除最后一帧画面
        }
    }

    //直播
    private void initTencent(String path) {
        // Creates a new player bound to the video view on each call and stores the URL so the
        // reload button can restart the same stream.
        tencentVideoView = (TXCloudVideoView) aq.id(R.id.tencentVideoView).getView();
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayerView(tencentVideoView);
        flvUrl = path;
        mLivePlayer.startPlay(flvUrl, 0); // result返回0 播放成功
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                System.out.println("tencent live event:" + event);
                // Events not listed below keep the default state 1, which hides both the reload
                // button and the weak-network notice.
                int connectState = 1;
                switch (event) {
                    case -2301:
                        connectState = 0;
                        break;
                    case 2004://网络已连接，成功接受第一帧数据
                        connectState = 1;
                        break;
                    case 2006://点播或直播播放结束
                        connectState = 0;
                        break;
                    case 2007:
                        connectState = 2;
                        break;
                    case 2103:// 网络断连,已启动自动重连
                        connectState = 2;
                        break;
                }
                // State 2 shows the weak-network notice, state 0 shows the reload button, and
                // anything else hides both.
                if (connectState == 2) {
                    aq.id(R.id.btnReloadPlay).gone();
                    aq.id(R.id.tvLiveState).text("网络状态不佳...");
                    aq.id(R.id.llLiveState).visible();
                } else if (connectState == 0) {
                    aq.id(R.id.btnReloadPlay).visible();
                    aq.id(R.id.llLiveState).gone();
                } else {
                    aq.id(R.id.btnReloadPlay).gone();
                    aq.id(R.id.llLiveState).gone();
                }
            }

            @Override
            public void onNetStatus(Bundle param) {
            }
        });
    }

    /**
     * Runs on the UI thread when the countdown ends; type 1 is the only case handled, and it stops
     * the timer before closing what tipType selects.
     */
    class UIRun implements Runnable {
        int type = 0;

        private UIRun(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 1:
                    timer.cancel();
                    if (tipType == 0) {
                        popDimiss();
                    } else if (tipType == 2) {
                        runOnUiThread(new Runnable() {//关闭礼物秀
                            @Override
                            public void run() {
                                aq.id(R.id.llShowGift).gone();
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Timer task that counts time down once per tick and, once it reaches 0, hands the close step
     * to the UI thread.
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

    @Override
    protected void onStop() {
        super.onStop();
        finish();
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true); // true 代表清除最后一帧画面
        }
    }
}
