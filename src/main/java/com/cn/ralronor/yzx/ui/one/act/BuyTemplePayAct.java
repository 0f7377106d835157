/*
 * Runs the confirm-order screen for a temple service. initParms parses the service (obj), the
 * person (dataObj) and an optional temple, and showData writes them into the views. The pay button
 * hands the service price and order id to PayGoodsAct. The back key opens the order list, and both
 * paths close this screen.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 订购寺庙支付
 */
public class BuyTemplePayAct extends QTBaseActivity implements View.OnClickListener {
    private LinearLayout llAlipay, llWeChat, llLuck;          //支付方式选项
    private ImageButton ibAlipay, ibWeChat, ibLuck;           //支付方式选中状态
    /**
     * Chosen payment row, 0, 1 or 2 as set by payType(int); -1 until a row is tapped.
     */
    private int payType = -1;
    private String orderId;
    /**
     * obj is the service, dataObj the person; both are set together or, when either string is
     * empty, both stay null.
     */
    private JSONObject obj, dataObj;
    JSONObject temple;

    @Override
    public int bindLayout() {
        return R.layout.a_buy_temple_pay;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            String dataStr = parms.getString("data");
            String objStr = parms.getString("obj");
            String templeStr = parms.getString("temple");
            orderId = parms.getString("orderId");
            // data and obj are needed; temple is optional (a service opened from an ad has none).
            // If either is empty, only a toast appears and obj and dataObj stay null.
            if (!StringUtils.isEmpty(dataStr) && !StringUtils.isEmpty(objStr)) {
                try {
                    obj = new JSONObject(objStr);
                    dataObj = new JSONObject(dataStr);
                    if (!StringUtil.isEmpty(templeStr)) {
                        temple = new JSONObject(templeStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("获取信息异常");
            }
        }
    }

    @Override
    public void initView() {
        setTitle("确认订单", "", false);
        aq.id(R.id.back_key_iv).visible();
        aq.id(R.id.back_key_iv).clicked(this);
        aq.id(R.id.btnPay).clicked(this);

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
     * All three marks are cleared before one is set, so at most one row looks selected.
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
        // getStr supplies the "" fallback when no order id was passed.
        aq.id(R.id.tvOrderNo).text(getStr(orderId, ""));
        if (obj != null) {
            aq.id(R.id.tvService).text(getStr(obj.optString("name"),""));
            // The price is shown through optDouble, so 99 reads "99.0".
            aq.id(R.id.tvPrice).text(""+obj.optDouble("price"));
            aq.id(R.id.tvPrice1).text(""+obj.optDouble("price"));
            // Temple name and address are shown only when a temple was passed and the service
            // parsed.
            if (temple!=null){
                aq.id(R.id.tvTempleName).text(getStr(temple.optString("name"),""));
                aq.id(R.id.tvTempleAddress).text(getStr(temple.optString("address"),""));
            }
        }
        if (dataObj != null) {
            aq.id(R.id.tvNameSex).text(getStr(dataObj.optString("name"), "") + ( dataObj.optInt("sex")==0?"(善男)":"(信女)"));
            aq.id(R.id.tvMobile).text(DescriptionTool.getInstance().getShow(getStr(dataObj.optString("mobile"), "")));

            String email = getStr(dataObj.optString("email"), "");
            aq.id(R.id.tvEmail).text(email);

            // Birth fields use the short keys bt, bd and bh here, not the longer keys read on the
            // service payment screen; bh is 1-based, so 1 reads Constant.hours[0].
            int bt = dataObj.optInt("bt");
            String s = bt == 0 ? "阳历" : "阴历";
            String date = getStr(dataObj.optString("bd"), "") + " " + Constant.hours[dataObj.optInt("bh") - 1];
            aq.id(R.id.tvBirthday).text(s + ": " + date);

        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                ToPay();
                break;
            case R.id.back_key_iv:
                ToOrder(1, 1);
                break;
        }
    }

    private void ToPay() {
        // Without a parsed service there is no price to pay, so only a toast is shown.
        if (obj == null) {
            showToast("获取信息异常");
            return;
        }
        Bundle data = new Bundle();
        data.putDouble("price", obj.optDouble("price"));
        data.putString("orderId", orderId);
        // Type 2 marks a temple order for PayGoodsAct, where the service screen passes 1; no
        // coupon is sent from here.
        data.putInt("type", 2);
        BaseStartActivity(PayGoodsAct.class, data);
        finish();
    }

    /**
     * Opens the order list with the given type and state and closes this screen.
     */
    private void ToOrder(int type, int state) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("state", state);
        BaseStartActivity(MyOrderAct.class, data);
        finish();
    }
}
