/*
 * Shows a paged grid of live rooms filtered by the room state passed in the arguments and by an
 * optional type, and takes the user from a tapped room through payment to playback. A tap stores
 * the room in masterObj and requests its details. The details reply either opens the player or
 * replay screen, or supplies a price and opens a dialog to choose paying or entering a code.
 * Paying creates an order whose reply is routed by payType: Alipay and WeChat Pay run their SDKs,
 * and the other ways play at once. Every request goes through dataConstructor under ajax ids 0
 * (list), 1 (order) and 3 (room details), and a successful payment requests the room details again
 * so the room can open.
 */
package com.cn.ralronor.yzx.ui.three.fgm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LiveType1Adapter;
import com.cn.ralronor.yzx.adapter.LiveTypeAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.title.AttachUtil;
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

public class LiveTypeFgm extends QTBaseFragment {
    /**
     * Values expected in the int extra "data" of the pay broadcast; PayReceiver acts only on
     * PAY_SUCCESS.
     */
    private static final int PAY_CANCEL = -2;
    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;
    private LoadMoreGridView gridView;
    private LiveTypeAdapter adapter;
    /**
     * Shared by reference with adapter1, so LiveData changes this list in place and then notifies
     * the adapter instead of handing it a new list.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    /**
     * Viewing mode chosen in the dialog: -1 none, 0 pay, 1 code; showLookType resets it so Next
     * needs a fresh choice each time.
     */
    private int lookType = -1;
    PayPwdPopupWindow payPwd;
    /**
     * Written before each order request and read when the ajax 1 reply arrives: 0 runs Alipay, 1
     * runs WeChat Pay, and 2, 3 and 4 toast and replay the room request.
     */
    private int payType = 0;
    /**
     * One-based page index; a value of 1 makes LiveData clear the list before adding the reply.
     */
    private int pageNumber = 1;
    /**
     * -1 leaves the type filter out of the list request.
     */
    private int type = -1;
    /**
     * Room last tapped; LoadRoomGet reads its id, so it must be set before any room-details
     * request.
     */
    private JSONObject masterObj;
    /**
     * Details object from the last successful room-details reply; ToLivePlay serializes it, and it
     * is set just before that call.
     */
    private JSONObject getObj;
    private LiveType1Adapter adapter1;
    private int roomState;

    @Override
    public void onAttach(Context context) {
        // getInt returns 0 when the "title" key is missing, so a fragment built without
        // newInstance filters on state 0.
        super.onAttach(context);
        if (getArguments() != null) {
            roomState = getArguments().getInt("title");
        }
    }

    /**
     * roomState is stored in the arguments (key "title") so onAttach can read it back after the
     * fragment is recreated.
     */
    public static LiveTypeFgm newInstance(int roomState) {
        Bundle args = new Bundle();
        args.putInt("title", roomState);

        LiveTypeFgm fragment = new LiveTypeFgm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.f_video_type_3;
    }

    @Override
    public void initView(View view) {
        // The grid is set up before the WeChat API and the pay receiver, which initWx registers.
        gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();
        initGridView();
        initWx();
    }

    private void initWx() {
        // The receiver registered here is removed in onDestroy, so each registration must be
        // matched by one destroy.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // Registered on the host activity with the pay action from Constant; payments made through
        // the SDKs report back through this filter.
        act.registerReceiver(payReceiver, filter);
    }

    /**
     * Sets the type filter and starts again from page 1; the old items stay on screen until
     * LiveData clears them when the reply arrives.
     */
    public void refreshState(int type) {
        this.type = type;
        pageNumber = 1;
        Load();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the list is empty, so coming back to the fragment keeps the pages
        // already loaded.
        if (listObject.size() == 0) {
            Load();
        }
    }

    private void initGridView() {
        // The adapter is created once and kept, so after the view is rebuilt it still holds the
        // same listObject.
        if (adapter1 == null) {
            adapter1 = new LiveType1Adapter(act, listObject, R.layout.item_live_video_1);
        }
        gridView.setAdapter(adapter1);
        gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so LiveData appends the reply instead
                // of clearing the list.
                pageNumber++;
                LoadData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the AttachUtil result for the grid to the listener set through
                // setListener, if there is one.
                if (listener != null) {
                    boolean attach = AttachUtil.isAdapterViewAttach(view);
                    listener.onScrollListener(attach);
                }
            }
        });
        adapter1.setViewClick(new LiveType1Adapter.ViewClick() {
            @Override
            public void onViewClick(View v, int position, int type) {
                // Only logged-in users go on; the tapped item becomes masterObj, and only click
                // type 0 requests its details.
                if (isLogin(true)) {
                    JSONObject obj = listObject.get(position);
                    if (obj != null) {
                        masterObj = obj;
                        switch (type) {
                            case 0:
                                LoadRoomGet();
                                break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Requests the room details again after a payment so the server can now answer with the room
     * itself (code 1) and open it.
     */
    private void toPlay() {
        LoadRoomGet();
    }

    /**
     * Passes the list item and the details object as JSON strings; when can is true, page 1 is
     * reloaded so the grid shows the room's new state.
     */
    private void ToLivePlay(JSONObject obj, boolean can) {
        Bundle data = new Bundle();
        data.putString("data", obj.toString());
        data.putString("live", getObj.toString());
        BaseStartActivity(LivePlayAct.class, data);
        if (can) {
            pageNumber = 1;
            LoadData();
        }
    }

    private MyDialog.Builder builder;
    private View payView;
    private ImageView ivCancel;
    private LinearLayout llPay;
    private LinearLayout llCode;
    private ImageButton ibPay;
    private ImageButton ibCode;
    private Button btnNext;

    /**
     * Closes any earlier choice dialog first; Next goes to showPay for lookType 0 and showCode for
     * 1, and otherwise asks for a choice.
     */
    private synchronized void showLookType(final JSONObject obj) {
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
                if (lookType == 0) {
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
     * Clears both buttons before selecting one; any value other than 0 or 1 is still stored but
     * leaves neither selected.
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
     * The price comes from masterObj's "price", written from the room-details reply with code 3;
     * optDouble returns NaN if that key is absent.
     */
    private void showPay(final JSONObject obj) {
        PayView payView = new PayView();
        payView.setTypeQLB(4);
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                LiveTypeFgm.this.payType = payType;
                // Pay types 2, 3 and 4 need the password popup first; any other type creates the
                // order at once with an empty password.
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd(obj, payType);
                } else {
                    LoadCreateOrder(obj.optInt("id"), 0, payType + "", "");
                }
            }
        });
    }

    private void showPayPwd(final JSONObject obj, final int payType) {
        // viewTop anchors the password popup; if no pay password has been set, a tip is shown and
        // no order is created.
        viewTop = aq.id(R.id.viewTop).getView();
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
                    // payType is passed both as the pay way and as the content, which
                    // LoadCreateOrder sends only as the code of pay way 3.
                    LoadCreateOrder(obj.optInt("id"), payType, payType + "", pwd);
                }
            });
        }

    }

    View viewTop;

    private MyDialog.Builder builder3;
    private View view3;
    private EditText etCode3;
    private ImageView ivCancel3;
    private Button btnSubmit3;

    /**
     * Builds a new code dialog on every call; a submit with a blank trimmed code shows a toast and
     * keeps the dialog open.
     */
    private void showCode(final JSONObject obj) {
        builder3 = new MyDialog.Builder(act, R.layout.d_code);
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
            public void onClick(View v) {
                String code = etCode3.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    showToast("请先输入验证码");
                } else {
                    builder3.dismiss1();
                    // Creates the order with pay way 3 and the typed code; LoadCreateOrder sets
                    // payType to 3, so the reply takes the toast-and-play branch.
                    LoadCreateOrder(obj.optInt("id"), 3, code, "");
                }
            }
        });
    }

    /**
     * Optional receiver of the grid's scroll state; when it is null, onScroll does nothing.
     */
    private OnVPScrollListener listener;

    public void setListener(OnVPScrollListener listener) {
        this.listener = listener;
    }

    public interface OnVPScrollListener {
        void onScrollListener(boolean isAttach);
    }

    private void Load() {
        LoadData();
    }

    /**
     * pageSize 10 must match the threshold in LiveData. type is left out while it is -1, and the
     * fragment's roomState is sent as the state filter.
     */
    private void LoadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // Example: after refreshState(2) on page 1, the request holds type 2, state roomState, ob
        // 1, pageNumber 1 and pageSize 10.
        if (type != -1) {
            params.put("type", type);
        }
        params.put("state", roomState);
        params.put("ob", 1);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        // If qtHttpClient is null, no request is sent and the grid is left as it was.
        if (qtHttpClient != null) {
            qtHttpClient.ajaxPost(0, CloubApi.roomPage, params, dataConstructor);
        }
    }

    /**
     * payType is set here because the code dialog reaches this method without the pay selector;
     * payPwd is sent only for ways 2 and 4, and code only for way 3.
     */
    private void LoadCreateOrder(int id, int payWay, String content, String payPwd) {
        payType = payWay;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        params.put("payType", payWay);
        if (payWay == 2 || payWay == 4) {
            params.put("payPwd", payPwd);
        }
        if (payWay == 3) {
            params.put("code", content);
        }
        qtHttpClient.ajaxPost(1, CloubApi.roomPayWay, params, dataConstructor);
    }

    /**
     * Requires masterObj; the reply (ajax 3) decides between the price dialog, the replay screen
     * and the live player.
     */
    private void LoadRoomGet() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", masterObj.optInt("id"));
        qtHttpClient.ajaxPost(3, CloubApi.roomGet, params, dataConstructor);
    }

    /**
     * Routes replies by ajax id: 0 fills the grid, 1 handles a created order and 3 handles room
     * details.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            String desc = data.optString("desc");
            int code = data.optInt("code");
            switch (ajaxId) {
                case 0:
                    LiveData(data);
                    break;
                case 1:
                    if (code == 1) {
                        // Marks the pending payment as a live-room payment, so PayReceiver reacts
                        // to the broadcast the SDK payment sends.
                        Constant.pay_type = Constant.pay_type_live;
                        switch (payType) {
                            case 0:
                                payAlipay(data);
                                break;
                            case 1:
                                payWx(data);
                                break;
                            case 2:
                                // Inside this branch code is already 1, so the toast and toPlay
                                // run whenever masterObj is set.
                                if (masterObj != null && code == 1) {
                                    showToast(desc);
                                    toPlay();
                                } else {
                                    showToast(desc);
                                }
                                break;
                            case 3:
                            case 4:
                                if (masterObj != null && code == 1) {
                                    showToast(desc);
                                    toPlay();
                                } else {
                                    showToast(desc);
                                }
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
                case 3: {
                    // Cleared on every details reply so an older details object cannot reach
                    // ToLivePlay.
                    getObj = null;
                    if (code == 3) { //价格
                        try {
                            // For code 3 the reply's "data" is written into masterObj as "price",
                            // which showPay then reads.
                            masterObj.put("price", data.optString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showLookType(masterObj);
                    } else if (code == 1) {
                        JSONObject dt = data.optJSONObject("data");
                        if (dt != null) {
                            getObj = dt;
                            int state = dt.optInt("state");
                            // State 4 opens RebroadcastAct with recordUrl, and nothing opens if
                            // that URL is empty; any other state opens the live player and reloads
                            // page 1.
                            if (state == 4) {
                                String video = dt.optString("recordUrl");
                                if (!StringUtil.isEmpty(video)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", video);
                                    bundle.putString("title", "");
                                    BaseStartActivity(RebroadcastAct.class, bundle);

                                }
                            } else {
                                ToLivePlay(masterObj, true);
                            }
                        }

                    } else {
                        showToast(desc);
                    }
                }
                break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void start(int ajaxId) {
            // List loads skip the full-screen loading view, since the grid's load-more footer
            // shows them.
            if (ajaxId != 0) {
                showLoading();
            }
        }

        @Override
        public void end(int ajaxId) {
            // Runs for every ajax id, so the grid's loading state is reset after order and details
            // requests too.
            gridView.onLoadComplete();
            if (ajaxId != 0) {
                hiddenLoading();
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // This callback only calls the login check with both flags set.
            isLogin(true, true);
        }
    };

    /**
     * Stops loading more when a page comes back empty, or when the whole list holds fewer than 10
     * items. Example: page 1 with 7 items gives 7 < 10 and ends, while page 1 with 10 items and
     * page 2 with 4 gives 14 and goes on until an empty page comes back.
     */
    protected void LiveData(JSONObject data) {
        if (pageNumber == 1) {
            listObject.clear();
        }
        JSONArray ja = data.optJSONArray("data");
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    listObject.add(obj);
                }
            }
        } else {
            gridView.onLoadEnd();
        }
        if (listObject.size() < 10) {
            gridView.onLoadEnd();
        }
        adapter1.notifyDataSetChanged();
    }

    /**
     * Uses the current pageNumber; only when it is 1 does this replace the list, otherwise the
     * reply is added to the end.
     */
    public void onRefVideo() {
        Load();
    }

    private PayReceiver payReceiver;
    private IWXAPI wxApi;

    /**
     * Ignores broadcasts unless the pending payment was marked as a live payment; a missing extra
     * reads as -1, which is not PAY_SUCCESS.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (Constant.pay_type == Constant.pay_type_live) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    showToast("支付成功");
                    toPlay();
                }
            }

        }

    }

    /**
     * Copies the server's signed WeChat Pay fields from "data" into a PayReq; the result is
     * handled only if a pay broadcast later reaches PayReceiver.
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
            req.extData = "app data";
            showToast("正在调起支付");
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread and posts the result
     * map to mHandler to get back to the thread that owns the views.
     */
    private void payAlipay(JSONObject obj) {
        final String orderInfo = obj.optString("data");// 订单及签名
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

    private final int SDK_PAY_FLAG = 1001;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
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
                        // Success goes on to the room-details request, the same as a WeChat
                        // success reported through PayReceiver.
                        toPlay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that initReceiver registered on the activity.
        act.unregisterReceiver(payReceiver);
    }


}
