/*
 * Search screen that lists videos matching a keyword, filtered by paid or free type and sorted by
 * time or likes, with pull-to-refresh and paging. Every query goes through LoadData, which reads
 * pageNumber, type and sortOrder as set by the filter buttons and list callbacks. Replies to all
 * three requests come back to one dataConstructor, keyed by request id (0 search, 1 like, 2 create
 * order). Tapping a paid, unbought video leads through a purchase prompt and a payment method
 * picker to order creation, then to Alipay, WeChat or password payment. Each successful path ends
 * in ToDesc, which opens the player for the row saved in selectPosition.
 */
package com.cn.ralronor.yzx.ui.two.act;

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
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.VideoTypeAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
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

public class SearchVideoAct extends QTBaseActivity implements View.OnClickListener {

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    private VideoTypeAdapter adapter;
    /**
     * One-based page for the next search request; reset to 1 for each new query and stepped back
     * when a later page fails.
     */
    private int pageNumber = 1;
    /**
     * Backing list shared with the adapter; change it only on the UI thread and follow each change
     * with notifyDataSetChanged.
     */
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    private int sortOrder;//排序(0:发布时间 1:点赞)
    private int type;//类型(-1: 所有,0:免费 1:收费)

    private MyDialog.Builder builder1;
    PayVideoView payVideoView;
    private View tipView1;
    private ImageView ivCancel1;
    private TextView tvTip1;
    PayPwdPopupWindow payPwd;

    /**
     * Method chosen in the pay picker; it is read again when the order reply arrives to decide how
     * to pay, so it must not change between request and reply.
     */
    private int payType = 0;
    View viewTop;

    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCEL = -2;
    /**
     * Tags Alipay results sent from the payment thread to mHandler.
     */
    private final int SDK_PAY_FLAG = 1001;
    private IWXAPI wxApi;
    private PayReceiver payReceiver;
    /**
     * Row index of the last tapped item; the like reply and ToDesc both look up listObject by it.
     */
    private int selectPosition;
    /**
     * Created by Countdown and cancelled by UIRun or onDestroy.
     */
    private Timer timer;

    @Override
    public int bindLayout() {
        return R.layout.a_search_video;
    }

    @Override
    public void initView() {
        setTitle("搜索详情", "", true);
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        viewTop = aq.id(R.id.viewTop).getView();

        aq.id(R.id.ibSearch).clicked(this);
        aq.id(R.id.tvNew).clicked(this);
        aq.id(R.id.tvZan).clicked(this);
        aq.id(R.id.tvAll).clicked(this);
        aq.id(R.id.tvFree).clicked(this);
        aq.id(R.id.tvToll).clicked(this);

        initListView();
        listView.onLoadEnd("");
        initWx();
        LoadInit();
    }

    /**
     * Resets to page 1, all types and sort order 0 before the first search.
     */
    private void LoadInit() {
        pageNumber = 1;
        type = -1;
        sortOrder = 0;
        LoadData();
    }

    /**
     * Registers the app with the WeChat API and starts listening for the payment result broadcast.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its ticks do not post dialog or navigation work to a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        // Pairs with the registration in initReceiver.
        act.unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /**
     * Each button starts a fresh query from page 1; the search button resets both filters, while
     * the others change only the sort or only the type and keep the other filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibSearch:
                pageNumber = 1;
                type = -1;
                sortOrder = 0;
                LoadData();
                break;
            case R.id.tvNew:
                pageNumber = 1;
                sortOrder = 0;
                LoadData();
                break;
            case R.id.tvZan:
                pageNumber = 1;
                sortOrder = 1;
                LoadData();
                break;
            case R.id.tvAll:
                pageNumber = 1;
                type = -1;
                LoadData();
                break;
            case R.id.tvFree:
                pageNumber = 1;
                type = 0;
                LoadData();
                break;
            case R.id.tvToll:
                pageNumber = 1;
                type = 1;
                LoadData();
                break;
        }
    }

    /**
     * Highlights the sort tab matching sortOrder; a value other than 0 or 1 leaves both tabs
     * black.
     */
    private void updateObView(int sortOrder) {
        int normal = getResources().getColor(R.color.black);
        int select = getResources().getColor(R.color.colorB96914);
        aq.id(R.id.tvNew).textColor(normal);
        aq.id(R.id.tvZan).textColor(normal);

        switch (sortOrder) {
            case 0:
                aq.id(R.id.tvNew).textColor(select);
                break;
            case 1:
                aq.id(R.id.tvZan).textColor(select);
                break;
        }
    }

    /**
     * Highlights the type tab for -1, 0 or 1; any other value leaves all three black.
     */
    public void updateTypeView(int type) {
        int normal = getResources().getColor(R.color.black);
        int select = getResources().getColor(R.color.colorB96914);
        aq.id(R.id.tvAll).textColor(normal);
        aq.id(R.id.tvFree).textColor(normal);
        aq.id(R.id.tvToll).textColor(normal);

        switch (type) {
            case -1:
                aq.id(R.id.tvAll).textColor(select);
                break;
            case 0:
                aq.id(R.id.tvFree).textColor(select);
                break;
            case 1:
                aq.id(R.id.tvToll).textColor(select);
                break;
        }
    }

    private void initListView() {
        if (adapter == null) {
            adapter = new VideoTypeAdapter(act, listObject, R.layout.item_master_video_2);
        }
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the visible rows at once before reloading page 1; new rows arrive through
                // VideoSearchData.
                listObject.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                LoadData();
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                // Advances the page before loading; fail steps it back if that request fails.
                pageNumber = pageNumber + 1;
                LoadData();
            }
        });

        adapter.setViewClickListener(new VideoTypeAdapter.ViewClickListener() {
            @Override
            public void Click(View v) {
                pageNumber = 1;
            }

            @Override
            public void onViewClick(View v, int position) {
                // Ignores positions past the end of listObject.
                if (listObject.size() > position) {
                    final JSONObject obj = listObject.get(position);
                    if (isLogin(true, false)) {
                        // Saved before any request so the like reply and ToDesc can find this row
                        // later.
                        selectPosition = position;
                        switch (v.getId()) {
                            case R.id.llZan:
                                LoadZan(obj.optInt("id"));
                                break;
                            case R.id.llItem:
                                int type = obj.optInt("type");
                                int needBuy = obj.optInt("needBuy");
                                // Payment is needed only when type is 1 and needBuy is non-zero;
                                // for example type 1 with needBuy 0 opens the player directly.
                                if (type == 1 && needBuy != 0) {
                                    if (isLogin(true ,false)) {
                                        showPayLook(obj);
                                    }
                                } else {
                                    Bundle data = new Bundle();
                                    data.putInt("id", obj.optInt("id"));
                                    BaseStartActivity(VideoPlayAct.class, data);
                                }
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the purchase prompt for the video; confirming it moves on to the payment method
     * picker.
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
     * Shows the method picker for the video's price; methods 2, 3 and 4 ask for a payment password
     * first, the rest create the order with an empty password.
     */
    public void showPay(final JSONObject obj) {
        PayView payView = new PayView();
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                SearchVideoAct.this.payType = payType;
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj);
                } else {
                    LoadCreateOrder(obj.optInt("id"), "");
                }
            }
        });
    }

    private void showPayPwd(final JSONObject obj) {
        // Without a payment password on record the user only sees a tip; otherwise the entered
        // password is sent with the order.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置", 3);
        } else {
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onResult(String pwd) {
                    LoadCreateOrder(obj.optInt("id"), pwd);
                }

                @Override
                public void onSelectListener(View v, int state) {

                }
            });
        }
    }

    /**
     * Builds the search request from the current keyword, filters and page; the tab colours are
     * refreshed from the same fields so they match what is requested.
     */
    private void LoadData() {
        String keyword = getStr(R.id.etSearch);
        updateTypeView(type);
        updateObView(sortOrder);

        // Only the first page shows the pull-to-refresh spinner; later pages rely on the list's
        // load-more footer.
        if (pageNumber == 1) {
            loadMoreView.setRefreshing(true);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Type -1 means all, so the parameter is left out.
        if (type != -1) {
            params.put("type", type);
        }
        params.put("ob", sortOrder);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        // Page size is fixed at 10; the reply is handled as request id 0.
        qtHttpClient.ajaxPost(0, CloubApi.videoSearch, params, dataConstructor);
    }

    /**
     * Sent as request id 1; the reply toggles the like on the row at selectPosition.
     */
    private void LoadZan(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(1, CloubApi.videoZan, params, dataConstructor);
    }

    private void LoadCreateOrder(int id, String payPwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        // The password goes only with methods 2, 3 and 4; payType is sent in every case.
        if (payType == 2 || payType == 3 || payType == 4) {
            params.put("payPwd", payPwd);
        }
        params.put("payType", payType);
        qtHttpClient.ajaxPost(2, CloubApi.videoCreateOrder, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    VideoSearchData(data);
                    break;
                case 1:
                    showToast(desc);
                    if (code == 1) {
                        // Flips the like locally instead of reloading; for example zan true with
                        // zanNum 5 becomes zan false with zanNum 4.
                        JSONObject obj = listObject.get(selectPosition);
                        boolean zan = obj.optBoolean("zan");
                        try {
                            obj.put("zan", !zan);
                            obj.put("zanNum", (zan ? -1 : 1) + obj.optInt("zanNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (code == 1) {
                        // Marks the pending payment as a video purchase so that PayReceiver reacts
                        // to the later broadcast.
                        Constant.pay_type = Constant.pay_type_video;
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
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Rolls back a failed load-more so the next attempt asks for the same page again; for
            // example a failed page 3 leaves pageNumber at 2, and the next onLoadMore requests 3
            // again.
            if (ajaxId == 0 && pageNumber > 1) {
                pageNumber = pageNumber - 1;
            }
            showToast(desc);
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }

        @Override
        public void start(int ajaxId) {

        }

        @Override
        public void end(int ajaxId) {
            // Runs after every request, including likes and orders, stopping both the refresh
            // spinner and the load-more footer.
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }
    };


    protected void VideoSearchData(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            boolean firstPage = dt.optBoolean("firstPage");
            // The server's firstPage flag, not pageNumber, decides whether old rows are replaced
            // or new ones are appended.
            if (firstPage) {
                listObject.clear();
            }

            // lastPage puts the footer into its end state; otherwise it is set to show that more
            // is available.
            boolean lastPage = dt.optBoolean("lastPage");
            if (lastPage) {
                listView.onLoadEnd();
            } else {
                listView.onLoadHave();
            }
            JSONArray ja = dt.optJSONArray("list");

            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    // Null entries in the list are skipped.
                    if (obj != null) {
                        listObject.add(obj);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    int time = 0;

    /**
     * Ticks every 500 ms, starting immediately with time at 3.
     */
    private void Countdown() {
        time = 3;
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 500);
    }

    /**
     * Tick trace: at 0 ms time is 3, so the tip is shown and time drops to 2; the ticks at 500 ms
     * and 1000 ms bring it to 0; the tick at 1500 ms posts UIRun, which stops the timer, closes
     * the tip and opens the player.
     */
    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            // The timer thread must not touch views, so both the tip and the final step are posted
            // with runOnUiThread.
            if (time < 1) {
                act.runOnUiThread(new UIRun(1));
            } else {
                if (time == 3) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTip("恭喜您，您已升级成为 vip1");
                        }
                    });
                }
                time--;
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
                    // Cancels the timer before navigating; builder1 holds the tip dialog created
                    // at the first tick.
                    timer.cancel();
                    builder1.dismiss1();
                    ToDesc();
                    break;
            }
        }
    }

    /**
     * Replaces builder1 with a new tip dialog; UIRun closes it through this field.
     */
    protected void showTip(String title) {
        builder1 = new MyDialog.Builder(act, R.layout.d_tip_6);
        builder1.create().show();
        tipView1 = builder1.dialogView();
        tvTip1 = (TextView) tipView1.findViewById(R.id.tvTip);
        tvTip1.setText(title);
        ivCancel1 = (ImageView) tipView1.findViewById(R.id.ivCancel);
        // The close icon is hidden, so this dialog is closed by UIRun when the countdown ends.
        ivCancel1.setVisibility(View.GONE);
        ivCancel1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder1.dismiss1();
            }
        });
    }

    private void payWx(JSONObject obj) {
        // Copies the signed fields from the order reply's "data" object into the WeChat request;
        // if that object is missing, only a toast is shown.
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

    /**
     * The order reply's "data" string is passed unchanged to Alipay's payV2, which runs on a new
     * thread because it waits for the payment flow to finish; its result map comes back through
     * mHandler with SDK_PAY_FLAG.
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
     * Created along with the activity on the main thread, so handleMessage runs there and can show
     * toasts and start the countdown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only the status "9000" counts as success and starts the countdown; any other
                    // status just shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        Countdown();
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

    /**
     * Opens the player for the row at selectPosition; does nothing if the list has shrunk below
     * that index.
     */
    protected void ToDesc() {
        if (selectPosition < listObject.size()) {
            JSONObject obj = listObject.get(selectPosition);
            if (obj != null) {
                Bundle data = new Bundle();
                data.putInt("id", obj.optInt("id"));
                BaseStartActivity(VideoPlayAct.class, data);
            }
        }
    }


    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when order creation marked the pending payment as a video purchase, and
            // only on PAY_SUCCESS; a missing "data" extra reads as -1, the same value as
            // PAY_ERROR.
            if (Constant.pay_type == Constant.pay_type_video) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    Countdown();
                }
            }
        }
    }
}
