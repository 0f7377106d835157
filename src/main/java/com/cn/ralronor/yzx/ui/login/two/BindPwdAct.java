/*
 * Final step of the third-party binding: it takes authorize, ids, mobile and SMS code from
 * BindLoginAct and asks the user for a password. LoadBindNo checks the password and sends all five
 * values to bdRegister as request id 0. On server code 1 the listener stores the session in
 * UserData, calls IMTool.sendLogin, and finishes with RESULT_OK carrying the mobile, which
 * BindLoginAct handles under request code 101.
 */
package com.cn.ralronor.yzx.ui.login.two;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class BindPwdAct extends QTBaseActivity implements View.OnClickListener{
    private EditText etPwd;


    private int authorize;//第三方登录 用户标识
    private String ids;//第三方登录用户唯一标识
    private String mobile;
    /**
     * The SMS code already entered on the previous screen; it cannot be edited here.
     */
    private String code;



    @Override
    public int bindLayout() {
        return R.layout.a_bind_pwd;
    }

    @Override
    public void initParms(Bundle parms) {
        // Expects the bundle that BindLoginAct builds; all four values come only from it.
        super.initParms(parms);
        authorize = parms.getInt("authorize");
        ids = parms.getString("ids");
        mobile = parms.getString("mobile");
        code = parms.getString("code");
    }

    @Override
    public void initView() {
        setTitle("", "",true);
        etPwd = aq.id(R.id.etPwd).getEditText();
        aq.id(R.id.btnEnter).clicked(this);
        initEt();
    }

    private void initEt() {
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeBtn();
            }
        });
    }

    /**
     * Enter is enabled with the white-text style as soon as the password is non-empty; length is
     * checked only on submit.
     */
    private void changeBtn() {
        String pwd = getStr(R.id.etPwd);
        if (!StringUtil.isEmpty(pwd)) {
            aq.id(R.id.btnEnter).enabled(true).background(R.drawable.shape_rect_18).textColor(Color.parseColor("#FFFFFF"));
        } else {
            aq.id(R.id.btnEnter).enabled(false).background(R.drawable.shape_rect_19).textColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnEnter:
                LoadBindNo();
                break;
        }
    }

    //绑定登录
    private void LoadBindNo() {
        String pwd = getStr(R.id.etPwd);
        if (StringUtils.isEmpty(pwd)) {
            showToast("密码不能为空");
            return;
        }
        int len = pwd.length();
        // Bounds are inclusive: 5 characters are rejected, while 6 and 16 are accepted.
        if (len < 6 || len > 16) {
            showToast("密码长度在6~16位之间");
            return;
        }
        // The code comes from the bundle, so this fails only when the previous screen forwarded an
        // empty code.
        if (StringUtils.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("authorize", authorize + "");
        params.put("ids", ids);
        params.put("mobile", mobile);
        params.put("password", pwd);
        params.put("code", code);

        // Request id 0 routes the reply to case 0 in success.
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.bdRegister, params, listener);
    }


    ResultListener listener = new ResultListener() {
        @Override
        public void state(int id, final boolean isStartOrEnd) {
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
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loading is hidden here as well, since LoadBindNo showed it before the
                    // request.
                    hiddenLoading();
                    showToast("网络异常，请稍后重试");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int code = obj.optInt("code");
                    String desc = obj.optString("desc");
                    switch (id) {
                        case 0:
                            // The server's desc is shown for every reply, success or failure.
                            showToast(desc);
                            if (code == 1) {
                                JSONObject userObj = obj.optJSONObject("data");
                                //普通用户
                                UserData userData = UserData.getInstance();
                                userData.setLogin(true);
                                userData.setSessionId(userObj.optString("sessionId"));
                                userData.setPayPwd(userObj.optBoolean("payPwd"));
                                IMTool.getInstance().sendLogin();
                                Intent intent = new Intent();
                                intent.putExtra("mobile", mobile);
                                if (code == 1) {
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                // Non-1 codes only clear the R.id.etCode view; the screen stays
                                // open for another try.
                                aq.id(R.id.etCode).text("");
                            }
                            break;

                    }
                }
            });
        }
    };
}
