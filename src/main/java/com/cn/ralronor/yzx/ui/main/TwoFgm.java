/*
 * Runs the video-school tab: a header with an ad carousel, a notice dialog and a tab pager with
 * one VideoTypeFgm per video category, all filled by three POSTs fired from Load and routed by
 * ajax id through the shared dataConstructor callback. Tapping a video banner starts a second
 * flow: LoadGet asks the server about that video, then PayVideoView, PayView and an optional
 * password popup lead to LoadCreateOrder. The order response hands off to Alipay, WeChat or a
 * balance path, and each successful path ends in ToDesc. The fields videoObj and payType carry
 * that purchase state between the steps and must be set before the order is sent.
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.SearchVideoAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.ui.two.fgm.VideoTypeFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.WebViewUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.VideoStatePopupWindow;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;
import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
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

public class TwoFgm extends QTBaseFragment implements View.OnClickListener {
    LinearLayout fy_top;

    private IWXAPI wxApi;

    private ImageView ivCancel;

    /**
     * Selected filter from VideoStatePopupWindow; stays -1 until the user picks one, and Refresh
     * pushes whatever value it holds to every category fragment.
     */
    private int state = -1;

    private RefreshAndLoadMoreView loadMoreView;
    private DragTopLayout dragLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip1 pagerSlidingTabStrip;
    private ModelPagerAdapter adapter;
    private MyDialog.Builder builder;
    private View noticeView;
    private AdLoopView adLoopView;
    private AdsAdapter adsAdapter;
    private WebView webView;

    @SuppressWarnings("rawtypes")
    private List<JSONObject> imgListObject = new ArrayList<JSONObject>();

    /**
     * Built only when a type-3 banner is tapped, holding the banner's "ids" as "id"; the ajax 3
     * response adds "price", and ToDesc, showPay and LoadCreateOrder all read this same object.
     */
    private JSONObject videoObj;
    /**
     * Filled from the "data" string of the ajax 1 response and rendered into the notice dialog's
     * WebView each time showNotice runs.
     */
    private String notice;

    @Override
    public int bindLayout() {
        return R.layout.f_two;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        setTitle("视频学堂", R.drawable.cc78, true);
        aq.id(R.id.title_sub).textColor(getResources().getColor(R.color.colorB86811));
        fy_top = (LinearLayout) aq.id(R.id.fy_top).getView();
        // Kept as the anchor view for the pay-password popup in showPayPwd.
        viewTop = aq.id(R.id.viewTop).getView();
        aq.id(R.id.etSearch).clicked(this);
        aq.id(R.id.iv_right_1).visible().image(R.drawable.cc79).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectState();
            }
        });
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        dragLayout = (DragTopLayout) aq.id(R.id.drag_layout).getView();
        viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
        pagerSlidingTabStrip = (PagerSlidingTabStrip1) aq.id(R.id.tabs).getView();
        // Pull-to-refresh is turned off whenever the top panel slides, refreshes or collapses, and
        // turned back on only when it reports EXPANDED or SLIDING, so the swipe gesture belongs to
        // the drag layout while its header is closed.
        dragLayout.listener(new DragTopLayout.PanelListener() {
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
        // The refresh listener is set before Load so that dataConstructor.end, which stops the
        // spinner, has a configured view to act on; initWx also registers the pay receiver that
        // onDestroyView later removes.
        initLoadMoreView();
        initAds();
        Load();
        initWx();
    }

    /**
     * Each call builds a new popup anchored under fy_top; a selection stores the state and
     * refreshes all existing category tabs at once.
     */
    private void showSelectState() {
        VideoStatePopupWindow videoStatePopupWindow = new VideoStatePopupWindow();
        videoStatePopupWindow.show(act, fy_top);
        videoStatePopupWindow.setSelectListener(new VideoStatePopupWindow.SelectListener() {
            @Override
            public void onSelectListener(View v, int state) {
                TwoFgm.this.state = state;
                Refresh();
            }
        });
    }

    /**
     * Does nothing before VideoTypeData has filled list, because the loop runs over an empty list.
     */
    private void Refresh() {
        for (int i = 0; i < list.size(); i++) {
            VideoTypeFgm videoTypeFgm = list.get(i);
            if (videoTypeFgm != null) {
                videoTypeFgm.refreshState(state);
            }
        }
    }

    /**
     * Registers the app with the WeChat API using Constant.WX_APP_ID; wxApi must be ready before
     * payWx can send a request.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private PayReceiver payReceiver;

    /**
     * Acts only when Constant.pay_type holds the video-ads value, which case 4 of dataConstructor
     * sets before starting payment, so pay broadcasts sent while another value is set are ignored.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.pay_type == Constant.pay_type_video_ads) {
                // The default of -1 equals PAY_ERROR, so a broadcast without a "data" extra never
                // counts as success.
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    ToDesc();
                }
            }
        }
    }

    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // Registered on the host activity rather than the fragment, so it has to be unregistered
        // explicitly in onDestroyView.
        act.registerReceiver(payReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset keep a second onDestroyView from unregistering the same
        // receiver twice.
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        super.onDestroyView();
    }

    private void initAds() {
        adLoopView = (AdLoopView) aq.id(R.id.adLoopView).getView();
    }

    /**
     * Turns the {"list": [...]} wrapper into LoopData with Gson and restarts auto-scrolling;
     * clicks are resolved by indexing imglistObject with the adapter position and switching on
     * each entry's "type".
     */
    @SuppressWarnings("unchecked")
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
                public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {

                    JSONObject obj = imglistObject.get(position);
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // optInt returns 0 when "type" is missing, and the check at the end of this
                    // handler then starts no activity.
                    int type = obj.optInt("type");
                    switch (type) {
                        //h5
                        case 1:
                            JSONObject jsonObj1 = new JSONObject();
                            try {
                                jsonObj1.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setClass(act, H5Act.class);
                            data.putString("data", jsonObj1.toString());
                            break;
                        //商城
                        case 2:
                            intent.setClass(act, ShopDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        //视频
                        case 3:
                            // The video case stores the id in videoObj and returns early, because
                            // playback may need payment first; LoadGet decides what happens next.
                            videoObj = new JSONObject();
                            try {
                                videoObj.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LoadGet(obj.optInt("ids"));
                            return;
                        //直播
                        case 4:
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setClass(act, LivePlayAct.class);
                            data.putString("data", jsonObj.toString());
                            break;
                        //法师
                        case 5:
                            intent.setClass(act, MasterDesc1Act.class);
                            data.putString("mUid", obj.optString("ids"));
                            break;
                        //庙宇
                        case 6:
                            intent.setClass(act, TempleServiceDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        //服务详情
                        case 7:
                            intent.setClass(act, ServiceDescAct.class);
                            data.putString("id", obj.optString("ids"));
                            break;
                    }
                    if (type != 0) {
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * With tabs already built, a pull refreshes each tab and stops the spinner at once; with none
     * yet, it reruns Load and the spinner stops in dataConstructor.end.
     */
    private void initLoadMoreView() {
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (list.size() != 0) {
                    Refresh();
                    loadMoreView.setRefreshing(false);
                } else {
                    Load();
                }

            }
        });
    }

    @Override
    public void onRightClick(View view) {
        showNotice();
    }

    /**
     * Creates a fresh dialog on each call and loads the current notice HTML into its WebView; the
     * close icon dismisses it through the builder.
     */
    public void showNotice() {
        builder = new MyDialog.Builder(act, R.layout.d_notice_1);
        builder.create().show();
        noticeView = builder.dialogView();
        AQuery aqu = new AQuery(noticeView);
        ivCancel = (ImageView) noticeView.findViewById(R.id.ivCancel);
        webView = (WebView) aqu.id(R.id.webView).getView();
        loadHtml(notice);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
    }

    private void loadHtml(String notice) {
        WebViewUtil.loadHtml(webView, notice);
    }

    private List<String> strsList = new ArrayList<String>();

    /**
     * Builds the pager once from the parallel lists of fragments and titles, so the two lists must
     * have the same length and order.
     */
    private void initViewPager(List<VideoTypeFgm> fgms, List<String> titles) {
        PagerModelManager factory = new PagerModelManager();
        factory.addCommonFragment(fgms, titles);
        adapter = new ModelPagerAdapter(getChildFragmentManager(), factory);
        viewPager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(viewPager);

        pagerSlidingTabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip1.OnTabReselectedListener() {
            @Override
            public void onTabReselected1(int position) {
                // Reselecting the current tab collapses the drag layout's top view.
                dragLayout.closeTopView(true);
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索
            case R.id.etSearch:
                BaseStartActivity(SearchVideoAct.class);
                break;
        }
    }

    private List<VideoTypeFgm> list = new ArrayList<>();

    /**
     * Fires three independent requests with ajax ids 0, 1 and 2; responses can arrive in any
     * order, and each one is routed by id in dataConstructor.
     */
    private void Load() {
        //轮播数据
        LoadAdsList();
        //个卡小知
        LoadGKXZ();
        //视频类型
        LoadVideoType();
    }

    private void LoadAdsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(0, CloubApi.videoAds, params, dataConstructor);
    }

    //个卡小知
    private void LoadGKXZ() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(1, CloubApi.dictonaryGet + RulesType.gkxz, params, dataConstructor);
    }

    private void LoadVideoType() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(2, CloubApi.videoService, params, dataConstructor);
    }

    /**
     * An empty or missing array keeps the previous banner entries; otherwise the cache is rebuilt
     * from the non-null objects. The array is always re-wrapped as {"list": ja} for LoopData.
     */
    private void AdsData(JSONObject data) {
        JSONArray ja = data.optJSONArray("data");
        if (ja != null) {
            if (ja.length() != 0) {
                imgListObject.clear();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        imgListObject.add(obj);
                    }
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

    private void GKXZData(JSONObject data) {
        notice = data.optString("data");
    }

    /**
     * Single callback for every request here; the ajax id says which one returned: 0 banners, 1
     * notice, 2 video types, 3 video price check, 4 order creation.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // code and desc are read for every response, but only cases 3 and 4 branch on them.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                //轮播
                case 0:
                    AdsData(data);
                    break;
                //个卡小知
                case 1:
                    GKXZData(data);
                    break;
                //视频列表  视频类型
                case 2:
                    VideoTypeData(data);
                    break;
                //获取视频 金额
                case 3:
                    // Code 3 stores the returned price in videoObj and opens the paid-view prompt,
                    // code 1 goes straight to playback, code 0 shows a recharge tip, and any other
                    // code does nothing.
                    if (code == 3) {
                        try {
                            videoObj.put("price", data.optString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showPayLook(videoObj);
                    } else if (code == 1) {
                        ToDesc();
                    } else if (code == 0) {
                        showTip("您当前缘分不足!请充值!", -1);
                    }
                    break;
                //创建订单
                case 4:
                    if (code == 1) {
                        //支付类型：0->支付宝；1->微信；2->余额
                        Constant.pay_type = Constant.pay_type_video_ads;
                        switch (payType) {
                            case 0:
                                payAlipay(data);
                                break;
                            case 1:
                                payWx(data);
                                break;
                            // For type 2 no client SDK step is run, so a success code leads
                            // directly to playback.
                            case 2:
                                ToDesc();
                                break;
                        }
                    } else if (code == 5) {
                        showTip(desc, 3);
                    } else if (code == 4) {
                        showTip(desc, -1);
                    } else if (code == 2) {
                        isLogin(true, true);
                    } else {
                        showTip(desc, -1);
                    }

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
            // Runs after every request, so any finished call stops the refresh spinner.
            loadMoreView.setRefreshing(false);
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }
    };

    /**
     * Tabs are built only while list is empty, so a repeated Load cannot duplicate them. Example:
     * two type objects give three tabs, the "all" tab plus the two categories; a null or empty
     * array gives only the "all" tab.
     */
    private void VideoTypeData(JSONObject data) {
        if (list.size() == 0) {

            JSONArray ja = data.optJSONArray("data");
            if (ja == null) {
                addAll(true);
            } else if (ja.length() == 0) {
                addAll(true);
            } else {
                // Passing false adds the "all" tab without building the pager, so initViewPager
                // runs once, after the categories are appended.
                addAll(false);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        String title = obj.optString("name");
                        strsList.add(title);
                        VideoTypeFgm video = VideoTypeFgm.newInstance(obj.optString("id"));
                        video.setListener(listener);
                        list.add(video);
                    }
                }
                initViewPager(list, strsList);
            }
        }
    }

    /**
     * Clears both lists and inserts an "all" fragment built with an empty id as the first tab;
     * initViewPager runs here only when show is true.
     */
    private void addAll(boolean show) {
        strsList.clear();
        list.clear();
        strsList.add("全部");
        VideoTypeFgm videoAll = VideoTypeFgm.newInstance("");
        videoAll.setListener(listener);
        list.add(videoAll);
        if (show) {
            initViewPager(list, strsList);
        }
    }

    /**
     * Shared by every category fragment: the drag layout's touch mode follows the fragment's top
     * flag, and pull-to-refresh is switched off.
     */
    VideoTypeFgm.OnVPScrollListener listener = new VideoTypeFgm.OnVPScrollListener() {
        @Override
        public void onScrollListener(boolean top) {
            dragLayout.setTouchMode(top);
            loadMoreView.setEnabled(false);
        }
    };

    /**
     * 跳转
     */
    protected void ToDesc() {
        // Skips navigation when no video banner was tapped yet or its id came back as 0.
        if (videoObj != null) {
            if (videoObj.optInt("id") != 0) {
                Bundle data = new Bundle();
                data.putInt("id", videoObj.optInt("id"));
                BaseStartActivity(VideoPlayAct.class,data);
            }
        }
    }

    /**
     * Sends the session id with the video id; the reply is handled as ajax 3.
     */
    private void LoadGet(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(3, CloubApi.videoGet, params, dataConstructor);
    }

    PayVideoView payVideoView;

    /**
     * Clicking the prompt's view opens the pay-method chooser for the same object.
     */
    public void showPayLook(final JSONObject obj) {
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
     * The price shown comes from videoObj's "price". Types 2, 3 and 4 go through the password
     * popup; any other type creates the order at once with an empty password.
     */
    private void showPay(final JSONObject obj) {
        PayView payView = new PayView();
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                TwoFgm.this.payType = payType;
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj);
                } else {
                    LoadCreateOrder(videoObj.optInt("id"), "");
                }
            }
        });
    }

    PayPwdPopupWindow payPwd;
    View viewTop;

    private void showPayPwd(JSONObject obj) {

        // Without a saved pay password, a tip is shown and no order is created.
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
                    // obj is the videoObj passed down from showPayLook, so this id matches the one
                    // used on the no-password path.
                    LoadCreateOrder(obj.optInt("id"), pwd);
                }
            });

        }
    }

    /**
     * Reads the payType field at send time, so showPay must store the choice before this runs; the
     * reply is handled as ajax 4.
     */
    private void LoadCreateOrder(int id, String payPwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        // the password is only asked for the pay types that go through showPayPwd
        if (payType == 2 || payType == 3 || payType == 4) {
            params.put("payPwd", payPwd);
        }
        params.put("payType", payType);
        qtHttpClient.ajaxPost(4, CloubApi.videoCreateOrder, params, dataConstructor);
    }

    /**
     * Stays -1 until a method is picked in PayView.
     */
    private int payType = -1;

    /**
     * Copies the server's prepay fields into a WeChat PayReq; this method does not handle the
     * outcome. Within this class only PayReceiver reacts to a pay result broadcast.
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
     * Message tag that lets mHandler tell the Alipay result apart from other messages.
     */
    private final int SDK_PAY_FLAG = 1001;
    /**
     * Values compared against the "data" extra in PayReceiver; only PAY_SUCCESS leads to playback.
     */
    private static final int PAY_SUCCESS = 0,PAY_ERROR = -1,PAY_CANCEL = -2;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to mHandler instead of touching views from that thread.
     */
    private void payAlipay(JSONObject obj) {
        String orderInfo = obj.optString("data");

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
     * Created with the no-argument constructor, so it runs handleMessage on the thread that built
     * the fragment; a result other than the success status only shows a failure toast.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        ToDesc();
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
}
