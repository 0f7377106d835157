/*
 * Runs a paid one-to-one consultation chat on top of the RongIM conversation screen, holding back
 * the asker's outgoing message until the session is paid for. On start it checks the chat session
 * and loads the advisor's profile and prices through HttpTool, and every response comes back to
 * analysis, keyed by request id 0, 1 or 2. The send listener intercepts outgoing messages: while
 * needPay is set it stashes the message and shows the payment choice, and each payment path ends
 * in send(), which clears needPay and delivers the stashed message. An end-of-consultation message
 * from the peer opens a dialog that leads to the evaluation screen or closes the chat. The fields
 * needPay, payType, payMent, data and userType carry state between these callbacks.
 */
package com.cn.ralronor.yzx.ui.common.two;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.RongQABaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.tool.rong.listener.RCloudSendResultListener;
import com.cn.ralronor.yzx.tool.rong.msg.GoodsMessage;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayDiscountView;
import com.cn.ralronor.yzx.widget.TipView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen that ties together the session check, pricing, payment and the message gate; the
 * conversation view itself is the ConversationFragment in the bound layout.
 */
public class RongChatAct extends RongQABaseActivity {

    /**
     * Read from the launch bundle; only 0 triggers the session check and the payment gate in
     * onSend, any other value lets messages through untouched.
     */
    private int state;
    private TipView tipView;
    /**
     * The message blocked in onSend while payment is pending; send() delivers it and the success
     * callback clears it.
     */
    private Message needPayMessage;
    private EditText inputEt;

    @Override
    public int bindLayout() {
        return R.layout.a_private_chat;
    }

    /**
     * The "data" extra is parsed into obj, which the evaluation step later extends; a malformed
     * string only logs and leaves obj as it was.
     */
    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            String data = parms.getString("data");
            state = parms.getInt("state");
            if (!StringUtil.isEmpty(data)) {
                try {
                    obj = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters: the send listener and input field must be in place before Load() can trigger
     * insert() or payment, and the pay receiver is registered inside initWx.
     */
    @Override
    public void initView() {
        setChatTitle();
        RongIM.getInstance().setSendMessageListener(sendMessageListener);
        // The receive listener is static on RongIM, so it is cleared in onDestroy to stop it
        // reaching a finished activity.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                if (message.getObjectName().equals(Constant.end_ask)) {  // 对方结束咨询
                    String target = message.getSenderUserId() + "";
                    String mId = getRUserId();

                    // Only an end notice sent by the current peer counts; the same object name
                    // from anyone else falls through to normal handling.
                    if (target.equals(mId)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                needPay = true;
                                showEnd();
                            }
                        });
                        // Returning true marks the end notice as handled here; false lets every
                        // other message be processed as usual.
                        return true;
                    }
                }
                return false;
            }
        });
        // The edit field is taken from the fragment's extension bar so setInputText can restore or
        // clear what the user typed; if the fragment is absent, inputEt stays null and
        // setInputText does nothing.
        ConversationFragment conversation = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        if (conversation != null) {
            RongExtension mRongExtension = (RongExtension) conversation.getView().findViewById(R.id.rc_extension);
            inputEt = mRongExtension.getInputEditText();
        }

        initWx();

        // For example, launched with state 1 no session check or master lookup happens, so prices
        // stay 0 and userType stays 2.
        if (state == 0) {
            Load();
        }
    }

    /**
     * The WeChat API is registered before the receiver so that payment results broadcast under
     * Constant.PAY_ACTION can be acted on.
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

    /**
     * Every exit path of the dialog finishes the activity: submit and cancel call finish()
     * directly, and the dismiss listener finishes on any other dismissal.
     */
    private void showEnd() {
        tipView = new TipView();
        tipView.setData("本次服务结束，大师邀请您对本次服务进行评价", "稍后评价", "立即评价");
        tipView.setListener(new TipView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        // Here data is still the String field holding the ask id; the local Bundle
                        // named data declared below shadows it only from its declaration on, hence
                        // RongChatAct.this.data in the put call.
                        if (StringUtil.isEmpty(data)) {
                            showToast("聊天信息异常,请到问事总集评价");
                            finish();
                            return;
                        }
                        needPay = true;
                        Bundle data = new Bundle();
                        try {
                            // The evaluation screen receives obj with the ask id and the peer's
                            // user id added to the fields already in it.
                            obj.put("id", RongChatAct.this.data);
                            obj.put("mUserId", getRUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        data.putString("data", obj.toString());
                        BaseStartActivity(EvaAct.class, data);
                        finish();
                        break;

                    case R.id.btnCancel:
                        finish();
                        needPay = true;
                        break;
                }
            }
        });
        tipView.show(this);
        MyDialog myDialog = tipView.getBuilder().getMyDialog();
        // Closing the dialog by back or outside touch also ends the chat instead of leaving it
        // open after the session has ended.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Starts at 2, so until the session check answers, onSend treats the user as the asker and
     * tags messages with extra "0".
     */
    private int userType = 2;

    /**
     * payMent selects the price shown at payment: 2 means free and forces payType 4, 1 uses the
     * discount prices, anything else uses the full prices.
     */
    private void showData(final JSONObject obj) {
        this.obj = obj;
        payMent = obj.optInt("payMent");
        askPrice1 = obj.optDouble("askPrice");
        askPrice2 = obj.optInt("askPrice2");

        askdiscount1 = obj.optDouble("askDiscount");   // 折扣咨询价格
        askdiscount2 = obj.optInt("askDiscount2");
        // For example, payMent 1 with askDiscount 9.9 sets price1 to 9.9, while price2 takes
        // askDiscount2 read as an int.
        if (payMent == 2) {// 免费
            payType = 4;
        } else if (payMent == 1) {// 打折
            price1 = askdiscount1;
            price2 = askdiscount2;
        } else {
            price1 = askPrice1;
            price2 = askPrice2;
        }
    }

    private Conversation.ConversationType type;

    private void setChatTitle() {
        type = getChatType();
        String name = getRTitle();
        setTitle(name, "", true);
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
    }

    private void setInputText(String title) {
        if (inputEt != null) {
            if (StringUtil.isEmpty(title)) {
                inputEt.setText("");
            } else {
                inputEt.setText(title);
            }
        }
    }

    /**
     * The chosen payType is stored on the activity because analysis later switches on it when the
     * order response arrives.
     */
    private void ShowPay() {
        PayDiscountView payView = new PayDiscountView();
        payView.setData(price1, price2);
        payView.showPay(act);
        payView.setListener(new PayDiscountView.ResultListener() {
            @Override
            public void onSelectListener(int payType) {
                RongChatAct.this.payType = payType;
                // Types 2 and 3 need the user's payment password first; other types create the
                // order straight away with an empty password.
                if (payType == 2 || payType == 3) {
                    showPayPwd();
                } else
                    LoadPay("");
            }
        });
    }

    private View viewTop;
    private PayPwdPopupWindow payPwd;

    /**
     * If the user has no payment password set, only a tip is shown and no order is created, so the
     * stashed message stays unsent.
     */
    private void showPayPwd() {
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
                    LoadPay(pwd);
                }
            });
        }
    }

    /**
     * 1、检测聊天
     * 2、获取用户信息
     */
    private void Load() {
        // The two requests go out back to back and answer separately through listener with ids 0
        // and 2.
        LoadAskCheckChat();
        LoadMaster();
    }

    private void LoadAskCheckChat() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUserId", getRUserId());
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.askCheckChat, params, listener);
    }

    /**
     * Creates the paid session (request id 1); for types 2 and 3 an empty password stops here with
     * a toast and no request.
     */
    private void LoadPay(String payPwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUserId", getRUserId());
        if (payType == 2 || payType == 3) {
            if (StringUtil.isEmpty(payPwd)) {
                showToast("支付密码异常");
                return;
            } else
                params.put("payPwd", payPwd);
        }
        params.put("payType", payType + "");
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.askCreateChat, params, listener);
    }

    private void LoadMaster() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUid", getRUserId());
        HttpTool.getInstance(act).HttpLoad(2, CloubApi.masterGet, params, listener);
    }

    private PayReceiver payReceiver;

    /**
     * Reacts to payment-result broadcasts, but only while Constant.pay_type marks this chat as the
     * pending payment, which analysis sets before paying.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.pay_type == Constant.pay_ask_chat) {
                int data = intent.getIntExtra("data", -1);
                // A missing extra yields -1 (PAY_ERROR), so only an explicit 0 releases the
                // stashed message.
                if (data == PAY_SUCCESS) {
                    send();
                }
            }
        }
    }

    /**
     * Holds the session's ask id from the check response, or the "data" value of the order
     * response; empty means no paid session yet.
     */
    private String data;

    /**
     * Dispatches HttpTool responses by request id; code 2 goes to the login check regardless of
     * id.
     */
    private void analysis(int id, JSONObject obj) {
        DebugUtil.debug("hello :" + id + ", " + obj.toString());
        int code = obj.optInt("code");
        String desc = obj.optString("desc");
        if (code == 2) {
            isLogin(true, true);
        } else {
            switch (id) {
                case 0:
                    if (code == 1) {
                        JSONObject dt = obj.optJSONObject("data");
                        if (dt == null) {
                            showToast("获取信息异常");
                            finish();
                            return;
                        }
                        // Only userType 2, the asker, is subject to payment; any other type sends
                        // freely with needPay false.
                        userType = dt.optInt("userType");
                        if (userType == 2) {
                            data = dt.optString("askId");
                            // No ask id means a new session: the welcome message is inserted and
                            // payment is required before sending.
                            if (StringUtil.isEmpty(data)) {
                                needPay = true;
                                insert();
                            } else {
                                // An existing ask id means the session is already paid, so sending
                                // is open; payMent 2 leaves needPay true but onSend still lets it
                                // through as free.
                                if (payMent == 2)
                                    needPay = true;
                                else
                                    needPay = false;
                            }
                        } else
                            needPay = false;
                    } else {
                        showToast(desc);
                        finish();
                    }
                    break;

                case 1:
                    if (code == 1) {
                        data = obj.optString("data");
                        // Marks this chat as the pending payment so PayReceiver acts on the WeChat
                        // result.
                        Constant.pay_type = Constant.pay_ask_chat;
                        switch (payType) {
                            case 0:
                                payAlipay(obj);
                                break;

                            case 1:
                                payWx(obj);
                                break;

                            // Types 2 and 3 are settled by the server once the password is
                            // accepted, so the message goes out at once; type 4, free, matches no
                            // case and sends nothing here.
                            case 2:
                            case 3:
                                send();
                                break;
                        }
                    } else if (code == 5) {
                        showTip(desc, 3);
                    } else if (code == 4) {
                        showTip(desc, -1);
                    } else {
                        showToast(desc);
                        finish();
                    }
                    break;

                case 2:
                    if (code == 1) {
                        MasterData(obj);
                    }
                    break;
            }
        }
    }

    /**
     * needPay is cleared before sending so the resend passes the gate in onSend instead of opening
     * payment again.
     */
    private void send() {
        needPay = false;
        setInputText("");
        RCloudTool.getInstance().sendMessag(needPayMessage, new RCloudSendResultListener() {
            @Override
            public void onSuccess(Message message) {
                needPayMessage = null;
            }
        });
    }

    /**
     * The avatar path is prefixed with the image base URL and registered with RCloudTool so the
     * chat shows the advisor's name and picture.
     */
    protected void MasterData(JSONObject data) {
        master = data.optJSONObject("data");
        if (master != null) {
            String head = CloubApi.SERVLET_URL_IMAGE + master.optString("head");
            String name = master.optString("name");
            RCloudTool.getInstance().addUserInfo(master.optString("userId"), name, head);
            showData(master);
        }
    }

    /**
     * Callbacks are posted to the UI thread because they update views and shared fields; a failed
     * session check (id 0) closes the chat.
     */
    ResultListener listener = new ResultListener() {
        @Override
        public void state(int id, boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        showLoading();
                    } else
                        hiddenLoading();
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                    if (id == 0)
                        finish();
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * Gates and tags every outgoing message: returning null cancels the send, returning the
     * message lets it go out.
     */
    RongIM.OnSendMessageListener sendMessageListener = new RongIM.OnSendMessageListener() {
        @Override
        public Message onSend(Message message) {
            Log.e("RONG", "onSend()");
            // Extra "0" marks a message from the asker and "1" from the other side, set on every
            // supported content type below.
            String extra = userType == 2 ? "0" : "1";
            if (userType == 2) {
                switch (state) {
                    case 0:
                        Log.e("QA", needPay + "," + payMent);
                        // For example, payMent 2 with no ask id calls LoadPay("") with payType 4
                        // from showData, creating a free session while the message goes out now.
                        if (!needPay || payMent == 2) {// 无需支付或免费
                            if (StringUtil.isEmpty(data)) {
                                LoadPay("");
                            }
                            needPay = false;
                        } else {
                            // The text is put back in the input field so it is not lost if the
                            // user abandons payment.
                            needPayMessage = message;
                            if (message.getContent() instanceof TextMessage) {
                                TextMessage tm = (TextMessage) message.getContent();
                                String content = tm.getContent();
                                setInputText(getStr(content, ""));
                            }
                            ShowPay();
                            return null;
                        }
                        break;
                }
            }

            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {
                TextMessage msg = (TextMessage) messageContent;
                msg.setExtra(extra);
            } else if (messageContent instanceof ImageMessage) {
                ImageMessage msg = (ImageMessage) messageContent;
                msg.setExtra(extra);
            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage msg = (VoiceMessage) messageContent;
                msg.setExtra(extra);
            } else if (messageContent instanceof GoodsMessage) {
                GoodsMessage msg = (GoodsMessage) messageContent;
                msg.extra = extra;
            }
            return message;
        }

        // Returning false leaves RongIM's default post-send handling in place.
        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            Log.e("RONG", "onSent()");
            if (userType == 2) {
                message.setExtra("0");
            } else {
                message.setExtra("1");
            }
            return false;
        }
    };

    /**
     * Shows a local welcome text as if sent by the peer, without sending anything over the
     * network.
     */
    private void insert() {
        TextMessage msg = TextMessage.obtain("亲，您与老师的问事即将正式开始，请准确描述您的问题，并提供相关资料，老师确认回答结束后即表示问事回答结束！一事一问，现在可以提出您的问题咯！！");
        msg.setExtra("0");
        DebugUtil.debug("insert massage");
        // The peer id is used as both target and sender so the message appears in this
        // conversation from the advisor.
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, getRUserId(), getRUserId(), new Message.ReceivedStatus(1), msg, System.currentTimeMillis(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                DebugUtil.info("onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                DebugUtil.info("onError");
            }
        });
    }

    // 微信支付
    private void payWx(JSONObject obj) {
        // Builds the WeChat request from the order fields in the response's "data" object; the
        // result is expected back through PayReceiver.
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
            showToast("返回错误");
    }

    // 支付宝支付
    private final int SDK_PAY_FLAG = 1001;

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread and the result is
     * handed to mHandler on the main thread.
     */
    private void payAlipay(JSONObject obj) {
        final String orderInfo = obj.optString("data");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //构造PayTask 对象
                PayTask alipay = new PayTask(act);
                //调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                android.os.Message msg = new android.os.Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCEL = -2;

    /**
     * 支付宝支付回调
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so send() and the toasts can touch views directly.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商家以服务端异步通知 为准。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        send();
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
     * Both RongIM listeners are cleared and the receiver removed so nothing holds or calls this
     * activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.setOnReceiveMessageListener(null);
        RongIM.getInstance().setSendMessageListener(null);
        unregisterReceiver(payReceiver);
    }

    private JSONObject master;
    double price1;
    double price2;
    private double askPrice1;
    private int askPrice2;
    private double askdiscount1;
    private int askdiscount2;

    /**
     * 0 Alipay, 1 WeChat, 2 and 3 password-protected methods settled by the server, 4 free (set by
     * showData).
     */
    private int payType = 0;
    private int payMent = 0;
    private final String TAG = "QA";
    private IWXAPI wxApi;
    /**
     * Starts true, so before the session check answers, any message in state 0 opens the payment
     * view unless payMent is 2.
     */
    private boolean needPay = true;// 付费
    private JSONObject obj;
}
