/*
 * Runs the live-broadcast screen: a drag-to-collapse top area with an ad carousel, a pager with
 * three LiveTypeFgm tabs, a notice dialog, and a pay-to-watch flow that opens a live room from an
 * ad. Every request goes through qtHttpClient with an ajax id (0 ads, 1 notice, 3 room, 4 order),
 * and the single dataConstructor dispatches the replies by that id. A live ad stores masterObj and
 * asks for the room. A "pay first" reply leads through the watch-type, pay and code dialogs to an
 * order request. A successful order then plays directly, or starts Alipay or WeChat, whose success
 * re-requests the room. masterObj, roomObj, payType, lookType and builder are shared across these
 * steps, so each step reads what the one before it left there.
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AdsAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.three.act.SearchLiveAct;
import com.cn.ralronor.yzx.ui.three.fgm.LiveTypeFgm;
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
import com.cn.ralronor.yzx.widget.dialog.VideoStatePopupWindow;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;
import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;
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

/**
 * 直播
 */
public class LiveFgm extends QTBaseFragment  implements OnClickListener {

    private ViewPager viewPager;
    private ModelPagerAdapter adapter;
    private PagerSlidingTabStrip1 pagerSlidingTabStrip;
    /**
     * Its touch mode is switched by the child tabs through listener, so the collapsing top area
     * and the lists inside the tabs share vertical drags.
     */
    private DragTopLayout dragLayout;

    private AdsAdapter adsAdapter;//广告适配器
    private WebView webView;

    private AdLoopView adLoopView;
    /**
     * Shared by the notice dialog and the watch-type dialog; each one replaces the field, and the
     * cancel buttons dismiss whichever dialog the field holds at that moment.
     */
    private MyDialog.Builder builder;
    private MyDialog.Builder builder3;
    private View noticeView;
    private View payView;
    private View view3;
    /**
     * HTML text from the dictionary request (ajax id 1); it stays null until that reply arrives,
     * so an earlier showNotice loads null.
     */
    private String notice;
    private ImageView ivCancel;
    private ImageView ivCancel3;
    private EditText etCode3;
    private Button btnSubmit3;

    /**
     * Anchor view for the pay-password popup in showPayPwd.
     */
    View viewTop;

    private LinearLayout llPay, llCode;
    private ImageButton ibPay, ibCode;

    private Button btnNext;

    /**
     * 微信支付
     */
    private IWXAPI wxApi;
    /**
     * The three tab pages, created in getFragments with type codes -1, 1 and 4.
     */
    private LiveTypeFgm video1;
    private LiveTypeFgm video2;
    private LiveTypeFgm video3;
    LinearLayout fy_top;
    /**
     * Holds the tab fragments in tab order; a size of 3 is used as the sign that the pager is
     * already built.
     */
    List<LiveTypeFgm> list = new ArrayList<>();
    /**
     * One instance shared by all three tabs; it passes each tab's scroll flag unchanged to
     * dragLayout.setTouchMode.
     */
    LiveTypeFgm.OnVPScrollListener listener = new LiveTypeFgm.OnVPScrollListener() {
        @Override
        public void onScrollListener(boolean canScroll) {
            dragLayout.setTouchMode(canScroll);
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.f_three;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    /**
     * Order matters here: the views must be looked up before initViewPager wires them, and
     * adLoopView must be set by initAds before Load, because the ad reply uses it. initWx also
     * registers the pay receiver that onDestroyView later removes.
     */
    @Override
    public void initView(View view) {
        setTitle("直播", R.drawable.cc78, true);
        fy_top = (LinearLayout) aq.id(R.id.fy_top).getView();
        viewTop = aq.id(R.id.viewTop).getView();
        aq.id(R.id.etSearch).clicked(this);
        // The right title icon opens the live-state filter popup instead of a notice.
        aq.id(R.id.iv_right_1).visible().image(R.drawable.cc79).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectState();
            }
        });
        //内容layout
        dragLayout = (DragTopLayout) aq.id(R.id.drag_layout).getView();
        viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
        pagerSlidingTabStrip = (PagerSlidingTabStrip1) aq.id(R.id.tabs).getView();
        // All panel callbacks are empty; the listener is set but reacts to nothing.
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
            }

            @Override
            public void onSliding(float ratio) {
            }

        });
        initViewPager();

        initLoadMoreView();
        // Must come before Load so the ad reply finds adLoopView already assigned.
        initAds();
        //加载数据
        Load();
        initWx();
    }

    /**
     * Shows the state popup anchored at fy_top and pushes the chosen state to each non-null tab
     * through refreshState, so all three lists filter by the same state.
     */
    private void showSelectState() {
        VideoStatePopupWindow videoStatePopupWindow = new VideoStatePopupWindow();
        videoStatePopupWindow.show(act, fy_top);
        videoStatePopupWindow.setSelectListener(new VideoStatePopupWindow.SelectListener() {
            @Override
            public void onSelectListener(View v, int state) {
                for (int i = 0; i < list.size(); i++) {
                    LiveTypeFgm liveTypeFgm = list.get(i);
                    if (liveTypeFgm != null) {
                        liveTypeFgm.refreshState(state);
                    }
                }
            }
        });
    }

    /**
     * 初始化微信参数
     */
    private void initWx() {
        // Builds the WeChat API object for Constant.WX_APP_ID and registers the app before any
        // PayReq is sent from payWx.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    /**
     * WeChat payment results come back as a Constant.PAY_ACTION broadcast, caught by PayReceiver
     * while this view exists.
     */
    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, filter);
    }

    /**
     * Unregisters the receiver registered in initView and clears the field, so a second call skips
     * the unregister.
     */
    @Override
    public void onDestroyView() {
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRightClick(View view) {
        showNotice();
    }

    /**
     * Builds a fresh notice dialog on every call and loads the cached notice HTML into its
     * WebView.
     */
    public void showNotice() {
        builder = new MyDialog.Builder(act, R.layout.d_notice_1);
        builder.create().show();
        noticeView = builder.dialogView();
        AQuery aqu = new AQuery(noticeView);
        ivCancel = (ImageView) noticeView.findViewById(R.id.ivCancel);
        webView = (WebView) aqu.id(R.id.webView).getView();
        loadHtml(notice);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
    }

    private void loadHtml(String notice) {
        WebViewUtil.loadHtml(webView, notice);
    }

    /**
     * 初始化分类列表
     */
    private void initViewPager() {
        // Builds the pager only while list does not yet hold three fragments; getFragments repeats
        // the same check.
        if (list.size() == 3) {

        } else {
            PagerModelManager factory = new PagerModelManager();
            factory.addCommonFragment(getFragments(), getTitles());
            adapter = new ModelPagerAdapter(getChildFragmentManager(), factory);
            viewPager.setAdapter(adapter);
            pagerSlidingTabStrip.setViewPager(viewPager);
            // Re-tapping the current tab through onTabReselected1 collapses the top view with
            // animation.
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
    }

    /**
     * Titles line up by index with getFragments: all (-1), live (1), replay (4).
     */
    private List<String> getTitles() {
        List<String> strsList = new ArrayList<>();
        String[] strs = {"全部", "直播", "重播"};
        for (int i = 0; i < strs.length; i++) {
            strsList.add(strs[i]);
        }
        return strsList;
    }

    private List<LiveTypeFgm> getFragments() {
        if (list.size() == 3) {

        } else {
            list.clear();
            // The type codes passed here are -1, 1 and 4; 4 is also the room state that the room
            // reply treats as a replay.
            video1 = LiveTypeFgm.newInstance(-1);
            video2 = LiveTypeFgm.newInstance(1);
            video3 = LiveTypeFgm.newInstance(4);
            list.add(video1);
            list.add(video2);
            list.add(video3);
            video1.setListener(listener);
            video2.setListener(listener);
            video3.setListener(listener);
        }
        return list;
    }

    /**
     * Re-runs initViewPager, which does nothing while list still holds the three fragments.
     */
    private void RefVideo() {
        initViewPager();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        // Only the search box is routed here; the other clickable views have their own listeners.
        switch (v.getId()) {
            case R.id.etSearch:
                BaseStartActivity(SearchLiveAct.class);
                break;

            default:
                break;
        }
    }

    /**
     * 广告链相关
     */

    //goodsImage arrays
    private List<JSONObject> imgListObject = new ArrayList<JSONObject>();

    /**
     * 广告
     */
    private void initAds() {
        adLoopView = (AdLoopView) aq.id(R.id.adLoopView).getView();
    }

    /**
     * Gson maps the object with key "list" into LoopData, then the carousel auto-scrolls with a
     * 1000 ms scroll and a 3000 ms interval. A click is routed by the ad's "type" and passes its
     * "ids" value on. For example, {"type":2,"ids":15} opens ShopDescAct with int id 15, and type
     * 0 does nothing.
     */
    protected void adLoopView(JSONObject obj, final List<JSONObject> imglistObject) {
        if (obj != null) {
            Gson gson = new Gson();
            LoopData loopData = gson.fromJson(obj.toString(), LoopData.class);
            adLoopView.refreshData(loopData);
            adLoopView.startAutoLoop();
            adLoopView.setScrollDuration(1000);
            adLoopView.setInterval(3000);
            adLoopView.setOnClickListener(new BaseLoopAdapter.OnItemClickListener1() {
                @Override
                public void onItemClick(PagerAdapter parent, View view,
                                        int position, int realPosition) {
                    // position is used as the index into imglistObject, so both lists must keep
                    // the same order.
                    JSONObject obj = imglistObject.get(position);
                    Intent intent = new Intent();

                    Bundle data = new Bundle();
                    int type = obj.optInt("type");
                    switch (type) {
                        case 0:
                            break;
                        case 1:
                            // H5Act expects a JSON string under "data", not a plain int, so the id
                            // is wrapped first.
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setClass(act, H5Act.class);
                            data.putString("data", jsonObj.toString());
                            break;
                        case 2://shop
                            intent.setClass(act, ShopDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        case 3://video
                            intent.setClass(act, VideoPlayAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        // A live ad opens no screen yet: the room request decides between paying,
                        // replay and live play.
                        case 4://live
                            JSONObject jsonObj1 = new JSONObject();
                            try {
                                jsonObj1.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // masterObj keeps {"id": ids} for the room reply, the order requests
                            // and the re-request after payment; the price is added to it later.
                            masterObj = jsonObj1;
                            LoadRoomGet(obj.optInt("ids"));
                            return;
                        case 5://master
                            intent.setClass(act, MasterDesc1Act.class);
                            // Master and perform ads pass ids as a string, while shop, video and
                            // temple ads pass it as an int.
                            data.putString("mUid", obj.optString("ids"));
                            break;
                        case 6://prayService
                            intent.setClass(act, TempleServiceDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        case 7://perform
                            intent.setClass(act, ServiceDescAct.class);
                            data.putString("id", obj.optString("ids"));
                            break;
                    }

                    // Type 0 and the early return for type 4 are the cases that start no activity
                    // from here.
                    if (type != 0) {
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void initLoadMoreView() {
    }

    /**
     * 数据相关
     */
    private void Load() {
        LoadAdsList();
        LoadGKXZ();
    }

    private void LoadAdsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(0, CloubApi.roomAds, params,
                dataConstructor);
    }

    private void LoadGKXZ() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The dictionary key is appended to the URL rather than sent as a parameter.
        qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet + RulesType.zbgkxz, params,
                dataConstructor);
    }

    /**
     * 访问直播间
     */
    private void LoadRoomGet(int id) {
        String sessionId = UserData.getInstance().getSessionId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", sessionId);
        params.put("id", id);
        qtHttpClient.ajaxPost(3, CloubApi.roomGet, params,
                dataConstructor);
    }


    /**
     * Only success does any work; it branches on the ajax id given when each request was posted.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // code and desc are read once and shared by every case below.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    AdsData(data);
                    break;
                case 1:
                    GKXZData(data);
                    break;
                case 3://播音信息
                    // Cleared first so that a room from an earlier reply cannot steer ToPlay into
                    // the replay branch.
                    roomObj = null;
                    // Code 3 means the room must be paid for, and "data" carries the price:
                    // {"code":3,"data":"9.9"} turns masterObj into {"id":…,"price":"9.9"} before
                    // the watch-type dialog opens.
                    if (code == 3) {
                        try {
                            masterObj.put("price", data.optString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showLookType(masterObj);
                    } else if (code == 1) {
                        JSONObject dt = data.optJSONObject("data");
                        if (dt != null) {
                            roomObj = dt;
                            //判断重播跳转录屏页面
                            if (dt.optInt("state") == 4) {// 重播
                                String video = dt.optString("recordUrl");
                                if (!StringUtil.isEmpty(video)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", video);
                                    bundle.putString("title", "");
                                    BaseStartActivity(RebroadcastAct.class, bundle);
                                }
                            } else {
                                ToLivePlay(masterObj);
                            }
                        }
                    } else {
                        showToast(desc);
                    }
                    break;
                // Order reply. On code 1, Constant.pay_type is marked first so PayReceiver will
                // act on the later WeChat broadcast. The payType saved at request time then picks
                // Alipay (0), WeChat (1) or direct play (2 password, 3 code).
                case 4:
                    if (code == 1) {
                        showToast(desc);
                        Constant.pay_type = Constant.pay_type_live_ads;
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
                        }
                    } else {
                        // Any other code shows the fixed low-balance tip, whatever desc says.
                        showTip("您当前缘分不足!请充值!", -1);
                    }
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void start(int ajaxId) {

        }

        @Override
        public void end(int ajaxId) {

        }
    };

    /**
     * Room data from the last code-1 room reply, or null after any other room reply.
     */
    JSONObject roomObj;

    /**
     * Used after a password or code order succeeds; it plays the replay from roomObj when roomObj
     * shows state 4, otherwise the live room from masterObj.
     */
    private void ToPlay() {
        if (masterObj != null) {
            if (roomObj != null && roomObj.optInt("state") == 4) {// 重播
                String video = roomObj.optString("recordUrl");
                if (!StringUtil.isEmpty(video)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", video);
                    bundle.putString("title", "");
                    BaseStartActivity(RebroadcastAct.class, bundle);
                }
            } else {
                ToLivePlay(masterObj);
            }
        }
    }

    /**
     * The whole object is passed as a JSON string under "data".
     */
    private void ToLivePlay(JSONObject obj) {
        Bundle data = new Bundle();
        data.putString("data", obj.toString());
        BaseStartActivity(LivePlayAct.class, data);
    }

    /**
     * 广告列表
     *
     * @param data
     */
    private void AdsData(JSONObject data) {
        JSONArray ja = data.optJSONArray("data");
        if (ja != null && ja.length() != 0) {
            imgListObject.clear();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    imgListObject.add(obj);
                }
            }
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("list", ja);
            adLoopView(obj, imgListObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only caches the string; showNotice displays it when the right title button is pressed.
     */
    private void GKXZData(JSONObject data) {
        notice = data.optString("data");
    }

    private JSONObject masterObj;

    /**
     * Closes any dialog held by builder, then resets lookType to -1 so Next demands a fresh choice
     * each time the dialog opens.
     */
    private void showLookType(final JSONObject obj) {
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

        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });

        llPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chageType(0);
            }
        });

        llCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chageType(1);
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // lookType is set only by chageType, so Next stays blocked until a row has been
                // tapped.
                if (lookType == 0) {//直接购买
                    builder.dismiss1();
                    showPay(obj);
                } else if (lookType == 1) {
                    builder.dismiss1();
                    showCode(obj);
                } else {
                    showToast("请先选择观看方式");
                }
            }
        });
    }

    /**
     * 0 means buy directly and 1 means enter a code; -1 means nothing chosen yet.
     */
    private int lookType = -1;//0.直接购买 1.验证码

    /**
     * Both buttons are cleared before one is selected, so at most one row looks selected.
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
        }
    }

    /**
     * PayView shows the price added to masterObj in the room reply. Types 2, 3 and 4 first ask for
     * the pay password; any other type orders at once with empty code and password.
     */
    private void showPay(final JSONObject obj) {
        final PayView payView = new PayView();
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                LiveFgm.this.payType = payType;
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj);
                } else {
                    LoadCreateOrder(obj.optInt("id"), payType, "", "");
                }
            }
        });
    }

    PayPwdPopupWindow payPwd;

    /**
     * Without a pay password set, only a tip is shown. Otherwise the entered password is sent as
     * payType 2, whichever of 2, 3 or 4 was chosen.
     */
    private void showPayPwd(final JSONObject obj) {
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
                    LoadCreateOrder(obj.optInt("id"), 2, "", pwd);
                }
            });
        }
    }

    /**
     * A trimmed empty code is rejected before the dialog closes. A code such as "ab12" for room 7
     * is sent as payType 3 with code "ab12".
     */
    private void showCode(final JSONObject obj) {
        builder3 = new MyDialog.Builder(act, R.layout.d_code);
        builder3.create().show();
        view3 = builder3.dialogView();
        etCode3 = (EditText) view3.findViewById(R.id.etCode);
        ivCancel3 = (ImageView) view3.findViewById(R.id.ivCancel);
        btnSubmit3 = (Button) view3.findViewById(R.id.btnSubmit);

        ivCancel3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder3.dismiss1();
            }
        });

        btnSubmit3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode3.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    showToast("请先输入验证码");
                } else {
                    builder3.dismiss1();
                    LoadCreateOrder(obj.optInt("id"), 3, code, "");
                }
            }
        });
    }


    /**
     * Read by the order reply (ajax id 4) to choose how to finish payment, so it must hold the
     * type of the most recent order.
     */
    private int payType;
    /**
     * Compared with the broadcast's int extra "data"; only PAY_SUCCESS triggers a room re-request.
     */
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;
    private static final int PAY_SUCCESS = 0;

    /**
     * 下单
     */
    private void LoadCreateOrder(int id, int payType, String content, String payPwd) {
        this.payType = payType;
        String sessionId = UserData.getInstance().getSessionId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", sessionId);
        params.put("id", id);
        params.put("payType", payType);
        if (payType == 2) {
            params.put("payPwd", payPwd);
        }
        if (payType == 3) {
            params.put("code", content);
        }
        qtHttpClient.ajaxPost(4, CloubApi.roomPayWay, params,
                dataConstructor);
    }


    /**
     * Copies the server's signed fields from "data" into a PayReq. sendReq hands off to WeChat,
     * and the outcome comes back only through PayReceiver.
     */
    private void payWx(JSONObject obj) {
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
     * Marks Alipay result messages posted from the pay thread.
     */
    private final int SDK_PAY_FLAG = 1001;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result map is
     * handed back through mHandler.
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

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Handles the Alipay result on the thread that created the fragment. Status "9000" counts as
     * success and re-requests the room for masterObj, which leads on to playback; any other status
     * shows a failure toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        LoadRoomGet(masterObj.optInt("id"));
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private PayReceiver payReceiver;

    /**
     * Ignores broadcasts unless the live-ad order reply set Constant.pay_type; a missing "data"
     * extra reads as -1, the same value as PAY_ERROR.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.pay_type == Constant.pay_type_live_ads) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    showToast("支付成功");
                    LoadRoomGet(masterObj.optInt("id"));
                }
            }
        }

    }

}
