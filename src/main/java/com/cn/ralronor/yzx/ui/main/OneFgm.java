/*
 * Builds the home screen: a list view whose only content is one header holding an ad carousel, an
 * eight-entry shortcut grid, three teachers, three messages, a temple image and three fixed
 * service tiles. Load sends one POST per section, each tagged with an ajax id, and the shared
 * dataConstructor routes every reply by that id to a handler that refills a list and notifies its
 * adapter. Carousel items for a live room or a paid video start a chain: access check, purchase
 * dialogs, order request, then a payment result from the order reply, the Alipay handler or a
 * broadcast. masterObj, videoObj, payType and the static Constant.pay_type carry the chosen item
 * and pay method between those steps, so each step relies on the earlier ones having set them.
 */
package com.cn.ralronor.yzx.ui.main;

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
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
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
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.CalendarAct;
import com.cn.ralronor.yzx.ui.one.act.CompanyCultureAct;
import com.cn.ralronor.yzx.ui.one.act.EveryDayFortuneAct;
import com.cn.ralronor.yzx.ui.one.act.EveryDaySignAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.NewsAct;
import com.cn.ralronor.yzx.ui.one.act.NumerologyServiceAct;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.PypyAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.ui.one.act.TempleAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header's fixed views; onClick picks the target screen from
 * the clicked view's id.
 */
public class OneFgm extends QTBaseFragment implements View.OnClickListener {

    /**
     * PayReceiver compares the broadcast's int extra against PAY_SUCCESS; the receiver's fallback
     * of -1 equals PAY_ERROR, so a broadcast without the extra counts as an error.
     */
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;

    /**
     * builder holds the pay-or-code choice dialog, builder1 the tip dialog shown by the countdown,
     * and builder3 the redeem-code dialog.
     */
    private MyDialog.Builder builder, builder1, builder3;
    PayVideoView payVideoView;
    private View tipView1, view3;
    private TextView tvTip1;
    private ImageView ivCancel1, ivCancel3;
    private Button btnSubmit3;
    private EditText etCode3;
    /**
     * timer and time drive TimeRunnable: time counts down from 3 and the timer is cancelled once
     * it reaches zero.
     */
    private Timer timer;
    int time;
    /**
     * Main-thread handler, used only to delay stopping the refresh spinner.
     */
    private Handler handler = new Handler();
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Posted from end() one second after a request finishes; Load starts six requests, so the
     * first to finish stops the spinner and later posts just set it off again.
     */
    private Runnable refreshDoneTask = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };
    private ListView listView;
    private View viewTop;
    // gridView
    private WithScrollGridView gridView;
    /**
     * icons and titles are parallel arrays: addHeader pairs icons[i] with titles[i], and the
     * grid's onItemClick switches on the same positions 0 to 7, so reordering one array means
     * reordering the other and the switch.
     */
    private int[] icons = {R.drawable.a02, R.drawable.a03, R.drawable.a04,
            R.drawable.bb65, R.drawable.a06, R.drawable.a07, R.drawable.a08,
            R.drawable.a09};
    private String[] titles = {"每日运程", "我要问事", "祈福台", "活动", "万年历", "消息中心",
            "每日签到", "企业文化"};
    private AdsAdapter adsAdapter;
    /**
     * Rebuilt from icons and titles every time addHeader runs.
     */
    private List<JSONObject> listObject_gv = new ArrayList<JSONObject>();
    private OneGvAdapter gvAdapter;
    private View headerView;
    private AdLoopView adLoopView;
    private LinearLayout llPYPY, llLightOnWish;
    private TextView tvTeacherTeam, tvInformationMore, tvMoreNumerologyService;
    private RoundImageView ivTemple;
    /**
     * These lists are handed to their adapters once, so the response handlers clear and refill
     * them in place rather than replacing them, then call notifyDataSetChanged.
     */
    private List<JSONObject> listObject_teacher = new ArrayList<JSONObject>();
    private List<JSONObject> imgListObject = new ArrayList<JSONObject>();
    private WithScrollListView listView_teacher, listView_information;
    private OneTeacherAdapter teacherAdapter;
    private List<JSONObject> listObject_information = new ArrayList<JSONObject>();
    private InformationAdapter informationAdapter;
    private FrameLayout fl_service_1, fl_service_2, fl_service_3;
    /**
     * The first three non-null entries of the service list reply; an entry keeps its old value
     * when a newer reply is shorter.
     */
    private JSONObject obj1, obj2, obj3;
    /**
     * Single callback for every request in this fragment; success switches on the ajax id each
     * request was posted with: 0 ads, 1 teachers, 2 services, 4 temple, 5 live-room check, 6
     * live-room order, 7 video check, 8 video order, 9 messages. Id 10, sent by LoadIndexService,
     * has no case, so that reply only reaches end().
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // optInt and optString return 0 and an empty string when the fields are missing, so a
            // reply without "code" falls through to the non-success branches below.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0: {
                    AdsData(data);
                }
                break;
                case 1: {
                    MasterData(data);
                }
                break;
                case 2: {
                    ServiceData(data);
                }
                break;
                case 4: {
                    TempleData(data);
                }
                break;
                case 5: {
                    if (code == 3) {// 直播观看选择
                        // The reply's data is the price, which the pay dialog shows.
                        try {
                            masterObj.put("price", data.optString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // masterObj was set by the carousel click before LoadRoomGet, and now also
                        // carries the price the choice dialog passes on.
                        showLookType(masterObj);
                    } else if (code == 1) {// 直接观看
                        // Code 1 means the room can be watched without paying, so it opens at once
                        // with the stored room object.
                        ToLivePlay(masterObj);
                    }
                }
                break;
                case 6: {
                    // The server's message is toasted for every order reply, whether it succeeded
                    // or failed.
                    showToast(desc);
                    if (code == 1) {
                        // Recording the live flow in Constant.pay_type lets the Alipay handler and
                        // PayReceiver open the room once an external payment completes.
                        Constant.pay_type = Constant.pay_type_live_index_ads;
                        // payType holds the method last stored by showPay's selection or by
                        // LoadCreateOrder, so this branch matches the method the order was placed
                        // with.
                        switch (payType) {
                            case 0: {// 阿里
                                payAlipay(data);
                            }
                            break;
                            case 1: {// 微信
                                payWx(data);
                            }
                            break;
                            case 2: {// 余额
                                // Balance payments are settled by the server inside the order
                                // request, so code 1 already means paid and the room opens
                                // straight away.
                                if (masterObj != null) {
                                    ToLivePlay(masterObj);
                                } else {
                                    if (code == 5) {// 余额不足
                                        showTip(desc, 3);
                                    } else if (code == 4) {// 支付密码错误
                                        showTip(desc, -1);
                                    } else {
                                        showToast(desc);
                                    }
                                }
                            }
                            break;
                            case 3: {// 点卡兑换
                                // A redeem-code order that returns code 1 has been accepted, so
                                // the room opens just as it does for a balance payment.
                                if (masterObj != null) {
                                    ToLivePlay(masterObj);
                                } else {
                                    showToast(desc);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    } else if (code == 5) {// 未设置支付密码
                        showTip(desc, 3);
                    } else {// 兑换码错误,密码错误,余额不足
                        showTip(desc, -1);
                    }

                }
                break;
                case 7: {
                    // Code 3 marks a video the user has not bought yet, while code 1 means it is
                    // already paid for.
                    if (code == 3) {// 视频未支付
                        try {
                            // videoObj already holds the video id from the carousel click; the
                            // price is added so the pay-info dialog and the pay selector can show
                            // it.
                            videoObj.put("price", data.optString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showPayLook(videoObj);
                    } else if (code == 1) {// 视频已支付
                        ToDesc();
                    } else {
                        showTip(desc, -1);
                        showToast(desc);
                    }
                }
                break;
                case 8: {
                    if (code == 1) {
                        // Sets the video flow so that the Alipay handler and PayReceiver call
                        // ToDesc after an external payment.
                        Constant.pay_type = Constant.pay_type_video_index_ads;
                        switch (payType) {
                            case 0: {// 阿里
                                payAlipay(data);
                            }
                            break;
                            case 1: {// 微信
                                payWx(data);
                            }
                            break;
                            // Methods 2, 3 and 4 are settled by the server with the pay password,
                            // so a code-1 reply means the video can be played now.
                            case 2: // 余额
                            case 3: // 青龙币
                            case 4: {
                                ToDesc();
                            }
                            break;
                            default:
                                break;
                        }
                    } else {
                        if (code == 5) {// 余额不足
                            showTip(desc, 3);
                        } else if (code == 4) {// 支付密码错误
                            showTip(desc, -1);
                        } else if (code == 2) {
                            // Code 2 hands over to isLogin(true, true), the same call made from
                            // dataSuccess.
                            isLogin(true, true);
                        } else {
                            showToast(desc);
                        }
                    }
                }
                break;
                case 9: {// 消息中心
                    InformationData(data);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }

        @Override
        public void end(int ajaxId) {
            // Runs after every request, whatever its outcome, so a pull-to-refresh always ends
            // with the spinner stopped.
            handler.postDelayed(refreshDoneTask, 1000);
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }
    };


    @Override
    public int bindLayout() {
        return R.layout.f_one;
    }

    @Override
    public void initView(View view) {
        // refreshLayout
        refreshLayout = (VpSwipeRefreshLayout) aq.id(R.id.refreshLayout).getView();
        // The same color is passed four times, so the spinner shows one color throughout.
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.primary,
                R.color.primary, R.color.primary);
        // listView must be found before addHeader, which attaches the header to it.
        listView = (ListView) aq.id(R.id.listView).getView();
        viewTop = aq.id(R.id.viewTop).getView();
        // header
        addHeader();
        // 下拉刷新
        setRefreshLayoutListener();
        // Load runs after addHeader because the reply handlers notify adapters that addHeader
        // creates.
        Load();// 接口
        initWx();
    }

    private void initWx() {
        // wxApi is created and registered with the app id here; payWx later calls sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    /*********************************************************************
     * 广播
     */
    private PayReceiver payReceiver;
    private IWXAPI wxApi;

    /**
     * The receiver is registered on the hosting activity, so onDestroy must unregister it from
     * that same activity.
     */
    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, intentFilter);
    }

    /**
     * Finishes an external payment: when a broadcast reports success, it opens either the live
     * room or the video, depending on which flow last set Constant.pay_type.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent, so only an explicit 0 counts as success.
            int data = intent.getIntExtra("data", -1);
            if (data == PAY_SUCCESS) {// 成功
                if (Constant.pay_type == Constant.pay_type_live_index_ads) {// 直播
                    if (masterObj != null) {
                        ToLivePlay(masterObj);
                    }
                } else if (Constant.pay_type == Constant.pay_type_video_index_ads) {// 视频
                    ToDesc();
                }
            }
        }

    }

    /**
     * Reloads only the message list, the part of the page that is tied to the current session.
     */
    public void LoadLogin() {
        LoadInformation();
    }

    /**
     * The six requests run without waiting for one another and their replies may come back in any
     * order; each handler touches only its own section, so the order does not matter.
     */
    private void Load() {
        LoadAdsList();// 广告图
        LoadMaster();// 大师
        LoadService();// 服务
        LoadGetTemple();// 祈福台
        LoadInformation();// 消息列表前3
        LoadIndexService();// 获取首页服务
    }

    // 首页服务
    private void LoadIndexService() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(10, CloubApi.serviceGetIndexService, params,
                dataConstructor);
    }

    private void LoadAdsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(0, CloubApi.adsList, params, dataConstructor);
    }

    private void LoadMaster() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Page 1 with size 3 keeps the home screen to the first three teachers; the full list
        // lives in TeacherTeamAct.
        params.put("pageNumber", 1);
        params.put("pageSize", 3);
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(1, CloubApi.masterPage, params, dataConstructor);
    }

    private void LoadService() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(2, CloubApi.serviceList, params, dataConstructor);
    }

    private void LoadGetTemple() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(4, CloubApi.buddhistGet, params, dataConstructor);
    }

    // 消息列表
    private void LoadInformation() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", 1);
        params.put("pageSize", 3);
        // The session id is sent, so the three messages shown depend on who is logged in.
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(9, CloubApi.ifmPage, params, dataConstructor);
    }

    /**
     * 下拉刷新
     */
    protected void setRefreshLayoutListener() {
        // Pull-to-refresh reruns the full Load; the spinner is stopped by end() rather than here.
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Load();// 接口
                    }
                });
    }

    /**
     * header
     */
    private void addHeader() {
        // The header view is inflated only once, and the look-ups below rebind every field to
        // views inside that one instance.
        if (headerView == null) {
            headerView = View.inflate(act, R.layout.header_one, null);
        }
        adLoopView = (AdLoopView) headerView.findViewById(R.id.adLoopView);
        gridView = (WithScrollGridView) headerView.findViewById(R.id.gridView);
        // Cleared first so that a repeat call rebuilds the eight entries instead of appending
        // another eight.
        listObject_gv.clear();
        for (int i = 0; i < icons.length; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("icon", icons[i]);
                obj.put("title", titles[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listObject_gv.add(obj);
        }
        // The grid adapter is rebuilt each time, while the other adapters are created only when
        // null, so the lists they wrap and any data already loaded survive.
        gvAdapter = new OneGvAdapter(act, listObject_gv, R.layout.item_onegv);
        gridView.setAdapter(gvAdapter);

        // adsAdapter wraps imgListObject, the same list whose indices the carousel click handler
        // reads.
        if (adsAdapter == null) {
            adsAdapter = new AdsAdapter(act, imgListObject, R.layout.i_ads);
        }
        listView_teacher = (WithScrollListView) headerView
                .findViewById(R.id.listView_teacher);
        if (teacherAdapter == null) {
            teacherAdapter = new OneTeacherAdapter(act, listObject_teacher,
                    R.layout.item_one_teacher);
        }
        listView_teacher.setAdapter(teacherAdapter);

        listView_information = (WithScrollListView) headerView.findViewById(R.id.listView_information);
        if (informationAdapter == null) {
            informationAdapter = new InformationAdapter(act, listObject_information, R.layout.item_information);
        }
        listView_information.setAdapter(informationAdapter);


        llPYPY = (LinearLayout) headerView.findViewById(R.id.llPYPY);
        llPYPY.setOnClickListener(this);
        tvTeacherTeam = (TextView) headerView.findViewById(R.id.tvTeacherTeam);
        tvTeacherTeam.setOnClickListener(this);
        ivTemple = (RoundImageView) headerView.findViewById(R.id.ivTemple);
        ivTemple.setOnClickListener(this);
        llLightOnWish = (LinearLayout) headerView.findViewById(R.id.llLightOnWish);
        llLightOnWish.setOnClickListener(this);
        fl_service_1 = (FrameLayout) headerView.findViewById(R.id.fl_service_1);
        fl_service_1.setOnClickListener(this);
        fl_service_2 = (FrameLayout) headerView.findViewById(R.id.fl_service_2);
        fl_service_2.setOnClickListener(this);
        fl_service_3 = (FrameLayout) headerView.findViewById(R.id.fl_service_3);
        fl_service_3.setOnClickListener(this);
        tvMoreNumerologyService = (TextView) headerView.findViewById(R.id.tvMoreNumerologyService);
        tvMoreNumerologyService.setOnClickListener(this);
        tvInformationMore = (TextView) headerView.findViewById(R.id.tvInformationMore);
        tvInformationMore.setOnClickListener(this);

        // addHeaderView comes before setAdapter, which older platform versions require; with a
        // null adapter the list has no rows of its own, so the header is the whole page.
        listView.addHeaderView(headerView);
        listView.setAdapter(null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                // Positions follow the titles array order, so position 5 is the message centre and
                // position 6 is daily sign-in, and only those two require login.
                switch (position) {
                    case 0: {// 每日运程
                        // The fortune screen gets an empty "data" string and is started with
                        // request code 100.
                        Bundle data = new Bundle();
                        data.putString("data", "");
                        BaseStartActivity(EveryDayFortuneAct.class, data, 100);
                    }
                    break;
                    case 1: {// 我要问事
                        BaseStartActivity(TeacherTeamAct.class);
                    }
                    break;
                    case 2: {// 祈福台
                        BaseStartActivity(PrayAct.class);
                    }
                    break;
                    case 3: {// 活动
                        BaseStartActivity(ActivityAct.class);
                    }
                    break;
                    case 4: {// 万年历
                        BaseStartActivity(CalendarAct.class);
                    }
                    break;
                    case 5: {//消息中心
                        // The screen opens only when isLogin(true) returns true.
                        if (isLogin(true)) {
                            BaseStartActivity(NewsAct.class);
                        }
                    }
                    break;
                    case 6: {// 每日签到
                        if (isLogin(true)) {
                            BaseStartActivity(EveryDaySignAct.class);
                        }
                    }
                    break;
                    case 7: {// 企业文化
                        BaseStartActivity(CompanyCultureAct.class);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * ad
     *
     * @param obj
     */
    protected void adLoopView(JSONObject obj,
                              final List<JSONObject> imglistObject) {
        // Gson turns {"list": [...]} into LoopData, so the key must stay "list"; a null obj leaves
        // the carousel unchanged.
        if (obj != null) {
            Gson gson = new Gson();
            LoopData loopData = gson.fromJson(obj.toString(), LoopData.class);
            adLoopView.refreshData(loopData);
            adLoopView.startAutoLoop();
            adLoopView.setScrollDuration(1000);
            adLoopView.setInterval(3000);
            adLoopView
                    .setOnClickListener(new BaseLoopAdapter.OnItemClickListener1() {

                        @Override
                        public void onItemClick(PagerAdapter parent, View view,
                                                int position, int realPosition) {
                            // position indexes imgListObject, which AdsData filled from the same
                            // array that fed the carousel.
                            JSONObject obj = imglistObject.get(position);
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            // "type" picks the destination and "ids" carries its id; each case
                            // that falls through to the bottom only prepares the intent.
                            int type = obj.optInt("type");
                            switch (type) {
                                case 1: {// h5
                                    JSONObject jsonObj1 = new JSONObject();
                                    try {
                                        jsonObj1.put("id", obj.optInt("ids"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.setClass(act, H5Act.class);
                                    data.putString("data", jsonObj1.toString());
                                }
                                break;
                                case 2: {// 商城
                                    intent.setClass(act, ShopDescAct.class);
                                    data.putInt("id", obj.optInt("ids"));
                                }
                                break;
                                case 3: {// 视频
                                    // A video is not opened directly: the flow is marked as video,
                                    // the id is stored in videoObj, and LoadGet asks the server
                                    // whether it is paid; the return skips the generic start
                                    // below.
                                    Constant.pay_type = Constant.pay_type_video_index_ads;
                                    videoObj = new JSONObject();
                                    try {
                                        videoObj.put("id", obj.optInt("ids"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    LoadGet(obj.optInt("ids"));
                                    return;
                                }
                                case 4: {// 直播
                                    JSONObject jsonObj = new JSONObject();
                                    try {
                                        jsonObj.put("id", obj.optInt("ids"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.setClass(act, LivePlayAct.class);
                                    data.putString("data", jsonObj.toString());
                                    // Same pattern for a live room: masterObj stores the id, and
                                    // the room opens later through ToLivePlay(masterObj), from the
                                    // id-5 reply or a payment result.
                                    Constant.pay_type = Constant.pay_type_live_index_ads;
                                    masterObj = jsonObj;
                                    LoadRoomGet(obj.optInt("ids"));
                                    return;
                                }
                                case 5: {// 大师
                                    intent.setClass(act, MasterDesc1Act.class);
                                    data.putString("mUid", obj.optString("ids"));
                                }
                                break;
                                case 6: {// 祈福台
                                    intent.setClass(act,
                                            TempleServiceDescAct.class);
                                    data.putInt("id", obj.optInt("ids"));
                                }
                                break;
                                case 7: {// 详情
                                    intent.setClass(act, ServiceDescAct.class);
                                    data.putString("id", obj.optString("ids"));
                                }
                                break;
                                default:
                                    break;
                            }
                            // An activity starts only for a non-zero type with a non-zero ids;
                            // types 3 and 4 never get here because they return early.
                            if (type != 0 && obj.optInt("ids") != 0) {
                                intent.putExtras(data);
                                startActivity(intent);
                            }
                        }
                    });
        }

    }

    @Override

    public void onClick(View v) {
        // A single Bundle is created per click, and only the three service tiles put anything in
        // it.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.llLightOnWish: {
                //我要点灯许愿
                BaseStartActivity(LightOnWishAct.class);
            }
            break;
            case R.id.tvTeacherTeam: {//more
                // 老师团队
                BaseStartActivity(TeacherTeamAct.class);
            }
            break;
            case R.id.tvMoreNumerologyService: {//数理服务
                BaseStartActivity(NumerologyServiceAct.class);
            }
            break;
            case R.id.fl_service_1: {//服务1
                // Each tile opens ServiceDescAct with a fixed service id passed as a string: tile
                // 1 uses "10", tile 2 "8" and tile 3 "7".
                data.putString("id", "10");
                BaseStartActivity(ServiceDescAct.class, data);
            }
            break;
            case R.id.fl_service_2: {//服务2
                data.putString("id", "8");
                BaseStartActivity(ServiceDescAct.class, data);
            }
            break;
            case R.id.fl_service_3: {//服务3
                data.putString("id", "7");
                BaseStartActivity(ServiceDescAct.class, data);
            }
            break;
            case R.id.tvInformationMore: {// 信息中心
                BaseStartActivity(InformationAct.class);
            }
            break;
            case R.id.ivTemple: {// 祈福台
                BaseStartActivity(TempleAct.class);
            }
            break;
            case R.id.llPYPY: {// Pypy
                BaseStartActivity(PypyAct.class);
            }
            break;
            default:
                break;
        }
    }

    /**********************************************************************************************/
    /**
     * ad
     *
     * @param data
     */
    private void AdsData(JSONObject data) {
        // A missing or empty array leaves the previous ads and carousel in place instead of
        // clearing them.
        JSONArray ja = data.optJSONArray("data");
        if (ja != null && ja.length() != 0) {
            imgListObject.clear();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    imgListObject.add(obj);
                }
            }
            // The raw array is wrapped as {"list": ja} because adLoopView parses that shape into
            // LoopData.
            adsAdapter.notifyDataSetChanged();
            JSONObject obj = new JSONObject();
            try {
                obj.put("list", ja);
                adLoopView(obj, imgListObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Choice in the look-type dialog: -1 none, 0 pay directly, 1 redeem code; showLookType resets
     * it to -1 each time it opens.
     */
    private int lookType = -1;

    /**
     * 祈福台
     *
     * @param data
     */
    protected void TempleData(JSONObject data) {
        // The image URL is SERVLET_URL_IMAGE followed by the reply's indexImage, and onSuccess
        // sets the loaded drawable on ivTemple; a reply without "data" leaves the image unchanged.
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + dt.optString("indexImage"), ivTemple, new ImageHelper.Callback() {
                @Override
                public void onSuccess(GlideDrawable resource) {
                    ivTemple.setImageDrawable(resource);
                }

                @Override
                public void onError() {
                }
            }, true, R.drawable.a39_20, R.drawable.a39_20);
        }
    }

    /**
     * 老师团队3个
     *
     * @param data
     */
    protected void MasterData(JSONObject data) {
        // A reply with an empty list keeps the old teachers but still notifies the adapter; a
        // reply without "data" does nothing.
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            JSONArray ja = dt.optJSONArray("list");
            if (ja != null && ja.length() > 0) {
                listObject_teacher.clear();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        listObject_teacher.add(obj);
                    }
                }
            }
            teacherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 服务列表
     *
     * @param data
     */
    protected void ServiceData(JSONObject data) {
        // Example: a two-element array sets obj1 and obj2 while obj3 keeps its earlier value; an
        // empty or missing array changes nothing.
        JSONArray ja = data.optJSONArray("data");
        if (ja == null || ja.length() < 1) {
            return;
        }
        int len = ja.length();
        if (len > 0) {
            JSONObject obj = ja.optJSONObject(0);
            if (obj != null) {
                obj1 = obj;
            }
        }
        if (len > 1) {
            JSONObject obj = ja.optJSONObject(1);
            if (obj != null) {
                obj2 = obj;
            }
        }
        if (len > 2) {
            JSONObject obj = ja.optJSONObject(2);
            if (obj != null) {
                obj3 = obj;
            }
        }
    }

    /**
     * 消息列表
     */
    private void InformationData(JSONObject obj) {
        // Unlike MasterData, the list is cleared even when the reply has no items, so an empty or
        // session-less reply empties the section.
        JSONObject dt = obj.optJSONObject("data");
        JSONArray ja = dt != null ? dt.optJSONArray("list") : null;
        listObject_information.clear();
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.optJSONObject(i);
                if (item != null) {
                    try {
                        // Each item gets "display" set to 0 before the adapter sees it.
                        item.put("display", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listObject_information.add(item);
                }
            }
        }
        informationAdapter.notifyDataSetChanged();
    }
    /**********************************************************************************************/

    /**
     * 直播
     *
     * @param obj
     */
    private void ToLivePlay(JSONObject obj) {
        // The whole object is passed as a JSON string, including the price when the id-5 reply
        // added one.
        if (obj != null) {
            Bundle data = new Bundle();
            data.putString("data", obj.toString());
            BaseStartActivity(LivePlayAct.class, data);
        }
    }

    /**
     * 直播观看判断
     */
    private JSONObject masterObj;

    /**
     * Request id 5: the reply decides between opening the room directly (code 1) and offering
     * purchase (code 3).
     */
    private void LoadRoomGet(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(5, CloubApi.roomGet, params, dataConstructor);
    }

    /**
     * 直播观看选择
     */
    private View payView;
    private ImageView ivCancel;
    private LinearLayout llPay;
    private LinearLayout llCode;
    private ImageButton ibPay, ibCode;
    private Button btnNext;

    /**
     * Any earlier choice dialog is dismissed and lookType reset, so a previous selection cannot
     * carry over; Next then requires a fresh tap on pay or code.
     */
    private void showLookType(final JSONObject obj) {
        // 购买方式选择
        if (builder != null) {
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
                if (lookType == 0) {// 直接付款
                    builder.dismiss1();
                    showPay(obj);
                } else if (lookType == 1) {// 点卡兑换
                    builder.dismiss1();
                    showCode(obj);
                } else {
                    showToast("请先选择观看方式");
                }
            }
        });
    }

    /**
     * Both buttons are cleared before one is selected, so at most one shows as selected; any type
     * other than 0 or 1 leaves both cleared but is still stored.
     */
    private void chageType(int type) {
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

    /**
     * 支付
     */
    private int payType = 0;

    private void showPay(final JSONObject obj) {
        PayView payView = new PayView();
        // The price comes from the object that the id-5 or id-7 reply put it in.
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {

            @Override
            public void onSelectListener(int payType) {
                // Methods 2, 3 and 4 need the pay password first; any other method goes to save
                // with an empty password.
                OneFgm.this.payType = payType;
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj);
                } else {
                    save(obj, "");
                }
            }
        });
    }

    PayPwdPopupWindow payPwd;

    private void showPayPwd(final JSONObject obj) {
        // With no pay password set, the user gets a tip instead of the password prompt.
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
                    save(obj, pwd);
                }
            });
        }
    }

    /**
     * Routes by Constant.pay_type. Example: live flow with method 0 calls LoadCreateOrder(id, 0,
     * "0", ""), which posts request 6; a code-1 reply then calls payAlipay. Video flow calls the
     * two-argument overload, which reads the payType field.
     */
    public void save(JSONObject obj, String payPwd) {
        // Only method 2 is rejected here for an empty password.
        if (payType == 2 && StringUtil.isEmpty(payPwd)) {
            showToast("支付密码异常");
        } else {
            if (Constant.pay_type == Constant.pay_type_live_index_ads) {
                LoadCreateOrder(obj.optInt("id"), payType,
                        payType + "", payPwd);  // id,0,"payType",""
            } else if (Constant.pay_type == Constant.pay_type_video_index_ads) {
                LoadCreateOrder(obj.optInt("id"), payPwd);
            }
        }
    }

    /**
     * 兑换码
     */
    private void showCode(final JSONObject obj) {
        // 兑换码dialog
        builder3 = new MyDialog.Builder(act, R.layout.d_code);
        // The redeem-code dialog: submit trims the input and refuses an empty code; otherwise it
        // places a live order with method 3 and the code.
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
                String code = etCode3.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    showToast("请先输入验证码");
                } else {
                    builder3.dismiss1();
                    // Method 3 with the typed code as content, so LoadCreateOrder sends it as
                    // "code".
                    LoadCreateOrder(obj.optInt("id"), 3, code, "");
                }

            }
        });
    }

    /**
     * 直播观看接口
     *
     * @param payType 0支付宝支付。1微信支付，2余额支付，3兑换码支付
     */
    private void LoadCreateOrder(int id, int payType, String content,
                                 String payPwd) {
        // Stored so that the id-6 reply handler can pick the matching completion branch.
        this.payType = payType;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        params.put("payType", payType);
        // Methods 0 and 1 send neither extra; the password goes only with method 2 and the code
        // only with method 3.
        if (payType == 2) {// 余额支付
            params.put("payPwd", payPwd);
        }
        if (payType == 3) {// 兑换码
            params.put("code", content);
        }
        qtHttpClient.ajaxPost(6, CloubApi.roomPayWay, params, dataConstructor);
    }

    /**
     * 微信支付
     *
     * @param obj
     */
    private void payWx(JSONObject obj) {
        // Each request field is copied from the matching key of the reply's "data" object; a reply
        // without that object only shows an error toast.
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
            // The outcome does not come back here; PayReceiver handles the Constant.PAY_ACTION
            // broadcast that reports it.
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }

    // 支付宝
    private final int SDK_PAY_FLAG = 1001;

    /**
     * The reply's "data" string is the order info. payV2 blocks until the payment UI finishes, so
     * it runs on a new thread and its result map is posted to mHandler.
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

    /**
     * Created when the fragment is constructed, so its messages are handled on the thread that
     * built the fragment and can touch the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // On success it opens the room or the video in the same way PayReceiver does;
                    // any other status only shows a failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        if (Constant.pay_type == Constant.pay_type_live_index_ads) { // 直播
                            if (masterObj != null) {
                                ToLivePlay(masterObj);
                            }
                        } else if (Constant.pay_type == Constant.pay_type_video_index_ads) {// 视频
                            ToDesc();
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**********************************************************************************************************/

    // 跳转视频详情
    protected void ToDesc() {
        // Does nothing unless a video id was stored by a carousel click.
        if (videoObj != null && videoObj.optInt("id") != 0) {
            Bundle data1 = new Bundle();
            data1.putInt("id", videoObj.optInt("id"));
            BaseStartActivity(VideoPlayAct.class, data1);
        }
    }

    private JSONObject videoObj;

    /**
     * Request id 7: the reply either opens the video (code 1) or starts the purchase prompt (code
     * 3).
     */
    private void LoadGet(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(7, CloubApi.videoGet, params, dataConstructor);
    }

    /**
     * 付费提示
     *
     * @param obj
     */
    public void showPayLook(final JSONObject obj) {
        // Shows the video's pay info; tapping continues into the same showPay selector used for
        // live rooms.
        payVideoView = new PayVideoView();
        payVideoView.show(act, obj);
        payVideoView.setViewClick(new PayVideoView.ViewClick() {

            @Override
            public void onViewClick(View view) {
                showPay(obj);
            }
        });
    }

    /**
     * 视频创建订单
     *
     * @param videoId
     * @param payPwd
     */
    private void LoadCreateOrder(int videoId, String payPwd) {
        // Request id 8. payType is not a parameter here: it is the field set in showPay, and
        // methods 2, 3 and 4 also send the password.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", videoId);
        params.put("payType", payType);
        if (payType == 2 || payType == 3 || payType == 4) {// 余额、青龙币支付
            params.put("payPwd", payPwd);
        }
        qtHttpClient.ajaxPost(8, CloubApi.videoCreateOrder, params,
                dataConstructor);
    }

    /***********************************************************************************************************/

    private void Countdown() {
        // Ticks every 500 ms starting immediately. Trace: tick 1 sees time 3, shows the tip and
        // sets 2; ticks 2 and 3 reach 0; tick 4 runs UIRun(1). The tip therefore closes and the
        // video opens about 1.5 seconds after the start.
        time = 3;
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 500);
    }

    /**
     * The close icon is hidden, so this tip is closed by UIRun rather than by the user.
     */
    protected void showTip(String title) {
        builder1 = new MyDialog.Builder(act, R.layout.d_tip_6);
        builder1.create().show();
        tipView1 = builder1.dialogView();
        tvTip1 = (TextView) tipView1.findViewById(R.id.tvTip);
        tvTip1.setText(title);
        ivCancel1 = (ImageView) tipView1.findViewById(R.id.ivCancel);
        ivCancel1.setVisibility(View.GONE);
        ivCancel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder1.dismiss1();
            }
        });
    }

    /**
     * Runs on the UI thread at the end of the countdown; type 1 is the only case that acts.
     */
    class UIRun implements Runnable {
        int type;

        private UIRun(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 1: {
                    // The timer is cancelled first so that no further ticks post another UIRun.
                    timer.cancel();
                    builder1.dismiss1();
                    // 跳转详情
                    ToDesc();
                }
                break;
                default:
                    break;
            }
        }
    }

    public class TimeRunnable extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so every dialog change is posted with runOnUiThread.
            if (time >= 1) {
                if (time == 3) {
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showTip("恭喜您，您已升级成为 vip1");
                        }
                    });
                }
                time--;
            } else {
                act.runOnUiThread(new UIRun(1));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Registered on the activity in initReceiver, so it is removed here; otherwise the
        // activity keeps delivering broadcasts to a destroyed fragment.
        super.onDestroy();
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
        }
    }


}
