/*
 * Shows the logged-in user's balance and coin count, with links to bank cards, recharge,
 * withdrawal, records and usage help. initView wires the clicks and calls Load at once. Load posts
 * request 0 with the session id to CloubApi.userAmount, and showData writes the reply into tvY and
 * tvQ. Recharge and withdrawal are started with request code 100, and a RESULT_OK return for that
 * code reruns LoadGet so the amounts refresh. The withdrawal button reads its amount back from
 * tvY, so it relies on showData's text.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class AccountAct extends QTBaseActivity implements View.OnClickListener {


    @Override
    public int bindLayout() {
        return R.layout.a_account;
    }

    @Override
    public void initView() {
        setTitle("我的账户", R.drawable.f24, true);
        aq.id(R.id.ll_bank_card).clicked(this);
        aq.id(R.id.btnRechargeFate).clicked(this);
        aq.id(R.id.btnRechargeEasy).clicked(this);
        aq.id(R.id.btnWithDraw).clicked(this);
        aq.id(R.id.llWithDrawRecord).clicked(this);
        aq.id(R.id.llUse).clicked(this);

        Load();
    }

    @Override
    public void onRightClick(View view) {
        BaseStartActivity(PaymentDetailsAct.class);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on every click, but only the recharge and withdraw branches put
        // anything in it.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.ll_bank_card://银行卡
                BaseStartActivity(BankCardAct.class);
                break;
            case R.id.btnRechargeEasy://易币充值
                // RechargeAct gets type 1 here and type 0 for balance recharge below. Both use
                // request code 100, so a successful return reloads the amounts.
                data.putInt("type", 1);
                BaseStartActivity(RechargeAct.class, data, 100);
                break;
            case R.id.btnWithDraw://提现
                // The amount comes from the text showData last wrote into tvY, not from a stored
                // field. The value passed is therefore the balance as displayed after
                // StringUtil.m2 formatting.
                data.putDouble("data", Double.parseDouble(aq.id(R.id.tvY).getText().toString().trim()));
                BaseStartActivity(ApplyWithDrawalAct.class, data, 100);
                break;
            case R.id.btnRechargeFate://余额充值
                data.putInt("type", 0);
                BaseStartActivity(RechargeAct.class, data, 100);
                break;
            case R.id.llWithDrawRecord://提现记录
                BaseStartActivity(WithdrawalRecordAct.class);
                break;
            case R.id.llUse://账户使用说明
                BaseStartActivity(UseAct.class);
                break;
        }
    }

    private void Load() {
        LoadGet();
    }

    private void LoadGet() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(0, CloubApi.userAmount, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            switch (ajaxId) {
                case 0:
                    showData(data);
                    break;

            }
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }
    };

    /**
     * 显示信息
     */
    protected void showData(JSONObject data) {
        // Without a "data" object the labels keep their previous text. A missing "yiCoin" shows as
        // 0.
        JSONObject obj = data.optJSONObject("data");
        if (obj != null) {
            int yiCoin = obj.optInt("yiCoin");
            double balance = obj.optDouble("balance");
            // Concatenating with "" turns the formatted value into the String that text()
            // receives.
            aq.id(R.id.tvY).text("" + StringUtil.m2(balance));
            aq.id(R.id.tvQ).text("" + yiCoin);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns skip the reload, and so do results for any request code other than
        // 100.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://充值或提现返回，刷新账户
                    LoadGet();
                    break;
            }
        }
    }
}
