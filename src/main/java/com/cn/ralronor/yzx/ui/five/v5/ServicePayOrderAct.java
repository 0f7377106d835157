/*
 * Shows a service order passed in as JSON, lets the user pick a coupon or discount card, and pays
 * for the order. The order JSON arrives through initParms and is shown by initView. A coupon or
 * card chosen in SelectCouponsAct comes back through onActivityResult. A coupon has its price set
 * by the server (request id 0), while a card carries its own price. priceTmp and couponsObj hold
 * the current amount and discount. ToPay reads them to either charge a zero amount with the pay
 * password (request id 1) or open PayGoodsAct. Either path ends by finishing with RESULT_OK.
 */
package com.cn.ralronor.yzx.ui.five.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.v5.SelectCouponsAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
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
 * @desc 服务订单确认支付页面
 */
public class ServicePayOrderAct extends QTBaseActivity implements View.OnClickListener {

    private PayPwdPopupWindow payPwd;//支付密码弹框
    private View viewTop;
    /**
     * Parsed from the "data" extra; stays null when the extra is missing or not valid JSON, and
     * showInitData reads it without a null check.
     */
    private JSONObject obj;//订单信息
    private JSONObject couponsObj;//选中的优惠信息
    private String orderNo;
    /**
     * Original order price as text, used to restore the amount when a discount is cleared.
     */
    private String price = "0";
    /**
     * Amount to be paid after any discount; ToPay compares it to zero to choose the payment path.
     */
    private double priceTmp;//实际支付金额

    @Override
    public int bindLayout() {
        return R.layout.a_buy_service_pay;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            // The caller passes the whole order as a JSON string under "data".
            String str = parms.getString("data");
            if (!StringUtils.isEmpty(str)) {
                try {
                    obj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("确认订单", "", true);
        viewTop = aq.id(R.id.viewTop).getView();
        aq.id(R.id.llSelectCoupon).clicked(this);
        aq.id(R.id.btnPay).clicked(this);

        showInitData();
    }

    private void showInitData() {
        orderNo = obj.optString("orderNo");
        aq.id(R.id.tvOrderNo).text(getStr(orderNo, ""));
        // sex 0 gets the first label; any other value, including a missing field, gets the second.
        aq.id(R.id.tvNameSex).text(getStr(obj.optString("name"), "") + (obj.optInt("sex") == 0 ? "(善男)" : "(信女)"));//真实姓名
        aq.id(R.id.tvMobile).text("+" + obj.optString("areaCode") + "-" + getStr(obj.optString("mobile"), ""));//手机号
        int birthHour = obj.optInt("birthHour");
        // Hours below 1, including a missing field (0), are clamped to 1 so the array index below
        // is never negative.
        birthHour = birthHour >= 1 ? birthHour : 1;
        aq.id(R.id.tvBirthday).text((obj.optInt("birthType") == 0 ? "阳历" : "阴历") + " "
                + getStr(obj.optString("birthDate"), "") + " " + Constant.hours[(birthHour - 1) % 12]);//出生年月日
        aq.id(R.id.tvMaster).text(getStr(obj.optString("osMasterName"), ""));//普通星制师
        price = obj.optDouble("count") + "";
        if (!StringUtil.isEmpty(price)) {
            aq.id(R.id.tvPrice).text(price);
            aq.id(R.id.tvPrice1).text(price);//实付
        }
        aq.id(R.id.tvProject).text(getStr(obj.optString("osName"), ""));
        String startTime = obj.optString("osStartTime");
        String endTime = obj.optString("osEndTime");
        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            // Assumes both times are at least 16 characters long: characters 0–10 are shown as the
            // date and 11–15 as the clock time, so a shorter string throws
            // StringIndexOutOfBoundsException.
            aq.id(R.id.tvServiceTime).text(getStr("" + startTime.subSequence(0, 11), "") + " " + startTime.subSequence(11, 16) + "-" + endTime.subSequence(11, 16));
        }
        // Starts the payable amount at the undiscounted price; a coupon or card later overwrites
        // it.
        priceTmp = Double.parseDouble(price);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSelectCoupon:
                toSelectCoupons();
                break;
            case R.id.btnPay:
                ToPay();
                break;
        }
    }

    private void toSelectCoupons() {
        Bundle data = new Bundle();
        // Type 2 is sent to SelectCouponsAct together with the order number so it can list options
        // for this order.
        data.putInt("type", 2);
        data.putString("orderNo", orderNo);
        BaseStartActivity(SelectCouponsAct.class, data, SELECTCOUPON);
    }

    /**
     * Request code for the coupon picker; it must differ from 100, which marks a return from
     * PayGoodsAct.
     */
    private final int SELECTCOUPON = 1;
    /**
     * 0 means couponsObj is a coupon whose ID is under "id"; any other value means a card whose ID
     * is under "card".
     */
    private int couponType = 0;//优惠类型

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECTCOUPON:
                    if (data != null) {
                        String str = data.getStringExtra("data");
                        int type = data.getIntExtra("type", 0);
                        // Stored before the payload is checked, so a result with an empty "data"
                        // still changes the type but leaves couponsObj and the price as they were.
                        couponType = type;
                        if (!StringUtil.isEmpty(str)) {
                            try {
                                JSONObject item = new JSONObject(str);
                                // The picker's type decides how the item is applied: 2 clears any
                                // discount, 0 asks the server to price a coupon, and anything else
                                // is a card applied locally.
                                if (type == 2) {//不使用任何优惠券
                                    showCouponsCard(null);
                                } else if (type == 0) {//优惠券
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
                case 100://在线支付返回
                    // PayGoodsAct returned RESULT_OK, so the online payment is done and this page
                    // closes with RESULT_OK.
                    ToOrder(0, 0);
                    break;
            }
        }
    }

    /**
     * 请求使用优惠券
     */
    private void showCoupons(JSONObject obj) {
        couponsObj = obj;
        LoadUseCoupon();
    }

    /**
     * 显示优惠券抵扣信息
     */
    private void showCoponsData(JSONObject obj) {
        // Builds the label from ticket_type: 1 gives the rate, e.g. proportion 8.5 gives "8.5折"; 2
        // and 3 give "-money元"; 4 gives "免费"; any other type leaves the label empty.
        double proportion = obj.optDouble("proportion");//折扣
        double money = obj.optDouble("money");//抵用金
        String tipStr = "";
        switch (obj.optInt("ticket_type")) {
            case 1:
                tipStr = proportion + "折";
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

    /**
     * With a card, the card's own "count" becomes the payable amount; with null, the label is
     * cleared and the original price restored.
     */
    private void showCouponsCard(JSONObject obj) {
        couponsObj = obj;
        if (obj != null) {
            double count = obj.optDouble("count");
            String discount = obj.optString("discount");//折扣

            // A "discount" text containing "免费" is shown as is; otherwise it is shown as an amount
            // off, e.g. "5" becomes "-5元".
            if (discount.contains("免费")) {
                aq.id(R.id.tvCoupons).text(discount);//折扣
            } else {
                aq.id(R.id.tvCoupons).text("-" + discount + "元");//折扣
            }
            aq.id(R.id.tvPrice1).text(count + "");
            priceTmp = count;
        } else {
            aq.id(R.id.tvCoupons).text("");
            aq.id(R.id.tvPrice1).text(price);
            priceTmp = Double.parseDouble(price);
        }

    }

    /**
     * 支付
     */
    private void ToPay() {
        // A zero amount is charged to the account with the pay password, without going through
        // PayGoodsAct.
        if (priceTmp == 0) {
            showPayPwd();
        } else {
            Bundle data = new Bundle();
            data.putDouble("price", priceTmp);
            data.putString("orderId", orderNo);
            // Type 8 and request code 100 tell PayGoodsAct and onActivityResult that this payment
            // is for a service order.
            data.putInt("type", 8);
            if (couponsObj != null) {
                // The discount ID is read from a different key for coupons ("id") and cards
                // ("card").
                if (couponType == 0) {
                    data.putString("couponId", couponsObj.optString("id"));//优惠券ID
                } else {
                    data.putString("couponId", couponsObj.optString("card"));//优惠卡ID
                }
            }
            BaseStartActivity(PayGoodsAct.class, data, 100);
        }
    }

    /**
     * 弹出支付密码栏
     */
    private void showPayPwd() {
        // Without a pay password set, only a tip is shown and no payment is sent.
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置,", 3);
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
     * Shared by both requests; id 0 is the coupon-pricing call and id 1 is the password payment.
     * Each callback is posted to the UI thread before touching views.
     */
    private ResultListener listener = new ResultListener() {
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
                    // If coupon pricing fails, the discount is dropped so the shown price goes
                    // back to the original.
                    if (id == 0) {
                        showCouponsCard(null);
                    }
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
     * 使用优惠券
     */
    private void LoadUseCoupon() {
        String sessionId = UserData.getInstance().getSessionId();
        if (StringUtil.isEmpty(sessionId)) {
            showToast("");
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", sessionId);
            params.put("orderNo", orderNo);
            if (couponsObj != null) {
                params.put("serviceType", "2");//购买星制师服务类型
                params.put("couponId", "" + couponsObj.optString("id"));
            }
            // Request id 0; the server replies with the discounted price, which analysis applies.
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.centerUseCoupon, params, listener);
        }
    }

    /**
     * 加载支付
     */
    private void LoadPay(String payPwd) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderNo", orderNo);
        // Sent with the pay password, used only on the zero-amount path.
        params.put("payType", "2");
        if (couponsObj != null) {
            if (couponType == 0) {
                params.put("couponId", couponsObj.optString("id"));
            } else {
                params.put("couponId", couponsObj.optString("card"));
            }
        }
        params.put("payPwd", payPwd);

        // Request id 1; analysis closes the page when the reply's code is 1.
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.servicePayWay, params, listener);
    }

    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("msg");
        // Code 2 from either request is handed to isLogin instead of the per-request handling.
        if (code == 2) {
            isLogin(true, true);
        } else {
            switch (id) {
                case 0:
                    if (code == 0) {
                        // On success, "data" is the price after the coupon, e.g. 99 with a 20-off
                        // coupon might come back as 79.
                        priceTmp = obj.optDouble("data");//优惠后价格
                        aq.id(R.id.tvPrice1).text(priceTmp + "");
                        showCoponsData(couponsObj);
                    } else {
                        // A rejected coupon is cleared and the server's "msg" is shown.
                        showCouponsCard(null);
                        showToast(desc);
                    }
                    break;
                case 1:
                    // The payment reply carries its message under "desc", not "msg".
                    desc = obj.optString("desc");
                    showToast(desc);
                    if (code == 1) {
                        ToOrder(1, 2);
                    }
                    break;
            }
        }
    }

    private void ToOrder(int type, int state) {
        setResult(RESULT_OK);
        finish();
    }
}
