/*
 * An Android screen where the host runs a live room. It pushes the local camera to an RTMP address
 * and plays a second stream in a link-mic item, and both addresses come from the room-start
 * response. initView wires the clicks, builds the chat list, sets up the pusher and one play item,
 * and then calls Load; every HTTP reply returns through the shared dataConstructor, keyed by an
 * integer ajax id. Streaming can only start once RoomGetData has stored rtmp and play. A broadcast
 * receiver turns IM messages into Beans, and a close message ends the screen; finish and onDestroy
 * stop any pusher or play item that exists.
 */
package com.cn.ralronor.yzx.ui.three.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.cn.ralronor.yzx.widget.dialog.GiftView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.RecommendShopView;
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

public class LivePlayServiceAct extends QTBaseActivity implements View.OnClickListener {
    private View masterView;
    private CircleImageView ivDHead;
    private Button btnDFans;
    /**
     * The room master's JSON from the room response, null until RoomGetData runs; showMaster and
     * LoadFollow return early while it is null.
     */
    private JSONObject master;
    private View viewTop;
    private PayPwdPopupWindow payPwd;

    private LinearLayout ll_info;

    /**
     * 礼物view
     */
    private GiftView giftView;

    /**
     * 礼物列表数据
     */
    private List<JSONArray> giftListJa = new ArrayList<JSONArray>();

    /**
     * 礼物选择数量
     */
    private int num = 1;

    /**
     * Kept so the send-gift response can dismiss the gift popup whatever the outcome.
     */
    private PopupWindow giftPop;
    /**
     * Quantity popup handed over by GiftView through NumPop, dismissed together with giftPop.
     */
    private PopupWindow numPop;
    private GiftGDAdapter gdAdapter;

    /**
     * Launch data parsed from the "data" extra; its osId identifies the room in every request and
     * IM message.
     */
    private JSONObject obj;
    /**
     * Stays 0 when parms is null, when the JSON is malformed, or when "osId" is absent, because
     * optInt falls back to 0.
     */
    private int osId;


    private ImageView ivBg;
    private CircleImageView ivImage;

    private ListView listView_chat;
    private List<JSONObject> listObject_chat = new ArrayList<>();
    private Gson gson;
    private IMFactory factory;
    private ChatAdapter adapter_chat;
    private View chatHeaderView;


    @Override
    public int bindLayout() {
        return R.layout.a_live_play_service;
    }

    @Override
    public void initParms(Bundle parms) {
        // An empty "data" string closes the screen at once, but malformed JSON only prints the
        // stack trace, leaving obj null and osId 0.
        if (parms != null) {
            String str = parms.getString("data");
            if (StringUtils.isEmpty(str)) {
                showToast("获取主播信息失败");
                finish();
                return;
            }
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
        // Keeps the display on while streaming, since the screen may go untouched for long
        // stretches.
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
        aq.id(R.id.tvRecommendShop).clicked(this);//大师推荐商品

        // The chat header must exist before the adapter is set, so the list is built here, before
        // any message arrives.
        initChatListView();
        factory = IMFactory.getInstance();
        gson = new Gson();

        // Must run before Load: RoomGetData calls tencentStart and addLinkItem, which need tool
        // and the play item created here.
        initTencent();

        Load();
        // Registered last and unregistered in onDestroy.
        initReceiver();
    }


    /**
     * The adapter is created only once and shares listObject_chat. The header is added before
     * setAdapter, which older ListView versions require.
     */
    private void initChatListView() {
        if (adapter_chat == null) {
            adapter_chat = new ChatAdapter(act, listObject_chat, R.layout.item_chat);
        }
        chatAddHeader();
        listView_chat.setAdapter(adapter_chat);
    }

    private void chatAddHeader() {

        // The header reuses the chat item layout, and its tvMsg text is replaced with the fixed
        // notice and colour.
        if (chatHeaderView == null) {
            chatHeaderView = View.inflate(act, R.layout.item_chat, null);
        }

        listView_chat.addHeaderView(chatHeaderView);

        TextView tvTip = (TextView) chatHeaderView.findViewById(R.id.tvMsg);
        tvTip.setText("我们倡导绿色直播，封面和直播内容涉及色情、低俗、暴力、引诱、暴露等都将被封停账号，同时禁止直播闹事，集会，文明直播，从我作起，网警24小时在线巡查！");
        tvTip.setTextColor(getResources().getColor(R.color.colorBE7451));
    }


    private MsgReceiver msgReceiver;

    /**
     * Listens only for Constant.MSG_ACTION broadcasts, whose "data" extra carries the IM payload.
     */
    private void initReceiver() {
        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.MSG_ACTION);
        registerReceiver(msgReceiver, filter);
    }


    /**
     * Only the close type (room closed) is handled; every other type is ignored.
     */
    private void ParserBean(Bean bean) {
        int type = bean.getType();
        switch (type) {

            case IMType.IM_TYPE_Close://关闭房间

                // Publishing is stopped explicitly before finish, which stops it again together
                // with the play item.
                showToast("大师关闭了直播间");
                if (tool != null) {
                    tool.setStopRtmpPublish();
                }
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Inner receiver calling ParserBean on the activity. Empty payloads are ignored, and a payload
     * that factory.toBean cannot parse shows an error toast.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!StringUtils.isEmpty(data)) {
                Bean bean = factory.toBean(data);
                if (bean == null) {
                    showToast("数据解析异常");
                } else {
                    ParserBean(bean);
                }
            }
        }
    }


    /**
     * Closes the screen when there is no launch data. Otherwise it reloads gifts and room data and
     * loads the background from the image server prefix plus obj's "image" path.
     */
    private void showData() {
        if (obj == null) {
            showToast("获取主播信息失败");
            finish();
        } else {
            Load();
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivBg, R.drawable.a39);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReloadPlay:

                // Restarts playback with the play URL stored by RoomGetData and attaches a fresh
                // listener.
                addLinkItem(play);
                break;

            case R.id.llMaster:

                showMaster();
                break;
            case R.id.ivCloseLive:
                // The IM close message goes out first, then the roomExit request. The screen
                // closes when that request returns code 1, fails, or reaches dataSuccess.
                sendClose();
                LoadCloseLive();
                break;
            case R.id.tvFans:
            // The follow label on the page and the button in the master dialog share one toggle,
            // gated by isLogin(true, false).
            case R.id.btnDFans:

                if (isLogin(true, false)) {
                    LoadFollow();
                }
                break;
            case R.id.btnReloadPusher:

                // Retries the push with the stored rtmp address, and is offered only when the push
                // listener chose state 0.
                tencentStart(rtmp);

                break;
            case R.id.ivCut:
                // tool is assigned in initView, so it is set by the time the user can tap.
                tool.switchCamera();
                break;

            case R.id.tvRecommendShop://推荐的商品，
                LoadRecommendShop();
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
        // Back is consumed, so leaving goes through the same exit path as the close button. This
        // runs once per press, on the up event.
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
     * 主播退出
     */
    private void sendClose() {
        // The IM_TYPE_Close_1 message is sent with osId and the session id.
        factory.sendMsg(IMType.IM_TYPE_Close_1, osId, UserData.getInstance().getSessionId(), "退出直播间");
    }

    /**
     * Builds a new dialog on every open and fills it from master. Nothing is shown until the room
     * data has arrived.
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
        aq_master.id(R.id.tvDTitle).text(getStr(master.optString("title"), ""));
        aq_master.id(R.id.tvDIntroduce).text(getStr(master.optString("introduce"), ""));
        ivDHead = (CircleImageView) aq_master.id(R.id.ivDHead).getView();

        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + master.optString("head"), ivDHead, R.drawable.f11);


        // Service names are joined with a trailing space each, so ["A", "B"] gives "A B ".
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
        aq_master.id(R.id.tvDServices).text("专业服务项目: " + getStr(serviceStr, ""));


        // Kept in a field so setFans can relabel the button while the dialog is open.
        btnDFans = (Button) aq_master.id(R.id.btnDFans).getView();
        // The flag is read from master, which setFans keeps in step with every follow toggle.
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


    @Override
    protected void onRestart() {
        super.onRestart();

        // Refetches gifts and room data when returning to the screen; the room reply restarts
        // pushing and playback through RoomGetData.
        Load();
    }

    private void Load() {
        LoadGift();
        LoadRoomGet();
    }

    /**
     * Ajax id 0, handled by RoomGetData.
     */
    private void LoadRoomGet() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("osId", osId);
        qtHttpClient.ajaxPost(0, CloubApi.osStartZb, params,
                dataConstructor);
    }

    /**
     * Ajax id 2, sent with no parameters and paged by GiftListData.
     */
    private void LoadGift() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(2, CloubApi.giftList, params,
                dataConstructor);
    }

    private void LoadSendGift(String payPwd) {
        // The selected gift comes from the adapter of the latest GiftView, so showGiftPop must
        // have run before this.
        JSONObject giftObj = gdAdapter.getSelectObj();
        int priceType = giftView.getPriceType();
        if (giftObj == null) {
            showToast("请选择要送的礼物");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("osId", osId);
        params.put("giftId", giftObj.optInt("id"));
        // num is the quantity last reported by GiftNum, defaulting to 1.
        params.put("num", num);

        params.put("priceType", priceType);

        // An empty password stops the request with a toast, so osGiveGift is never called without
        // payPwd.
        if (!StringUtil.isEmpty(payPwd)) {
            params.put("payPwd", payPwd);
        } else {
            showToast("支付密码异常");
            return;
        }

        qtHttpClient.ajaxPost(3, CloubApi.osGiveGift, params,
                dataConstructor);
    }

    /**
     * Ajax id 4; roomExit takes the room id under "id", not "osId".
     */
    private void LoadCloseLive() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", osId);
        qtHttpClient.ajaxPost(4, CloubApi.roomExit, params,
                dataConstructor);
    }

    /**
     * The same endpoint toggles following, and a code 1 reply flips the local fans flag.
     */
    private void LoadFollow() {
        if (master == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUid", master.optInt("userId"));
        qtHttpClient.ajaxPost(5, CloubApi.masterAddFans, params,
                dataConstructor);
    }


    /**
     * Ajax id 6; showRecommendShop runs only for code 1.
     */
    private void LoadRecommendShop() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("osId", osId);
        qtHttpClient.ajaxPost(6, CloubApi.osRecommendList, params,
                dataConstructor);

    }


    /**
     * Single callback for every request; the ajax id passed to ajaxPost picks the branch.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // Every branch reads code 1 as success; desc is the server's message text.
            int code = data.optInt("code");
            String desc = data.optString("desc");

            switch (ajaxId) {

                case 0://直播间信息
                    RoomGetData(data);
                    break;

                case 2://礼物列表
                    GiftListData(data);
                    break;
                case 3://赠送礼物

                    if (numPop != null) {
                        numPop.dismiss();
                    }
                    if (giftPop != null) {
                        giftPop.dismiss();
                    }
                    // Code 5 and code 4 pass desc to showTip with 3 and -1. Code 2 goes to
                    // isLogin(true, true), and any other code just shows desc.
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
                case 4://退出直播间

                    // The screen stays open unless the exit succeeded; desc is toasted either way.
                    showToast(desc);
                    if (code == 1) {
                        finish();
                    }
                    break;
                case 5://关注大师

                    showToast(desc);
                    if (code == 1) {
                        // The local flag is flipped and setFans writes it back into master and
                        // both labels, so the next toggle starts from the new state.
                        fans = !fans;
                        setFans(fans);
                    }
                    break;
                case 6://推荐商品
                    if (code == 1) {
                        showRecommendShop(data);
                    }
                    break;
                default:
                    break;
            }
        }


        // An exit request closes the screen even on this path, and every id then calls
        // isLogin(true, true).
        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            if (ajaxId == 4) {
                finish();
            }
            isLogin(true, true);
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            if (!StringUtils.isEmpty(desc)) {
                showToast(desc);
            }
            if (ajaxId == 4) {
                finish();
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();

        }


    };


    /**
     * Splits the flat gift array into pages of eight. A missing or empty array keeps the previous
     * pages.
     */
    protected void GiftListData(JSONObject data) {
        JSONArray ja = data.optJSONArray("data");

        if (ja == null || ja.length() == 0) {
            return;
        }

        giftListJa.clear();

        int len = ja.length();
        // Ceiling division: 19 gifts give (19 + 7) / 8 = 3 pages of 8, 8 and 3.
        int count = (len + 7) / 8;

        // 每页8个礼物
        for (int i = 0; i < count; i++) {
            JSONArray listJa = new JSONArray();
            for (int j = 0; j < 8; j++) {
                // optJSONObject returns null past the end of the array, which keeps the last page
                // short instead of padding it.
                JSONObject obj = ja.optJSONObject(i * 8 + j);
                if (obj != null) {
                    listJa.put(obj);
                }
            }
            giftListJa.add(listJa);
        }
    }

    /**
     * Mirrors master's "fans" field, and setFans keeps the two in step.
     */
    private boolean fans;
    /**
     * Push address from the room response, reused by the pusher reload button.
     */
    private String rtmp;
    /**
     * Playback address from the room response, reused by the play reload button.
     */
    private String play;


    private MyDialog.Builder builder_master;


    /**
     * Without a "data" object nothing is stored and neither stream starts.
     */
    protected void RoomGetData(JSONObject data) {

        JSONObject obj = data.optJSONObject("data");

        if (obj != null) {

            master = obj.optJSONObject("master");
            if (master != null) {
                fans = master.optBoolean("fans");

                setFans(fans);

                ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + master.optString("head"), ivImage, R.drawable.f11);
                aq.id(R.id.tvName).text(getStr(master.optString("name"), ""));
            }

            // optString yields an empty string when a key is absent, and that string is passed to
            // the stream calls as is.
            rtmp = obj.optString("rtmp");
            play = obj.optString("mPlay");

            tencentStart(rtmp);

            addLinkItem(play);
        }

    }


    /**
     * Writes the flag into master so showMaster reads the current state, then sets the page label
     * and, if the dialog was built, its button.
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
     * 推荐商品，
     *
     * @param data
     */
    private void showRecommendShop(JSONObject data) {

        // A missing array and an empty array both produce the same toast; only a non-empty list
        // opens the view.
        JSONArray ja = data.optJSONArray("data");
        if (ja == null) {
            showToast("大师还没有推荐商品");
        } else if (ja.length() == 0) {
            showToast("大师还没有推荐商品");
        } else {
            RecommendShopView shopView = new RecommendShopView();
            shopView.setData(ja);
            shopView.show(act);
        }
    }


    private void showGiftPop() {
        // A new GiftView is made on each open from the current pages, so a gift list loaded later
        // shows up on the next open.
        giftView = new GiftView();
        giftView.setGiftListJa(this.giftListJa);
        giftView.show(act, ll_info);

        gdAdapter = giftView.getGdAdapter();
        giftPop = giftView.getGiftPop();
        giftView.setResultListener(new GiftView.ResultListener() {

            @Override
            public void onSelectListener(View v, int state) {
                // State 0 leads to the payment password step; other states are ignored.
                switch (state) {
                    case 0:
                        showPayPwd();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void GiftNum(int newNum) {
                num = newNum;
            }

            @Override
            public void NumPop(PopupWindow newNumPop) {
                numPop = newNumPop;
            }
        });
    }


    private void showPayPwd() {
        viewTop = aq.id(R.id.viewTop).getView();
        // Without a payment password set, only a tip appears. Otherwise the entered password is
        // passed straight to LoadSendGift.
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
                    LoadSendGift(pwd);
                }
            });
        }
    }


    /**************
     * 腾讯云直播
     ***********/

    private TXLivePushConfig mLivePushConfig;

    /**
     * Taken from the shared LiveTool after setInitPush.
     */
    private TXLivePusher mLivePusher;

    /**
     * Holds the single play item added by initLinkItem; addLinkItem always uses index 0.
     */
    private Vector<LinkMicPlayItem> mVecPlayItems = new Vector<LinkMicPlayItem>();

    /**
     * Singleton from LiveTool.getInstance, shared by pushing, camera switching and the play items.
     */
    private LiveTool tool;

    private TXCloudVideoView mTXCloudVideoView;


    /**
     * Unregisters the IM receiver and stops any pusher or play item still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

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

        // Streams are stopped before super.finish, so they end as soon as the screen is asked to
        // close.
        if (tool != null) {
            tool.setStopRtmpPublish();
        }

        if (item != null) {
            item.stopPlay();
        }

        super.finish();
    }


    /**
     * The pusher comes first because initLinkItem hands the item list to tool, which must already
     * exist.
     */
    private void initTencent() {
        initTXLivePusher();
        initLinkItem();
    }

    private void initTXLivePusher() {
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.tencentVideoView);

        tool = LiveTool.getInstance();
        tool.setInitPush(act, mTXCloudVideoView);

        mLivePusher = tool.getmLivePusher();
        mLivePushConfig = tool.getmLivePushConfig();

        tool.setTouchFocus(false);
        // Beauty settings are passed to the tool as given.
        tool.setBeautyFilter(0, 1, 1, 1);

        // Maps push events onto three UI states: reload button shown, everything hidden, or a
        // weak-network banner.
        tool.setListener(new LiveTool.Listener() {

            @Override
            public void onPushListener(int event, Bundle param) {

                // 0: 显示重连按钮, 1: 全部隐藏, 2: 网络状态不佳
                int connectState = 1;
                // Event codes not listed keep state 1, which hides both the banner and the reload
                // button.
                switch (event) {
                    case 1002:
                        connectState = 1;
                        break;
                    case 1101:
                        connectState = 2;
                        break;

                    case 1102:

                        connectState = 2;
                        break;
                    case -1307:
                        connectState = 0;
                        break;
                    default:
                        break;
                }

                if (connectState == 2) {
                    aq.id(R.id.btnReloadPusher).gone();

                    aq.id(R.id.tvLivePushState).text("网络状态不佳...");
                    aq.id(R.id.llLivePushState).visible();

                } else if (connectState == 0) {
                    aq.id(R.id.btnReloadPusher).visible();
                    aq.id(R.id.llLivePushState).gone();
                } else {
                    aq.id(R.id.btnReloadPusher).gone();
                    aq.id(R.id.llLivePushState).gone();
                }
            }

        });
    }


    private void initLinkItem() {
        // Exactly one play item is created, and it is registered with tool so it can be managed
        // alongside the pusher.
        mVecPlayItems.add(new LinkMicPlayItem(this, 1));
        if (tool != null) {
            tool.setItems(mVecPlayItems);
        }
    }

    /**
     * Starts or restarts pushing to the given address through the shared tool.
     */
    private void tencentStart(String rtmp) {

        tool.startPlugFlow(rtmp);
    }

    /**
     * Play item last started by addLinkItem; finish and onDestroy stop it when it is set.
     */
    private LinkMicPlayItem item;

    /**
     * Starts playback on the stored item and replaces its listener, so repeated reloads never
     * stack listeners.
     */
    private void addLinkItem(String play) {

        item = mVecPlayItems.get(0);
        if (item != null) {
            item.startPlay(play);
            item.setItemListener(new LinkMicPlayItem.ItemListener() {

                @Override
                public void onPlayListener(int event, Bundle bundle) {
                    // 0: 显示重连按钮, 1: 全部隐藏, 2: 网络状态不佳
                    int connectState = 1;
                    // Play events map onto the same three states as the pusher; unlisted codes
                    // keep state 1 and hide everything.
                    switch (event) {
                        case 2004:
                            connectState = 1;
                            break;
                        case -2301:
                            connectState = 0;
                            break;
                        case 2007:
                            connectState = 2;
                            break;
                        case 2103:
                            connectState = 2;
                            break;

                        case 2006:
                            connectState = 0;
                            break;
                        default:
                            break;
                    }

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
            });
        }

    }


}
