/*
 * Binds a third-party login, identified by authorize and ids from the start bundle, to a mobile
 * number verified by SMS code, then either logs the user in or hands off to the password step. The
 * code button calls HttpCode, which sends request id 0; a successful reply starts a 60-second
 * resend countdown. The Enter button calls Http, which sends request id 1 with the values stored
 * in the shared params map. In the reply, server code 1 logs the user in and returns the mobile,
 * and code 3 opens BindPwdAct with those same params. Request code 101 closes this screen once
 * BindPwdAct succeeds.
 */
package com.cn.ralronor.yzx.ui.login.two;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class BindLoginAct extends QTBaseActivity implements View.OnClickListener{
    private EditText etMobile,etCode;
    private Button btnEnter;
    /**
     * Stays 0 when no bundle is passed, and is sent as a decimal string in the binding request.
     */
    private int authorize = 0;//第三方登录 用户标识
    private String ids = "";//第三方登录用户唯一标识
    /**
     * Refreshed by changeBtn on every edit of either field, so it holds the raw field text without
     * any area code; it is the value put in the result intent.
     */
    private String mobile;
    /**
     * Kept as a field so success case 1 can read back exactly what Http sent when the server
     * answers code 3. Each submit overwrites the same four keys rather than building a new map.
     */
    private Map<String, String> params = new HashMap<>();
    @Override
    public int bindLayout() {
        return R.layout.a_bind_login;
    }

    @Override
    public void initParms(Bundle parms) {
        // With no bundle, authorize keeps 0 and ids keeps "".
        if (parms != null) {
            authorize = parms.getInt("authorize");
            ids = parms.getString("ids");
        }
    }

    @Override
    public void initView() {
        setTitle("登录/绑定", "",true);
        etMobile=(EditText)aq.id(R.id.etMobile).getView();
        etCode=(EditText)aq.id(R.id.etCode).getView();
        btnEnter=(Button) aq.id(R.id.btnEnter).getView();
        aq.id(R.id.btnCode).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        initDescription();
        // Runs after the view lookups, because the watchers call changeBtn, which reads both
        // fields.
        initEt();
    }
    private void initDescription(){
        // Shows the area code currently held by DescriptionTool. Tapping it opens the picker with
        // request code DescriptionAct.CODE, which is handled in onActivityResult.
        aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
        aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
    }

    private void initEt(){
        etMobile.addTextChangedListener(new TextWatcher() {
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
        etCode.addTextChangedListener(new TextWatcher() {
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
     * Both fields must be non-empty for Enter to be enabled with the white-text style. For
     * example, a filled mobile with an empty code leaves it disabled and grey.
     */
    private void changeBtn(){
        mobile=getStr(R.id.etMobile);
        String code=getStr(R.id.etCode);
        if(!StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(code)){
            aq.id(R.id.btnEnter).enabled(true).background(R.drawable.shape_rect_18).textColor(Color.parseColor("#FFFFFF"));
        }else{
            aq.id(R.id.btnEnter).enabled(false).background(R.drawable.shape_rect_19).textColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnEnter:
                Http();
                break;
            case R.id.btnCode:
                HttpCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the picker or the password
        // screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DescriptionAct.CODE:
                    if (data != null) {
                        String str = data.getStringExtra("data");
                        if (!StringUtil.isEmpty(str)) {
                            // The picked string is handed to DescriptionTool before getCode is
                            // read again, so the label shows the code as it stands after that
                            // call.
                            DescriptionTool.getInstance().getDescriptionStr(str);
                            aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                        }
                    }
                    break;
                // 101 is the request code used when BindPwdAct is started from success case 1. Its
                // OK result closes this screen too and passes the mobile on to the caller.
                case 101:
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }


    /**
     * Each callback posts its work with runOnUiThread because it touches views. The id passed to
     * HttpLoad (0 for the code request, 1 for binding) selects the branch in success.
     */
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
                    // Only a toast is shown. No retry is made, and the countdown is not started.
                    showToast("服务器异常");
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
                        // Reply to HttpCode. Only server code 1 starts the resend countdown; every
                        // other code just shows a failure toast.
                        case 0:
                            if (code == 1) {
                                showToast("获取验证码成功");
                                Countdown();
                            } else {
                                showToast("获取验证码失败");
                            }

                            break;
                        case 1:
                            // Server code 3 opens the password screen, forwarding the same
                            // authorize, ids, code and area-code-prefixed mobile that Http sent.
                            if (code == 3) {
                                if (params != null) {
                                    Bundle data = new Bundle();
                                    // Http stored authorize as a string, so it is parsed back to
                                    // an int for BindPwdAct.
                                    data.putInt("authorize", Integer.parseInt(params.get("authorize")));
                                    data.putString("ids", params.get("ids"));
                                    data.putString("mobile", params.get("mobile"));
                                    data.putString("code", params.get("code"));
                                    BaseStartActivity(BindPwdAct.class, data, 101);
                                }
                            } else {
                                // On code 1 the session id and payPwd flag are stored in the
                                // UserData singleton before IMTool.sendLogin is called. Then
                                // RESULT_OK carries the mobile back to the caller.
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
                                    // Any code other than 1 or 3 shows the server's desc text.
                                    showToast(desc);
                                }
                            }
                            break;
                    }
                }
            });
        }
    };

    private void HttpCode(){
        // This local variable shadows the field, so requesting a code does not change the mobile
        // that is returned in the result.
        String mobile=getStr(R.id.etMobile);
        if(StringUtils.isEmpty(mobile)){
            showToast("手机号码不能为空");
            return;
        }
        // The format check combines the area code from DescriptionTool.getCodeNoAdd with the
        // entered number.
        if(!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(),mobile)){
            showToast("手机号码格式不正确");
            return;
        }
        Map<String,String> params=new HashMap<>();
        // The server receives the number combined with the selected area code, not the raw field
        // text.
        params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.accountCode,params, listener);
    }
    private void Http(){
        String mobile=getStr(R.id.etMobile);
        String code=getStr(R.id.etCode);
        if(StringUtils.isEmpty(mobile)){
            showToast("手机号码不能为空");
            return;
        }
        if(!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(),mobile)){
            showToast("手机号码格式不正确");
            return;
        }
        if(StringUtils.isEmpty(code)){
            showToast("验证码不能为空");
            return;
        }
        // These values are written into the shared field so success case 1 can forward them
        // unchanged.
        params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
        params.put("code",code);
        params.put("authorize", authorize + "");
        params.put("ids", ids);
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.accountAuthorizeBinding,params, listener);
    }


    private Timer timer;
    /**
     * Written by the timer thread in TimeRunnable and read by UIRun on the UI thread.
     */
    int time = 0;//计时器

    /**
     * Any running timer is cancelled first, so a second successful code request restarts the count
     * instead of adding a second task. The first tick runs immediately, and then one runs every
     * 1000 ms.
     */
    private void Countdown() {
        if (timer != null) {
            timer.cancel();
        }
        time = 60;
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 1000);
    }

    /**
     * Type 0 shows the remaining seconds and disables the code button. Type 1 stops the timer and
     * restores the button so it can be pressed again.
     */
    class UIRun implements Runnable {
        int type;

        private UIRun(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 0:
                    aq.id(R.id.btnCode).background(R.drawable.layout_border).text("重新获取" + time);
                    aq.id(R.id.btnCode).enabled(false).textColor(Color.parseColor("#D7D7D7"));
                    break;
                case 1:
                    timer.cancel();
                    aq.id(R.id.btnCode).background(R.drawable.layout_border_1).text("重获验证码");
                    aq.id(R.id.btnCode).enabled(true).textColor(Color.parseColor("#ffffff"));
                    break;
            }

        }
    }

    /**
     * Counts the verification code resend delay down once per second.
     */
    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            // Starting from 60, the first tick shows 59 and the tick at about 59 s shows 0. The
            // next tick, at about 60 s, finds time at 0 and restores the button.
            if (time >= 1) {
                time--;
                runOnUiThread(new UIRun(0));
            } else {
                runOnUiThread(new UIRun(1));
            }
        }
    }
}
