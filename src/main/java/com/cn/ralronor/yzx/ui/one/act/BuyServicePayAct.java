/*
 * Runs the confirm-order screen for a paid service, from the person, master, service and time slot
 * it receives through to payment. initParms parses the incoming JSON strings, and showData fills
 * the views and sets the base price and the payable amount priceTmp. A coupon or card chosen in
 * SelectCouponsAct comes back through onActivityResult. A coupon is priced by the server (request
 * 0); a card is applied locally. On pay, a zero amount asks for the pay password and posts payment
 * (request 1). Any other amount hands the order to PayGoodsAct. Both requests answer through
 * listener, which runs analysis on the UI thread.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.one.v5.SelectCouponsAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DayUtils;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 服务支付
 */
public class BuyServicePayAct extends QTBaseActivity implements View.OnClickListener {
    private LinearLayout llAlipay, llWeChat, llLuck;          //支付方式选项
    private ImageButton ibAlipay, ibWeChat, ibLuck;           //支付方式选中状态

    /**
     * Chosen payment row, 0, 1 or 2 as set by payType(int); it stays -1 until a row is tapped.
     */
    private int payType = -1;
    private JSONObject dataObj, serviceObj, masterObj, dayObj;
    private String orderId;
    /**
     * Base price as text, kept so that dropping a card can restore it; it stays "0" when neither
     * master nor service supplies a price, which sends ToPay down the password route.
     */
    private String price = "0";
    private PayPwdPopupWindow payPwd;
    /**
     * Request code for SelectCouponsAct, matched again in onActivityResult.
     */
    private final int SELECTCOUPON = 1;

    @Override
    public int bindLayout() {
        return R.layout.a_buy_service_pay;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            String dataStr = parms.getString("data");
            String masterStr = parms.getString("master");
            String serviceStr = parms.getString("service");
            String dayStr = parms.getString("day");
            orderId = parms.getString("orderId");
            try {
                if (!StringUtils.isEmpty(dataStr)) {
                    dataObj = new JSONObject(dataStr);
                }
                if (!StringUtils.isEmpty(masterStr)) {
                    masterObj = new JSONObject(masterStr);
                }
                if (!StringUtils.isEmpty(serviceStr)) {
                    serviceObj = new JSONObject(serviceStr);
                }
                if (!StringUtils.isEmpty(dayStr)) {
                    dayObj = new JSONObject(dayStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        setTitle("确认订单", "", false);
        aq.id(R.id.back_key_iv).visible();
        aq.id(R.id.back_key_iv).clicked(this);
        aq.id(R.id.btnPay).clicked(this);
        aq.id(R.id.llSelectCoupon).clicked(this);

        llAlipay = (LinearLayout) aq.id(R.id.llAlipay).getView();
        llWeChat = (LinearLayout) aq.id(R.id.llWeChat).getView();
        llLuck = (LinearLayout) aq.id(R.id.llLuck).getView();
        ibAlipay = (ImageButton) aq.id(R.id.ibAlipay).getView();
        ibWeChat = (ImageButton) aq.id(R.id.ibWeChat).getView();
        ibLuck = (ImageButton) aq.id(R.id.ibLuck).getView();
        showData();
        initClick();
    }

    private void initClick() {
        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(0);
            }
        });
        llWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(1);
            }
        });
        llLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(2);
            }
        });
    }

    /**
     * Clears all three marks before setting one, so at most one row looks selected; a value
     * outside 0 to 2 is still stored but leaves none marked.
     */
    public void payType(int type) {
        payType = type;
        ibAlipay.setSelected(false);
        ibWeChat.setSelected(false);
        ibLuck.setSelected(false);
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
            default:
                break;
        }
    }

    private void showData() {
        aq.id(R.id.tvOrderNo).text(orderId);
        if (dataObj != null) {
            // Only sex 0 gets the first label; any other value, including a missing one that
            // optInt reads as 0, falls to the second only when non-zero.
            aq.id(R.id.tvNameSex).text(getStr(dataObj.optString("name"), "") + (dataObj.optInt("sex") == 0 ? "(善男)" : "(信女)"));
            aq.id(R.id.tvMobile).text(getStr(DescriptionTool.getInstance().getShow(dataObj.optString("mobile")), ""));
            int bt = dataObj.optInt("birthType");
            String s = bt == 0 ? "阳历" : "阴历";
            // birthHour is taken as 1-based, so 1 reads Constant.hours[0].
            aq.id(R.id.tvBirthday).text(s + ": " + getStr(dataObj.optString("birthDate"), "") + Constant.hours[dataObj.optInt("birthHour") - 1]);
            aq.id(R.id.tvEmail).text(getStr(dataObj.optString("email"), ""));
        }
        if (masterObj != null) {
            aq.id(R.id.tvMaster).text(getStr(masterObj.optString("name"), ""));
            // A non-empty master price becomes the base price and fills both price labels.
            String price = masterObj.optString("price");
            if (!StringUtil.isEmpty(price)) {
                this.price = price;
                aq.id(R.id.tvPrice).text(price);
                aq.id(R.id.tvPrice1).text(price);
            }
        }
        if (serviceObj != null) {
            aq.id(R.id.tvProject).text(getStr(serviceObj.optString("name"), ""));
            // Read after the master price, so the service price wins when both exist; master "200"
            // with service "99" leaves price "99".
            String price = serviceObj.optString("price");
            if (!StringUtil.isEmpty(price)) {
                this.price = price;
                aq.id(R.id.tvPrice).text(price);
                aq.id(R.id.tvPrice1).text(price);
            }
        }
        if (dayObj != null) {
            // selectPositon counts days from today (0 is today). Times must have at least five
            // characters; "09:30:00" shows as "09:30".
            aq.id(R.id.tvServiceTime).text(DayUtils.getFetureDate(dayObj.optInt("selectPositon"), "yyyy年MM月dd日") + " " + dayObj.optString("startTime").substring(0, 5) + "~" + dayObj.optString("endTime").substring(0, 5));
        }
        // The payable amount starts as the base price; price must be numeric text, so "98.00"
        // gives 98.0.
        priceTmp = Double.parseDouble(this.price);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                ToPay();
                break;
            case R.id.llSelectCoupon:
                toSelectCoupons();
                break;
            case R.id.back_key_iv:
                ToOrder(1, 1);
                break;
        }
    }

    private void ToPay() {
        // Only an exact zero, from a "0" base or a server-discounted total of 0, goes to the
        // password prompt instead of the payment screen.
        if (priceTmp == 0) {
            showPayPwd();
        } else {
            Bundle data = new Bundle();
            data.putDouble("price", priceTmp);
            data.putString("orderId", orderId);
            data.putInt("type", 1);
            // A coupon (couponType 0) is sent by its "id", a card by its "card"; with nothing
            // chosen no couponId is passed.
            if (couponsObj != null) {
                if (couponType == 0) {
                    data.putString("couponId", couponsObj.optString("id"));
                } else {
                    data.putString("couponId", couponsObj.optString("card"));
                }
            }
            BaseStartActivity(PayGoodsAct.class, data);
            // The screen is closed so that backing out of PayGoodsAct does not return here.
            finish();
        }
    }

    private void showPayPwd() {
        // The password popup opens only when the user data reports a pay password; otherwise a tip
        // is shown and nothing is sent.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置,", 3);
        } else {
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, llAlipay);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int state) {

                }

                @Override
                public void onResult(String pwd) {
                    // The entered password goes straight into the payment request.
                    LoadPay(pwd);
                }
            });
        }
    }

    /**
     * Opens the order list with the given type and state and closes this screen; back uses state
     * 1, a successful payment state 2.
     */
    private void ToOrder(int type, int state) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("state", state);
        BaseStartActivity(MyOrderAct.class, data);
        finish();
    }

    private void toSelectCoupons() {
        Bundle data = new Bundle();
        data.putInt("type", 2);
        data.putString("orderNo", orderId);
        // Opened for a result with type 2 and this order number; the choice returns to
        // onActivityResult under SELECTCOUPON.
        BaseStartActivity(SelectCouponsAct.class, data, SELECTCOUPON);
    }

    /**
     * The chosen coupon or card, or null when none is held; analysis and showCouponsCard reset it
     * to null.
     */
    private JSONObject couponsObj;
    /**
     * 0 marks a coupon keyed by "id"; any other value marks a card keyed by "card".
     */
    private int couponType = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECTCOUPON:
                    if (data != null) {
                        String str = data.getStringExtra("data");
                        // The type is stored before the data is checked, so it changes even when
                        // no data comes back.
                        int type = data.getIntExtra("type", 0);
                        couponType = type;
                        if (!StringUtil.isEmpty(str)) {
                            try {
                                JSONObject item = new JSONObject(str);
                                // Type 2 clears any held card and restores the base price,
                                // whatever the data holds; type 0 asks the server; other types
                                // apply a card locally.
                                if (type == 2) {
                                    showCouponsCard(null);
                                } else if (type == 0) {
                                    showCoupons(item);
                                } else {
                                    showCouponsCard(item);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void showCoupons(JSONObject obj) {
        couponsObj = obj;
        // The discounted total comes back asynchronously as request 0 and is applied in analysis.
        LoadUseCoupon();
    }

    private void showCoponsData(JSONObject obj) {
        // Builds the discount label from ticket_type: 1 shows the proportion, e.g. 8.5 as "8.5折";
        // 2 and 3 show money, e.g. 10 as "-10.0元"; 4 shows free; any other type leaves the label
        // empty.
        double proportion = obj.optDouble("proportion");
        double money = obj.optDouble("money");
        String tipStr = "";
        int ticket_type = obj.optInt("ticket_type");
        switch (ticket_type) {
            case 1:
                tipStr = "" + proportion + "折";
                break;
            case 2:
                tipStr = "-" + money + "元";
                break;
            case 3:
                tipStr = "-" + money + "元";
                break;
            case 4:
                tipStr = "免费";
                break;
        }
        aq.id(R.id.tvCoupons).text(tipStr);
    }

    private void showCouponsCard(JSONObject obj) {
        couponsObj = obj;
        if (obj != null) {
            // A card carries its own payable "count", so no server call is made; e.g. count 80 and
            // discount "20" show "-20元" and a price of 80.0.
            double count = obj.optDouble("count");
            String discount = obj.optString("discount");
            if (discount.contains("免费")) {
                aq.id(R.id.tvCoupons).text(discount);
            } else {
                aq.id(R.id.tvCoupons).text("-" + discount + "元");
            }
            aq.id(R.id.tvPrice1).text("" + count);
            priceTmp = count;
        } else {
            // Without a card the label is cleared and the payable amount falls back to the base
            // price.
            aq.id(R.id.tvCoupons).text("");
            aq.id(R.id.tvPrice1).text(price);
            priceTmp = Double.parseDouble(price);
        }
    }

    /**
     * 使用优惠券
     */
    private void LoadUseCoupon() {
        String sessionId = UserData.getInstance().getSessionId();
        // With no session the screen closes instead of asking the server.
        if (StringUtil.isEmpty(sessionId)) {
            showToast("");
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", sessionId);
            params.put("orderNo", orderId);
            if (couponsObj != null) {
                // serviceType and couponId are added only while a coupon is held.
                params.put("serviceType", "2");
                params.put("couponId", "" + couponsObj.optString("id"));
            }
            // Request id 0 routes the reply to the coupon branch of analysis.
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.centerUseCoupon, params, listener);
        }
    }

    /**
     * 支付
     *
     * @param payPwd 支付密码
     */
    private void LoadPay(String payPwd) {
        // Request id 1. The coupon is sent by its "id", a card by its "card", when not empty.
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderNo", orderId);
        params.put("payType", "2");                                     //付款方式
        if (couponsObj != null) {
            String couponId = couponType == 0 ? couponsObj.optString("id") : couponsObj.optString("card");
            if (!StringUtil.isEmpty(couponId)) {
                params.put("couponId", couponId);                       //优惠券标识
            }
        }
        params.put("payPwd", payPwd);
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.servicePayWay, params, listener);
    }

    /**
     * One listener serves both requests; the id passed to HttpLoad (0 coupon, 1 payment) selects
     * the branch in analysis. Each callback moves its work onto the UI thread, since views may
     * only be changed there.
     */
    ResultListener listener = new ResultListener() {

        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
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
     * Amount actually due after any coupon or card; ToPay reads it.
     */
    private double priceTmp;

    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("msg");
        // Code 2 sends the user to login for either request before any id-specific handling.
        if (code == 2) {
            isLogin(true, true);
        } else {
            switch (id) {
                case 0:
                    if (code == 0) {
                        // On success the server's "data" is the discounted total, shown and kept
                        // as the amount to pay.
                        priceTmp = obj.optDouble("data");
                        aq.id(R.id.tvPrice1).text("" + priceTmp);
                        showCoponsData(couponsObj);
                    } else {
                        // A rejected coupon is dropped and the base price restored before the
                        // server message is shown.
                        showCouponsCard(null);
                        showToast(desc);
                    }
                    break;
                case 1:
                    // The payment reply's message is read from "desc", not "msg"; only code 1
                    // moves on to the order list.
                    desc = obj.optString("desc");
                    showToast(desc);
                    if (code == 1) {
                        ToOrder(1, 2);
                    }
                    break;
            }
        }
    }
}
