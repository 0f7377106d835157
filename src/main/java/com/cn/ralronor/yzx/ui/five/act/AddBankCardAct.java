/*
 * Form for adding a bank card (type 0) or editing one (type 1). initParms parses the edit payload
 * into obj, and showData fills the fields from it, taking the bank from its "bank" object. A
 * different bank can be picked in SelectBankAct and arrives under BankResult. LoadSave checks
 * holder, number, bank and branch, plus the agreement box for new cards only. It then posts
 * bankCardAdd or bankCardEdit under request id 0. bankObj and isChoice are shared by showData, the
 * bank picker and LoadSave.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：添加/编辑银行卡
 */
public class AddBankCardAct extends QTBaseActivity implements View.OnClickListener {
    /**
     * Request code used to start SelectBankAct and matched in onActivityResult.
     */
    public static final int BankResult = 1;
    private JSONObject bankObj;
    private CheckBox cbDeal;
    private String dataStr;
    private JSONObject obj;
    /**
     * 0 means add. initParms parses data only for 1, while initView and LoadSave treat any nonzero
     * value as edit.
     */
    private int type = 0;
    /**
     * Copied from the edited card in showData, and left at 0 for a new card.
     */
    private int isChoice = 0;

    @Override
    public int bindLayout() {
        return R.layout.a_add_bank_card;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            type = parms.getInt("type");
            if (type == 1) {
                dataStr = parms.getString("data");
                if (!StringUtils.isEmpty(dataStr)) {
                    try {
                        obj = new JSONObject(dataStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void initView() {
        cbDeal = (CheckBox) aq.id(R.id.cbDeal).getView();
        if (type == 0) {
            setTitle("新增银行卡", "", true);
        } else {
            setTitle("编辑银行卡", "", true);
            // The agreement row is hidden when editing, which matches LoadSave checking cbDeal
            // only when type is 0.
            aq.id(R.id.llBankXY).gone();
        }
        aq.id(R.id.llBank).clicked(this);
        aq.id(R.id.btnSave).clicked(this);
        aq.id(R.id.tvXy).clicked(this);

        showData();
    }

    private void showData() {
        if (obj != null) {
            // The bank comes from the card's nested "bank" object, so LoadSave can send its id
            // without a new pick.
            bankObj = obj.optJSONObject("bank");
            aq.id(R.id.etName).text(getStr(obj.optString("name"), ""));
            aq.id(R.id.etNumber).text(getStr(obj.optString("number"), ""));
            aq.id(R.id.tvBank).text(getStr(bankObj.optString("name"), ""));
            aq.id(R.id.etBranch).text(getStr(obj.optString("branch"), ""));

            isChoice = obj.optInt("isChoice");
        }
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnSave://保存
                LoadSave();
                break;
            case R.id.llBank://选择银行
                intent = new Intent(act, SelectBankAct.class);
                startActivityForResult(intent, BankResult);
                break;
            case R.id.tvXy://银联用户服务协议
                BaseStartActivity(BankCardDealAct.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String result;
            switch (requestCode) {
                case BankResult://返回银行
                    result = data.getStringExtra("data");
                    // An empty result keeps the previous bankObj and only shows a toast.
                    if (StringUtils.isEmpty(result)) {
                        showToast("信息异常");
                    } else {
                        try {
                            bankObj = new JSONObject(result);
                            aq.id(R.id.tvBank).text(getStr(bankObj.optString("name"), ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    private void LoadSave() {
        String name = getStr(R.id.etName);
        // number and branch are assigned inside the conditions, so each holds a value only once
        // the checks before it have passed.
        String number, branch;
        if (StringUtils.isEmpty(name)) {
            showToast("请先输入持卡人");

        } else if (StringUtils.isEmpty(number = getStr(R.id.etNumber))) {//卡号
            showToast("请先输入卡号");

        } else if (bankObj == null) {
            showToast("请先选择银行");

        } else if (StringUtils.isEmpty(branch = getStr(R.id.etBranch))) {//支行
            showToast("请先输入支行");

        } else if (type == 0 && !cbDeal.isChecked()) {
            showToast("请先同意银联用户服务协议");

        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("name", name);//持卡人
            params.put("number", number);//银行卡号
            // The bank id comes from whichever bankObj is current, either the edit payload's bank
            // or the last one picked.
            params.put("bankId", bankObj.optInt("id"));//银行id
            params.put("branch", branch);//支行
            params.put("isChoice", isChoice);

            if (type == 0) {
                qtHttpClient.ajaxPost(0, CloubApi.bankCardAdd, params, dataConstructor);
            } else if (obj == null) {
                showToast("信息异常");
            } else {
                // The card's own id identifies the record to update, separate from bankId.
                params.put("bankCardId", obj.optInt("id"));
                qtHttpClient.ajaxPost(0, CloubApi.bankCardEdit, params, dataConstructor);
            }
        }
    }

    /**
     * Add and edit both use ajax id 0, so the single case below handles both results and closes
     * the screen on code 1.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    showToast(desc);
                    if (code == 1) {
                        finish();
                    }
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

        }
    };
}
