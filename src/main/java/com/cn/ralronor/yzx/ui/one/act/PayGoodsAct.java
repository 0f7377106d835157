/*
 * Takes an order that already exists and lets the user pay it with one of four methods, numbered 0
 * to 3 in payType, then sends the user on to a result screen. initParms reads the price, order
 * number, order type and coupon. initView wires the views, registers the WeChat API and a
 * broadcast receiver, and hooks the method rows to payType. A payment goes from onClick through an
 * optional confirm dialog and password popup to LoadPay, which posts to an endpoint picked by the
 * order type. dataConstructor reads the reply and either finishes at once for methods 2 and 3 or
 * hands off to Alipay or WeChat, whose outcomes come back through mHandler or PayReceiver into
 * paySuccess or payError.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The interface covers only the pay button and the back icon; the four method rows get their own
 * anonymous listeners in initClick.
 */
public class PayGoodsAct extends QTBaseActivity implements View.OnClickListener{

    private LinearLayout llAlipay;
    private LinearLayout llWeChat;
    private LinearLayout llLuck;
    private LinearLayout llQLB;
    private ImageButton ibAlipay;
    private ImageButton ibWeChat;
    private ImageButton ibLuck;
    private ImageButton ibQLB;
    View viewTop;

    /**
     * The amount shown to the user, used for the zero-amount check and the confirm text; it is not
     * put into the request, which identifies the order only by its number.
     */
    private double price;
    private String orderId;
    private String couponId;
    /**
     * The selected payment method: 0 and 1 go through the Alipay and WeChat SDKs, and 2 and 3 are
     * settled by the server and need a pay password. The value -1 means nothing has been chosen
     * yet, and LoadPay refuses to send a request while it holds.
     */
    private int payType=-1;
    /**
     * The order type from the caller, 0 when no bundle is given; it picks the endpoint, the ajaxId
     * and every exit route through back, paySuccess and payError.
     */
    private int type=0;

    /**
     * Created and registered once in initWx; payWx sends its request through it.
     */
    private IWXAPI wxApi;
    /**
     * Registered in initReceiver and unregistered in onDestroy, so it is tied to the lifetime of
     * this activity.
     */
    private PayReceiver payReceiver;

    /**
     * Message code that marks an Alipay result posted from the pay thread to mHandler.
     */
    private final int SDK_PAY_FLAG = 1001;//支付宝返回码
    //支付结果
    private static final int PAY_SUCCESS = 0;
    /**
     * These three values are matched against the "data" extra of the payment broadcast in
     * PayReceiver; any other value is ignored there.
     */
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;

    @Override
    public int bindLayout() {
        return R.layout.a_paygoods;
    }

    /**
     * With a null bundle every field keeps its default, so type stays 0 and payType stays -1.
     * Missing keys give the Bundle defaults: 0.0 for price, 0 for type, and null for orderId and
     * couponId. The price passes through StringUtil.m2 before it is stored and shown.
     */
    @Override
    public void initParms(Bundle parms) {
        if (parms!=null){
            double priceTmp = parms.getDouble("price");
            price= StringUtil.m2(priceTmp);
            orderId=parms.getString("orderId");
            type=parms.getInt("type");
            couponId=parms.getString("couponId");
        }
    }

    @Override
    public void initView() {
        setTitle("支付","",false);
        aq.id(R.id.btnPay).clicked(this);
        aq.id(R.id.back_key_iv).visible().clicked(this);

        llAlipay=(LinearLayout) aq.id(R.id.llAlipay).getView();
        llWeChat=(LinearLayout) aq.id(R.id.llWeChat).getView();
        llLuck=(LinearLayout) aq.id(R.id.llLuck).getView();
        llQLB=(LinearLayout) aq.id(R.id.llQLB).getView();
        ibAlipay=(ImageButton) aq.id(R.id.ibAlipay).getView();
        ibWeChat=(ImageButton) aq.id(R.id.ibWeChat).getView();
        ibLuck=(ImageButton) aq.id(R.id.ibLuck).getView();
        ibQLB=(ImageButton) aq.id(R.id.ibQLB).getView();
        viewTop=aq.id(R.id.viewTop).getView();

        // Order types 2 and 7 hide the Alipay and WeChat rows and their dividers, so only methods
        // 2 and 3 can be chosen.
        if (type==2||type==7){
            llAlipay.setVisibility(View.GONE);
            llWeChat.setVisibility(View.GONE);
            aq.id(R.id.viewApliy).gone();
            aq.id(R.id.viewWeChat).gone();
        }

        // initWx also registers the broadcast receiver that onDestroy later unregisters; initClick
        // runs after all row and button fields are bound.
        initWx();
        showData();
        initClick();
    }

    /**
     * Shows the price as Java's default double text, so 12.5 appears as "12.5" and 10 as "10.0".
     */
    private void showData(){
        aq.id(R.id.tvPrice).text(price+"");
    }

    @Override
    public void onClick(View v) {
        // Methods 2 and 3 first get a confirmation dialog. Any other value, including -1, goes
        // straight to LoadPay, which rejects -1 with a toast.
        switch (v.getId()){
            case R.id.btnPay:
                if (payType==2||payType==3){
                    showTip();
                }else {
                    LoadPay("");
                }
                break;
            case R.id.back_key_iv:
                back();
                break;
        }
    }
    //返回上一个页面
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key for both its down and up events by returning true, and runs
        // onBackPressed only on the up event, so one press triggers one exit; other keys get the
        // default dispatch.
        boolean b = true;
        int k = event.getKeyCode();
        if (k == KeyEvent.KEYCODE_BACK) // 如果是返回键
        {
            int action = event.getAction(); // 获得事件类型
            if (action == KeyEvent.ACTION_UP) // 如果已经放开按键(即如同点击一次)
            {
                onBackPressed();
			}
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}

	/**
	 * The system back key and the title back icon both land in back(), so leaving without paying
	 * always goes through the per-type routing.
	 */
	@Override
	public void onBackPressed() {
        back();
    }

    /**
     * Routes the user away without paying. Types 0 to 6 open MyOrderAct with state 1; 8 and 9
     * return RESULT_OK to the caller; 7, 20, 21 and any other type just close. For example, type 3
     * calls ToOrder(1, 1), the same target payError uses for that type.
     */
    private void back() {
        switch (type) {
            case 0://商品订单
                ToOrder(0, 1);
                break;
            case 1://课程订单
                ToOrder(1, 1);
                break;
            case 2://商品到店
                ToOrder(1, 1);
                break;
            case 3://来电时长
                ToOrder(1, 1);
                break;
            case 4://排队时长
                ToOrder(1, 1);
                break;
            case 5://评论购买商品订单
                ToOrder(0, 1);
                break;
            case 6://1元购订单
                ToOrder(1, 1);
                break;
            case 7://旺铺预约
                finish();
                break;
            case 8://来电时长小程序来源
                // setResult with only a code hands the caller a null data intent, unlike
                // ResultToOrder, which adds type and state extras.
                setResult(RESULT_OK);
                finish();
                break;
            case 9://排队时长小程序来源
                setResult(RESULT_OK);
                finish();
                break;
            case 20://吉日下单
                finish();
                break;
            case 21://改名下单
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private MyDialog.Builder builder;
    private View tipView;
    private TextView tvTip;
    private Button btnCancel,btnSubmit;
    /**
     * Builds a fresh confirmation dialog on each call, replacing the builder and views held in the
     * fields. The cancel and submit handlers dismiss whichever builder the field holds when they
     * run.
     */
    private void showTip(){
        builder=new MyDialog.Builder(act,R.layout.d_tip);
        builder.create().show();
        tipView=builder.dialogView();
        tvTip=(TextView)tipView.findViewById(R.id.tvTip);
        btnCancel=(Button) tipView.findViewById(R.id.btnCancel);
        btnSubmit=(Button) tipView.findViewById(R.id.btnSubmit);
        // Method 2 shows the price as is, and method 3 shows ten times the price rounded by
        // Math.rint. A price of 12.5 reads 12.5 for method 2 and 125 for method 3. A price of 0.25
        // gives rint(2.5) = 2, because rint rounds halves to the even neighbour.
        tvTip.setText("是否确定支付"+(payType==2?price:(int) Math.rint(price*10))+(payType==2?"缘分?":"青龙币?"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss1();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is opened only from onClick with payType 2 or 3, so submit leads to
                // the password step.
                builder.dismiss1();
                if (payType==2||payType==3){
                    showPayPwd();
                }else {
                    LoadPay("");
                }
            }
        });
    }


    private PayPwdPopupWindow payPwd;
    /**
     * Without a pay password set, the user gets a tip instead of the popup. Otherwise the popup's
     * onResult passes the entered password into LoadPay; onSelectListener is left empty, so only
     * the final result matters.
     */
    private void showPayPwd(){
        if (!UserData.getInstance().getPayPwd()){
            showTip("支付密码未设置,",3);
        }else {
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act,viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int position) {

                }

                @Override
                public void onResult(String result) {
                    LoadPay(result);
                }
            });
        }
    }

    /**
     * Builds the request from the session, order number, method and optional coupon, and posts it
     * through qtHttpClient; the reply arrives in dataConstructor under the ajaxId chosen below.
     * The empty payPwd passed for methods 0 and 1 is never sent.
     */
    private void LoadPay(String payPwd){
        if (payType==-1){
            showToast("请先选择支付方式");
        }else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("orderNo", orderId);
            params.put("payType", payType);
            // The coupon key is added only when StringUtil.isEmpty reports a value, so an order
            // without a coupon omits the key entirely.
            if (!StringUtil.isEmpty(couponId)){
                params.put("couponId",couponId);
            }
            // For methods 2 and 3, an empty password ends the call with a toast and no request, so
            // these payments are only posted with a password.
            if (payType==2||payType==3){
                if (StringUtil.isEmpty(payPwd)){
                    showToast("支付密码异常");
                    return;
                }
                params.put("payPwd",payPwd);
            }
            // The endpoint depends on the order type. The first argument is the ajaxId that
            // success() switches on: types 0 to 9 share id 0, type 20 uses 1 and type 21 uses 2.
            // A type not listed here sends no request.
            if (type==0||type==5||type==9) {//商品订单
                qtHttpClient.ajaxPost(0, CloubApi.ogPayWay, params, dataConstructor);
            } else if (type==1||type==3||type==8) {//课程订单
                qtHttpClient.ajaxPost(0, CloubApi.servicePayWay, params, dataConstructor);
            } else if (type==2||type==4||type==6||type==7) {//排队购买商品
                qtHttpClient.ajaxPost(0, CloubApi.bpPayWay, params, dataConstructor);
            } else if (type == 20) {//吉日下单
                qtHttpClient.ajaxPost(1, CloubApi.jiriCreateOrder, params, dataConstructor);
            } else if (type == 21) {//改名下单
                qtHttpClient.ajaxPost(2, CloubApi.renameCreateOrder, params, dataConstructor);
            }
        }
    }

    /**
     * A single callback serves every request this screen sends. start and end wrap each request
     * with the loading indicator, and success branches first on ajaxId, which reflects the
     * endpoint family, then on the server code.
     */
    IDataConstructor dataConstructor=new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject jsonObject, AjaxStatus ajaxStatus) {
            // Code 1 leads on to payment. Codes 5, 4 and 2 and the fallback toast are handled only
            // under ajaxId 0; ids 1 and 2 just toast any code other than 1.
            int code = jsonObject.optInt("code");
            String desc=jsonObject.optString("desc");
            switch (ajaxId) {
                case 0:
                    if (code==1){
                        // Set before any SDK is launched, because PayReceiver acts on a broadcast
                        // only while Constant.pay_type holds pay_type_goods. This is shared static
                        // state, so a value set elsewhere decides whether this receiver reacts.
                        Constant.pay_type=Constant.pay_type_goods;
                        // For every type, methods 0 and 1 hand the reply to payAlipay or payWx,
                        // while methods 2 and 3 are already settled, so the server text is shown
                        // and the user moves on at once with state 2. Types 3, 4, 5, 7, 8 and 9
                        // report that outcome to the caller through ResultToOrder; types 0, 1, 2
                        // and 6 open MyOrderAct.
                        switch (type){
                            case 0://商品订单
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ToOrder(0,2);
                                        break;
                                }
                                break;
                            case 1://课程订单
                                switch (payType){
                                    case 0:
                                        payAlipay(jsonObject);
                                        break;
                                    case 1:
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ToOrder(1,2);
                                        break;
                                }
                                break;
                            case 2://排队订单
                                switch (payType){
                                    case 0:
                                        payAlipay(jsonObject);
                                        break;
                                    case 1:
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ToOrder(1,2);
                                        break;
                                }
                                break;
                            case 3://来电时长
                            case 4://排队时长
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ResultToOrder(1,2);
                                        break;
                                }
                                break;
                            case 5://评论购买订单
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ResultToOrder(0,2);
                                        break;
                                }
                                break;
                            case 6://1元购买订单
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ToOrder(1,2);
                                        break;
                                }
                                break;
                            case 7://旺铺预约下单
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ResultToOrder(1,2);
                                        break;
                                }
                                break;
                            case 8://来电时长小程序来源
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ResultToOrder(1,2);
                                        break;
                                }
                                break;
                            case 9://排队时长小程序来源
                                switch (payType){
                                    case 0://支付宝
                                        payAlipay(jsonObject);
                                        break;
                                    case 1://微信
                                        payWx(jsonObject);
                                        break;
                                    case 2://缘分
                                    case 3://青龙币
                                        showToast(desc);
                                        ResultToOrder(0,2);
                                        break;
                                }
                                break;
                        }
                    }else if (code==5){
                        // Codes 5 and 4 both show the server text in a tip and differ only in the
                        // second argument passed to showTip.
                        showTip(desc, 3);
                    }else if (code==4){
                        showTip(desc, -1);
                    }else if (code==2){
                        isLogin(true, true);
                    } else {
                        showToast(desc);
                    }
                    break;
                // Ids 1 and 2 branch only on payType, because the order type is already fixed by
                // the endpoint used.
                case 1:
                    // For ids 1 and 2, methods 2 and 3 go to ServiceRecordAct instead of an order
                    // list, with the tab chosen by ResultToLuckyDay or ResultToReName.
                    if (code == 1) {
                        Constant.pay_type=Constant.pay_type_goods;
                        switch (payType) {
                            case 0://支付宝
                                payAlipay(jsonObject);
                                break;
                            case 1://微信
                                payWx(jsonObject);
                                break;
                            case 2://缘分
                            case 3://青龙币
                                showToast(desc);
                                ResultToLuckyDay();
                                break;
                        }
                    } else {
                        showToast(desc);
                    }
                    break;
                case 2:
                    if (code == 1) {
                        Constant.pay_type=Constant.pay_type_goods;
                        switch (payType) {
                            case 0://支付宝
                                payAlipay(jsonObject);
                                break;
                            case 1://微信
                                payWx(jsonObject);
                                break;
                            case 2://缘分
                            case 3://青龙币
                                showToast(desc);
                                ResultToReName();
                                break;
                        }
                    } else {
                        showToast(desc);
                    }
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject jsonObject, String desc) {

        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        // Reacts only by calling isLogin(true, true), the same handling that code 2 gets under
        // ajaxId 0.
        @Override
        public void dataSuccess(int ajaxId, JSONObject jsonObject, AjaxStatus ajaxStatus) {
            isLogin(true, true);
        }
    };

    /**
     * ResultToLuckyDay and ResultToReName both open ServiceRecordAct and close this screen; they
     * differ only in the "index" extra, 2 for type 20 and 1 for type 21.
     */
    private void ResultToLuckyDay() {
        Bundle data=new Bundle();
        data.putInt("index",2);
        BaseStartActivity(ServiceRecordAct.class,data);
        finish();
    }

    private void ResultToReName() {
        Bundle data=new Bundle();
        data.putInt("index",1);
        BaseStartActivity(ServiceRecordAct.class,data);
        finish();
    }

    /**
     * Returns RESULT_OK with "type" and "state" extras to the activity that started this one;
     * state 2 follows a payment, and 1 follows an error or cancel. The type parameter shadows the
     * order type field; each call here passes 0 or 1.
     */
    private void ResultToOrder(int type, int state) {
        Intent intent=new Intent();
        intent.putExtra("type", type);
        intent.putExtra("state", state);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Opens MyOrderAct with the same "type" and "state" pair and finishes, so this pay screen is
     * no longer on the back stack behind the order list.
     */
    private void ToOrder(int type, int state) {
        Bundle data=new Bundle();
        data.putInt("type",type);
        data.putInt("state",state);
        BaseStartActivity(MyOrderAct.class, data);
        finish();
    }

    /**
     * Each row selects its method through payType(int); the image buttons only reflect the
     * selection.
     */
    private void initClick(){
        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType(0);
            }
        });
        llWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType(1);
            }
        });
        llLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType(2);
            }
        });
        llQLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType(3);
            }
        });
    }

    /**
     * A public setter whose parameter is a payment method, not the order type field it shadows.
     * Alipay and WeChat are refused when the price is zero or less, and the earlier choice then
     * stays in place. For example, with a price of 0, choosing method 1 shows the toast and
     * payType keeps its old value.
     */
    public void payType(int type){
        /**
         * 微信或者支付宝的时候必须大于0，不能用0元直接下单
         */
        if ((type==0||type==1)&&price<=0){
            showToast("支付金额为零,请选择缘分或青龙币支付");
            return;
        }
        payType=type;
        // All four buttons are cleared before one is set, so exactly one shows as selected
        // whenever payType is 0 to 3.
        ibAlipay.setSelected(false);
        ibWeChat.setSelected(false);
        ibLuck.setSelected(false);
        ibQLB.setSelected(false);
        switch (type) {
            case 0:
                ibAlipay.setSelected(true);
                break;
            case 1:
                ibWeChat.setSelected(true);
                break;
            case 2:
                ibLuck.setSelected(true);
                break;
            case 3:
                ibQLB.setSelected(true);
                break;
        }
    }

    private void initReceiver(){
        payReceiver = new PayReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out of this receiver; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(payReceiver, filter);
        }
    }

    /**
     * Registers the app id with the WeChat SDK once, so that payWx can send requests later, then
     * sets up the receiver for PAY_ACTION broadcasts.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);// WX_APP_ID为微信appid
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    /**
     * An inner class, so it can call this activity's paySuccess and payError. The "data" extra
     * defaults to -1, which equals PAY_ERROR, so a broadcast without the extra still goes to
     * payError; cancel is treated the same as error.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.pay_type==Constant.pay_type_goods){
                int data=intent.getIntExtra("data", -1);
                if (data==PAY_SUCCESS){
                    paySuccess();
                }else if (data==PAY_ERROR){
                    payError();
                }else if (data==PAY_CANCEL){
                    payError();
                }
            }
        }
    }

    /**
     * Copies the fields of the reply's "data" object into a PayReq and sends it to WeChat without
     * waiting for the outcome. If the object is missing, only an error toast appears and the page
     * stays open.
     */
    private void payWx(JSONObject jsonObject) {
        JSONObject result = jsonObject.optJSONObject("data");
        if (result != null) {
            PayReq req = new PayReq();
            req.appId = result.optString("appid");
            req.partnerId = result.optString("partnerid");
            req.prepayId = result.optString("prepayid");
            req.nonceStr = result.optString("noncestr");
            req.timeStamp = result.optString("timestamp");
            req.packageValue = result.optString("package");
            req.sign = result.optString("sign");
            req.extData = "app data"; // optional
            showToast("正在调起支付");
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }


    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and can
     * show toasts and navigate after the pay thread posts its result.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" counts as success; every other status goes to
                    // payError.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        paySuccess();
                    } else {
                        showToast("支付失败");
                        payError();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs Alipay on a new thread because PayTask.payV2 blocks until the Alipay flow returns, then
     * posts the result map to mHandler under SDK_PAY_FLAG. The reply's "data" string is passed
     * through unchanged as the order info, and optString gives an empty string when the field is
     * missing.
     */
    private void payAlipay(JSONObject jsonObject) {
        final String orderInfo = jsonObject.optString("data");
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
     * Routes a failed or cancelled external payment with state 1. Types 0 to 6 open MyOrderAct,
     * and types 7 to 9 return the result to the caller; type 9 passes 0 where 7 and 8 pass 1.
     */
    private void payError() {
        switch (type) {
            case 0://商品订单
            case 5://评论购买商品订单
                ToOrder(0, 1);
                break;
            case 1://课程订单
                ToOrder(1, 1);
                break;
            case 2://商品到店
                ToOrder(1, 1);
                break;
            case 3://来电时长
            case 4://排队时长
                ToOrder(1, 1);
                break;
            case 6://1元购买订单
                ToOrder(1, 1);
                break;
            case 7://旺铺预约下单
                ResultToOrder(1, 1);
                break;
            case 8://来电时长小程序来源
                ResultToOrder(1, 1);
                break;
            case 9://排队时长小程序来源
                ResultToOrder(0, 1);
                break;
        }
    }

    /**
     * Mirrors payError with state 2, but some targets differ: types 3, 4 and 5 return a result
     * instead of opening the list, and 20 and 21 go to ServiceRecordAct. For example, type 5 fails
     * to ToOrder(0, 1) but succeeds to ResultToOrder(0, 2).
     */
    private void paySuccess() {
        switch (type) {
            case 0://商品订单
                ToOrder(0, 2);
                break;
            case 1://课程订单
                ToOrder(1, 2);
                break;
            case 2://商品到店
                ToOrder(1, 2);
                break;
            case 3://来电时长
            case 4://排队时长
                ResultToOrder(1, 2);
                break;
            case 5://评论购买商品订单
                ResultToOrder(0, 2);
                break;
            case 6://1元购买订单
                ToOrder(1, 2);
                break;
            case 7://旺铺预约下单
                ResultToOrder(1, 2);
                break;
            case 8://来电时长小程序来源
                ResultToOrder(1, 2);
                break;
            case 9://排队时长小程序来源
                ResultToOrder(0, 2);
                break;
            case 20://吉日下单
                ResultToLuckyDay();
                break;
            case 21://改名下单
                ResultToReName();
                break;
        }
    }

    /**
     * Undoes the registration made in initReceiver, so the receiver stops getting broadcasts once
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
    }

}
