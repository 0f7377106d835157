/*
 * Lets the user enter a coupon code and, depending on server replies, moves on to
 * YYObjectSelectListAct. On entry it asks whether the user's last order is still open, and if so
 * it jumps straight to the selection screen with that order. The enter button checks the typed
 * code locally and then queries the server with it. Both requests share one ResultListener whose
 * callbacks switch to the UI thread and pass the request id (0 coupon, 1 open order) and the reply
 * into analysis.
 */
package com.cn.ralronor.yzx.ui.one.v4;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.YYObjectSelectListAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.dialog.TipNoDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class EditCouponsAct extends QTBaseActivity implements View.OnClickListener {
    /**
     * Code as last read from the input; it is trimmed before being sent and is passed on to the
     * next screen.
     */
    private String card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tintManager != null) {
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }
    @Override
    public int bindLayout() {
        return R.layout.a_edit_coupons;
    }

    @Override
    public void initView() {
        setTitle("", "", true);
        aq.id(R.id.btnEnter).clicked(this);
        // Checked on entry, so an open order redirects before the user types a code.
        LoadNoFinished();
        EditText etCard = (EditText) aq.id(R.id.etCard).getView();
        etCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the previous check or server message.
                aq.id(R.id.tvTip).text("");
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEnter:
                LoadCard();
                break;
            default:
                break;
        }
    }
    /**
     * 调转 YYObjectSelectListAct
     */
    private void selectMaster(JSONObject obj) {
        Bundle data = new Bundle();
        data.putInt("type", 2);
        data.putString("card", card);
        if (obj != null) {
            // The order is passed as JSON text under ask only when one exists; the coupon path
            // passes none.
            data.putString("ask", obj.toString());
        }
        BaseStartActivity(YYObjectSelectListAct.class, data);
        // This screen is closed after starting the next one, so back does not return to it.
        finish();
    }
    /**
     * 提示弹窗
     */
    private void showTip(String tip, String btnText, TipNoDialog.ViewClick viewClick) {
        TipNoDialog tipNoDialog = new TipNoDialog();
        tipNoDialog.setData(tip, btnText);
        tipNoDialog.show(act, viewClick);
    }
    /**
     * 查询优惠券
     */
    private void LoadCard() {
        card = aq.id(R.id.etCard).getText().toString();
        // Checks run in order: empty, then shorter than 15 characters; only a code that passes
        // both is sent.
        if (StringUtil.isEmpty(card)) {
            aq.id(R.id.tvTip).text("您输入的优惠券码不能为空");
        }else if (card.length() < 15) {
            aq.id(R.id.tvTip).text("优惠券码不存在，请确认后输入哦");
        }else {
            card = card.trim();
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("card", card);
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.superAskSuperAsk, params, listener);
        }
    }
    /**
     * 查询上一个订单是否未结束
     */
    private void LoadNoFinished() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.superAskIsNoFinished, params, listener);
    }
    ResultListener listener = new ResultListener() {
        @Override
        public void state(int id, boolean isStartOrEnd) {
            // Each callback posts its work to the UI thread before touching views, whichever
            // thread HttpTool calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // true marks the start of a request, false its end.
                    if (isStartOrEnd) {
                        showLoading();
                    }else {
                        hiddenLoading();
                    }
                }
            });
        }
        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                }
            });
        }
        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };
    private void analysis(int id,JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("desc");
        // Code 2 is handled the same way for both requests, by calling isLogin before any
        // id-specific handling.
        if (code == 2) {
            isLogin(true, true);
        }else {
            switch (id) {
                case 0:
                    // Coupon reply: code 1 shows the server's msg in the tip and stays on this
                    // screen; any other code opens the selection screen with no order.
                    if (code == 1) {
                        aq.id(R.id.tvTip).text(obj.optString("msg"));
                    }else {
                        selectMaster(null);
                        aq.id(R.id.tvTip).text("");
                    }
                    break;
                case 1:
                    // Open-order reply: only code 0 is acted on; its data object is forwarded, a
                    // missing data object shows an error tip instead, and other codes leave the
                    // screen as it is.
                    if (code == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            selectMaster(data);
                        }else {
                            aq.id(R.id.tvTip).text("查询到您最近一个超级问事订单未结束，不过信息异常");
                        }
                    }
                    break;
            }
        }
    }
}
