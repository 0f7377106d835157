/*
 * Runs the tipping flow for one information item: preset amounts in a grid fill the amount box,
 * and the confirm button opens a payment-method chooser. The chooser stores mPrice and payType,
 * and password-based types first show a password popup. LoadSend then posts the reward request. A
 * success reply either starts Alipay on a worker thread, sends a WeChat PayReq, or finishes at
 * once. Alipay results return through mHandler and WeChat results through PayReceiver. Both finish
 * with RESULT_OK on success.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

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
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.RewardAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯打赏
 */
public class InformationRewardAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Compared with the "data" extra of the payment broadcast; PayReceiver only acts on
     * PAY_SUCCESS.
     */
    private static final int PAY_CANCEL = -2;
    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;

    private WithScrollGridView gridView;
    /**
     * Each amount becomes one grid item, e.g. 18 gives {"str":"18.00","price":18}.
     */
    private int[] prices = {1, 8, 18, 36, 58, 88};
    private List<JSONObject> list = new ArrayList<>();
    private RewardAdapter adapter;
    private EditText etPrice;
    /**
     * Item JSON parsed from the "data" extra; its "id" field is sent as ifmId in LoadSend.
     */
    private JSONObject obj;

    @Override
    public int bindLayout() {
        return R.layout.a_information_reward;
    }

    @Override
    public void initParms(Bundle parms) {
        // A missing or empty extra shows a toast and closes the screen before any parsing happens.
        String str = parms.getString("data");
        if (StringUtils.isEmpty(str)) {
            showToast("资讯信息异常");
            finish();
        } else {
            try {
                obj = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        setTitle("打赏", "", true);
        gridView = (WithScrollGridView) aq.id(R.id.gridView).getView();
        etPrice = (EditText) aq.id(R.id.etPrice).getView();
        aq.id(R.id.btnEnter).clicked(this);
        initGridView();
        initWx();
    }

    private void initWx() {
        // The app is registered with WeChat here so that payWx can later call sendReq on the same
        // wxApi.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initPayReceiver();
    }

    private void initPayReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // Registered on act and unregistered in onDestroy, so the receiver lives exactly as long
        // as the activity.
        act.registerReceiver(payReceiver, filter);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    private void initGridView() {
        // The adapter is built once over the shared list, so filling the list afterwards plus
        // notifyDataSetChanged is enough to show the items.
        if (adapter == null)
            adapter = new RewardAdapter(act, list, R.layout.item_reward);
        gridView.setAdapter(adapter);
        // Each call appends another full set of items to list.
        for (int i = 0; i < prices.length; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("str", prices[i] + ".00");
                obj.put("price", prices[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(obj);
        }
        adapter.notifyDataSetChanged();
        adapter.setViewClick(new RewardAdapter.ViewClick() {
            @Override
            public void onViewClick(View v, int position) {
                // Tapping an item copies its integer price into etPrice, e.g. position 2 writes
                // "18", which the confirm button then reads.
                JSONObject item = list.get(position);
                if (item != null) {
                    etPrice.setText(item.optInt("price") + "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnter:
                String price = getStr(R.id.etPrice);
                if (StringUtil.isEmpty(price)) {
                    showToast("请先选择或输入打赏金额");
                    return;
                }
                // The typed or copied text is read as a double, so "18" becomes 18.0 and is passed
                // to showPay.
                double money = Double.parseDouble(price);
                showPay(money);
                break;
        }
    }

    private void LoadSend(String payPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // optInt returns 0 if the item JSON has no "id".
        params.put("ifmId", obj.optInt("id"));
        params.put("price", mPrice);
        params.put("payType", payType);
        // Only payType 2 requires a password; an empty one shows a toast and no request is sent.
        if (payType == 2) {
            if (StringUtil.isEmpty(payPwd)) {
                showToast("支付密码异常");
                return;
            } else
                params.put("payPwd", payPwd);

        }
        // Request id 0 routes the reply to case 0 in dataConstructor.success.
        qtHttpClient.ajaxPost(0, CloubApi.ifmReward, params, dataConstructor);

    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // Reply codes: 1 continues by payType, 5 and 4 show tips with different second
            // arguments, 2 calls isLogin, and anything else just shows desc.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    if (code == 1) {
                        // Marks the global payment context as a reward, which PayReceiver checks
                        // before reacting to a WeChat result broadcast.
                        Constant.pay_type = Constant.pay_type_reward;
                        switch (payType) {
                            case 0:
                                payAlipay(data);
                                break;
                            case 1:
                                payWx(data);
                                break;
                            case 2:
                            // Types 2 and 3 are settled by the server itself, so a code 1 reply
                            // already means the tip went through.
                            case 3:
                                showToast(desc);
                                setResult(RESULT_OK);
                                finish();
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
    };
    PayPwdPopupWindow payPwd;
    /**
     * Set by showPay and sent as "price"; payType keeps its default of 0 until the chooser
     * callback overwrites it.
     */
    double mPrice;
    private int payType = 0;

    private void showPay(double price) {
        mPrice = price;
        PayView payView = new PayView();
        payView.showPay(act, price);
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                // LoadSend reads the field.
                InformationRewardAct.this.payType = payType;
                // Types 2, 3 and 4 need the password popup first; any other type sends the request
                // with an empty password.
                if (payType == 2 || payType == 3 || payType == 4) {
                    showPayPwd();
                } else
                    LoadSend("");
            }
        });
    }

    View viewTop;

    private void showPayPwd() {
        viewTop = aq.id(R.id.viewTop).getView();
        // Without a pay password set, only a tip is shown and no request is made.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置,", 3);
            return;
        }
        payPwd = new PayPwdPopupWindow();
        payPwd.show(act, viewTop);
        payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
            @Override
            public void onSelectListener(View v, int state) {

            }

            @Override
            public void onResult(String pwd) {
                // The entered password flows straight into LoadSend, which posts the request.
                LoadSend(pwd);
            }
        });
    }

    private void payWx(JSONObject obj) {
        // The reply must carry a nested "data" object with the WeChat order fields. The outcome
        // arrives later through PayReceiver, not here.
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
        } else
            showToast("微信支付返回错误");
    }

    private static final int SDK_PAY_FLAG = 1001;

    private void payAlipay(JSONObject obj) {
        // Here "data" is read as a plain order string. payV2 blocks until the user finishes, so it
        // runs on a new thread and posts its result map to mHandler.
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
    @SuppressLint("HandlerLeak")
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
						showToast("打赏成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("打赏失败");
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initPayReceiver; without it the receiver would outlive
        // the activity.
        unregisterReceiver(payReceiver);
    }

    /**
     * 广播接收者
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other payment contexts are ignored, and a missing extra defaults to
            // -1, which matches no success.
            if (Constant.pay_type == Constant.pay_type_reward) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    showToast("打赏成功");
                    act.setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }


    /**
     *  调起支付
     */
    private IWXAPI wxApi;
    /**
     * Created in initPayReceiver and released in onDestroy.
     */
    private  PayReceiver payReceiver;
}
