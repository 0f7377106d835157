/*
 * Refund request for one order item: the id comes from the extras, the reason from etReason, and
 * the submit button posts both with the session to ogRefundGoods. The shared dataConstructor shows
 * loading around the request, toasts the server's desc and, on code 1, returns RESULT_OK and
 * closes.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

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
 * 申请退款: asks a refund for one goods of an order (extra "id", the order-goods id) with a reason;
 * on success the caller gets RESULT_OK and reloads.
 */
public class ApplyRefundAct extends QTBaseActivity {

    private int id;

    @Override
    public int bindLayout() {
        return R.layout.a_apply_refund;
    }

    @Override
    public void initParms(Bundle parms) {
        // Missing extras leave id 0, and that 0 is still sent as orderGoodsId.
        id = parms == null ? 0 : parms.getInt("id");
    }

    @Override
    public void initView() {
        setTitle("申请退款", "", true);
        aq.id(R.id.btnSubmit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = getStr(R.id.etReason);
                // An empty reason stops here with a toast, so no request goes out.
                if (StringUtil.isEmpty(reason)) {
                    showToast("请填写退款原因");
                    return;
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("sessionId", UserData.getInstance().getSessionId());
                params.put("orderGoodsId", id);
                // The key requestReson is sent exactly as written; changing its spelling changes
                // the request.
                params.put("requestReson", reason);
                qtHttpClient.ajaxPost(0, CloubApi.ogRefundGoods, params, dataConstructor);
            }
        });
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
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // desc is toasted for every reply; only code 1 ends the screen, so after a rejection
            // the reason stays for editing.
            showToast(data.optString("desc"));
            if (data.optInt("code") == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // This callback only hands over to isLogin(true, true) and does nothing else with the
            // reply.
            isLogin(true, true);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }
    };
}
