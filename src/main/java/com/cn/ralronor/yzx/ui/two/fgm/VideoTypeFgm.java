/*
 * Shows a paged grid of videos for one service id, lets the user filter it by a type value, and
 * lets a logged-in user like a video or buy access to it. Requests go through qtHttpClient with
 * ajax id 0 for a page, 1 for a like and 2 for an order, and the single dataConstructor routes
 * each response by that id. A purchase runs from the preview dialog to the pay-method picker, then
 * an optional password popup, then order creation. The video then opens in one of three ways: at
 * once for pay types 2 to 4, through mHandler when Alipay returns "9000", or through PayReceiver
 * when a PAY_ACTION broadcast carries PAY_SUCCESS. The click handlers set the shared fields
 * selectPosition, type, pageNumber and payType before sending a request, and the response
 * callbacks read them later.
 */
package com.cn.ralronor.yzx.ui.two.fgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.VideoTypeAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.title.AttachUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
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

public class VideoTypeFgm extends QTBaseFragment implements IWXAPIEventHandler {
    /**
     * Read from the arguments in onAttach and sent with every page request; it stays null if the
     * fragment was built without arguments.
     */
    private String serviceId;
    private LoadMoreGridView gridView;
    /**
     * The 1-based page requested next. Load-more increments it, a failed page load past page 1
     * decrements it, and filter changes and purchases reset it to 1.
     */
    private int pageNumber = 1;
    private VideoTypeAdapter adapter;
    private MyDialog.Builder builder1;
    private View tipView1;
    private TextView tvTip1;
    private ImageView ivCancel1;
    private OnVPScrollListener listener;
    /**
     * The adapter is built around this same list, so it must be changed in place and never
     * replaced. Adapter positions index straight into it.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    private Timer timer;
    /**
     * The method picked last in PayView. Both LoadCreateOrder and the order response read it, so
     * it must not change while an order is in flight.
     */
    private int payType = 0;
    /**
     * Set on every item tap. ToDesc reads it to find which video to open, including after an
     * asynchronous payment result.
     */
    public int selectPosition;
    /**
     * -1 means no filter, and the "type" parameter is then left out of the request. LoadData
     * overwrites this field with whatever it is given.
     */
    private int type = -1;

    public static VideoTypeFgm newInstance(String serviceId) {
        Bundle args = new Bundle();
        // Read back in onAttach, so the serviceId survives the fragment being recreated.
        args.putString("title", serviceId);
        VideoTypeFgm fragment = new VideoTypeFgm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            serviceId = getArguments().getString("title");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.f_video_type_3;
    }

    View viewTop;

    @Override
    public void initView(View view) {
        gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();
        viewTop = aq.id(R.id.viewTop).getView();

        // The adapter and listeners are attached before the first load so that the page response
        // has a grid to fill.
        initListView();
        pageNumber = 1;
        // If refreshState ran before the view existed, it only stored the type, and this first
        // load picks that type up.
        LoadData(type);
        initWx();
    }

    private void initWx() {
        // The WeChat API is registered here; payWx later sends requests through wxApi, so it must
        // exist before any order response arrives.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private void initReceiver() {
        // initView can run again when the view is recreated. This guard keeps the receiver from
        // being registered twice, and it stays registered until onDestroy.
        if (payReceiver != null) {
            return;
        }
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // can reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            act.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(payReceiver, filter);
        }
    }

    public void refreshState(int state) {
        // Repeating the current state is ignored. Before initView the new state is only stored,
        // because gridView is still null.
        if (type != state) {
            type = state;
            if (gridView != null) {
                pageNumber = 1;
                LoadData(state);
            }
        }
    }

    private void initListView() {
        // The adapter is created once and reused when the view is recreated, so the loaded list
        // survives.
        if (adapter == null) {
            adapter = new VideoTypeAdapter(act, listObject, R.layout.item_master_video_3);
        }
        gridView.setAdapter(adapter);
        gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; fail() steps it back if the request
                // fails.
                pageNumber++;
                LoadData(type);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    boolean attach = AttachUtil.isAdapterViewAttach(view);
                    listener.onScrollListener(attach);
                }
            }
        });

        adapter.setViewClickListener(new VideoTypeAdapter.ViewClickListener() {
            @Override
            public void Click(View v) {
                // The page is reset only when the tapped tab changes the filter.
                switch (v.getId()) {
                    case R.id.tvAll:
                        if (type != -1) {
                            pageNumber = 1;
                            LoadData(-1);
                        }
                        break;
                    case R.id.tvNotBuy:
                        if (type != 0) {
                            pageNumber = 1;
                            LoadData(0);
                        }
                        break;
                    case R.id.tvNeedBuy1:
                        if (type != 1) {
                            pageNumber = 1;
                            LoadData(1);
                        }
                        break;
                }
            }

            @Override
            public void onViewClick(View v, int position) {
                JSONObject obj = listObject.get(position);
                selectPosition = position;
                switch (v.getId()) {
                    case R.id.llItem:
                        // This local type shadows the filter field; it is the item's own type.
                        int type = obj.optInt("type");
                        int needBuy = obj.optInt("needBuy");
                        // Only items with type 1 and a nonzero needBuy go through login and the
                        // purchase preview. For example, type 1 with needBuy 0 opens the video
                        // directly.
                        if (type == 1 && needBuy != 0) {
                            if (isLogin(true)) {
                                showPayLook(obj);
                            }
                        } else {
                            // false opens the video without reloading the list.
                            ToDesc(false);
                        }
                        break;
                    case R.id.llZan:
                        if (isLogin(true)) {
                            LoadZan(obj.optInt("id"), position);
                        }
                        break;
                }
            }
        });
    }

    PayVideoView payVideoView;

    public void showPayLook(JSONObject obj) {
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
        // optDouble gives NaN if the item has no "price".
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                VideoTypeFgm.this.payType = payType;
                // Types 2, 3 and 4 need the pay password before the order is created; any other
                // type creates the order at once with an empty password.
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj);
                } else {
                    LoadCreateOrder(obj.optInt("id"), "");
                }
            }
        });
    }

    PayPwdPopupWindow payPwd;

    private void showPayPwd(final JSONObject obj) {
        // Without a stored pay password, the popup is skipped and only a tip is shown.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置", 3);
        } else {
            payPwd = new PayPwdPopupWindow();
            // viewTop is the anchor view for the password popup.
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int state) {

                }

                @Override
                public void onResult(String pwd) {
                    LoadCreateOrder(obj.optInt("id"), pwd);
                }
            });
        }
    }

    public interface OnVPScrollListener {
        void onScrollListener(boolean isAttach);
    }

    public void setListener(OnVPScrollListener listener) {
        this.listener = listener;
    }

    private void LoadData(int type) {
        // The type is stored first so that load-more, refreshState and the tab checks all compare
        // against the filter last requested.
        this.type = type;
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // The id passed to newInstance (Bundle key "title") is sent as the serviceId.
        params.put("serviceId", serviceId);
        if (type != -1) {
            params.put("type", type);
        }
        params.put("pageNumber", pageNumber);
        // This page size of 10 matches the size check in VideoData.
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(0, CloubApi.videoPage, params, dataConstructor);
    }

    private JSONObject zanObj;

    private void LoadZan(int id, final int position) {
        // The item is captured now because the like response does not say which item it was for.
        zanObj = listObject.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(1, CloubApi.videoZan, params, dataConstructor);
    }

    private void LoadCreateOrder(int id, String payPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        // The password goes into the request only when payType is 2, 3 or 4; other types send none.
        if (payType == 2 || payType == 3 || payType == 4) {
            params.put("payPwd", payPwd);
        }
        params.put("payType", payType);
        qtHttpClient.ajaxPost(2, CloubApi.videoCreateOrder, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // Same login call as the order response makes for code 2.
            isLogin(true, true);
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    VideoData(data);
                    break;
                case 1:
                    if (code == 1) {
                        showToast("点赞成功");
                        // The like response carries no position, so it is applied to
                        // zanObj, the item that LoadZan stored when the request was sent.
                        JSONObject obj = zanObj;
                        // The like state is toggled locally. For example, zan false with zanNum 5
                        // becomes true with 6, and true with 6 becomes false with 5.
                        boolean wasZan = obj.optBoolean("zan");
                        try {
                            obj.put("zan", !wasZan);
                            obj.put("zanNum", (!wasZan ? 1 : -1) + obj.optInt("zanNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (code == 1) {
                        // Marks the pending payment as a video order, so PayReceiver reacts only
                        // to this kind of order.
                        Constant.pay_type = Constant.pay_type_video;
                        // payType was stored when the method was picked: 0 goes to Alipay, 1 to
                        // WeChat, and 2, 3 and 4 open the video at once.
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
                                ToDesc(true);
                                break;
                        }
                    } else if (code == 5) {
                        // Codes 5 and 4 both show the server's text as a tip, each with a
                        // different second argument.
                        showTip(desc, 3);
                    } else if (code == 4) {
                        showTip(desc, -1);
                    } else if (code == 2) {
                        isLogin(true, true);
                    } else {
                        showToast(desc);
                    }
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
            // Only the like request shows a spinner, but end() hides it after every request.
            if (ajaxId == 1) {
                showLoading();
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Rolling back a failed page means the next load-more asks for the same page again.
            // Page 1 is never rolled back.
            if (ajaxId == 0 && pageNumber > 1) {
                pageNumber--;
            }
            showToast(desc);
        }

        @Override
        public void end(int ajaxId) {
            // end() runs for every ajax id, so the grid's loading footer is cleared after likes
            // and orders too.
            gridView.onLoadComplete();
            hiddenLoading();
        }
    };

    private IWXAPI wxApi;
    // pay result codes
    private static final int PAY_CANCEL = -2;
    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;

    private void payWx(JSONObject obj) {
        // The order response nests the WeChat pay parameters under "data", with lower-case keys
        // that are copied field by field into PayReq.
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
            // The WeChat payment result does not come back through this method; the video opens
            // only when PayReceiver gets PAY_SUCCESS.
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }

    /**
     * Tag that tells mHandler a message carries the Alipay result map.
     */
    private final int SDK_PAY_FLAG = 1001;

    /**
     * Created without a Looper, so this Handler is bound to the thread that builds the fragment.
     * That lets the background Alipay thread hand its result back to that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                        // Opens the selected video and reloads page 1, so the bought item shows
                        // its new state.
                        ToDesc(true);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToast("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * 支付宝
     *
     * @param obj
     */
    private void payAlipay(JSONObject obj) {
        // The order response carries the Alipay order string directly under "data".
        final String orderInfo = obj.optString("data");
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(act);
                // payV2 blocks until the user finishes paying, so it runs on its own thread; the
                // true flag asks the SDK to show its loading view.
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

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 跳转视频详情
     */
    protected void ToDesc(boolean reload) {
        // Uses selectPosition from the last tap. An item with id 0 neither opens nor triggers a
        // reload.
        JSONObject obj = listObject.get(selectPosition);
        if (obj.optInt("id") != 0) {
            if (obj != null) {
                Bundle data = new Bundle();
                data.putInt("id", obj.optInt("id"));
                BaseStartActivity(VideoPlayAct.class, data);
            }
            if (reload) {
                //更新item
                pageNumber = 1;
                // The reload uses the current filter starting from page 1, so the list is rebuilt
                // from the first page.
                LoadData(type);
            }
        }
    }

    int time = 0;

    private void Countdown() {
        // Ticks every 500 ms starting at once. With time 3, the first tick shows the tip and drops
        // time to 2, the next two ticks drop it to 1 and then 0, and the fourth tick, at about 1.5
        // s, posts UIRun(1).
        time = 3;
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 500);
    }

    protected void showTip(String title) {
        // A new dialog and builder are made on every call; builder1 always refers to the latest
        // one, and UIRun closes that one.
        builder1 = new MyDialog.Builder(act, R.layout.d_tip_6);
        builder1.create().show();
        tipView1 = builder1.dialogView();
        tvTip1 = (TextView) tipView1.findViewById(R.id.tvTip);
        tvTip1.setText(title);
        ivCancel1 = (ImageView) tipView1.findViewById(R.id.ivCancel);
        // The cancel icon is hidden, so the dialog is closed in code rather than by the user.
        ivCancel1.setVisibility(View.GONE);
        ivCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder1.dismiss1();
            }
        });
    }

    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so all UI work is posted through
            // runOnUiThread.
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

    class UIRun implements Runnable {
        int type;

        private UIRun(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 1:
                    // The timer is stopped before closing the tip so that no further tick posts
                    // another UIRun.
                    timer.cancel();
                    builder1.dismiss1();
                    ToDesc(true);
                    break;
            }
        }
    }

    protected void VideoData(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            // firstPage clears the list, so a reload replaces the items instead of adding to them.
            boolean firstPage = dt.optBoolean("firstPage");
            if (firstPage) {
                listObject.clear();
            }
            boolean lastPage = dt.optBoolean("lastPage");
            if (lastPage) {
                gridView.onLoadEnd();
            } else {
                gridView.onLoadHave();
            }
            JSONArray ja = dt.optJSONArray("list");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        listObject.add(obj);
                    }
                }
            }
            // This checks the total list, not the page. For example, 7 items from page 1 mark the
            // grid as fully loaded even if lastPage was false.
            if (listObject.size() < 10) {
                gridView.onLoadEnd();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private PayReceiver payReceiver;

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the pending payment was marked as a video order when
            // the order was created.
            if (Constant.pay_type == Constant.pay_type_video) {
                // A missing extra defaults to -1, which is not PAY_SUCCESS.
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    ToDesc(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered once in initReceiver is unregistered here, with the same
        // Activity.
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
