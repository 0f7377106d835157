/*
 * Binds a phone number to a third-party login, either to an existing account (mobile and code) or
 * to a new one (mobile, code and password), chosen by two tabs. HttpCode requests an SMS code with
 * id 0 and starts a 60-second countdown when the server answers code 1; LoadBindHave and
 * LoadBindNo post with id 1 to bdLogin or bdRegister. All replies go through listener, which posts
 * its work with runOnUiThread; a successful bind stores the session in UserData, signs in to IM
 * and RCloud, returns the mobile through setResult and finishes. The mobile field is shared: only
 * HttpCode sets it, and both bind calls send that stored value.
 */
package com.cn.ralronor.yzx.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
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

public class BindMobileAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Read from the launch bundle and sent as a string with both bind requests; stays 0 without a
     * bundle.
     */
    private int authorize = 0;//第3方登录方式
    private String ids = "";

    private TextView tvBindHave,tvBindNo;
    /**
     * Only one countdown timer exists at a time; Countdown cancels any running one first.
     */
    private Timer timer;

    @Override
    public int bindLayout() {
        return R.layout.a_bind_mobile;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null){
            authorize = parms.getInt("authorize");
            ids = parms.getString("ids");
        }
    }

    @Override
    public void initView() {
        setTitle("绑定手机号码", "", true);
        tvBindHave = (TextView) aq.id(R.id.tvBindHave).clicked(this).getView();
        tvBindNo = (TextView) aq.id(R.id.tvBindNo).clicked(this).getView();
        aq.id(R.id.btnBindHave).clicked(this);
        aq.id(R.id.btnBindNO).clicked(this);
        aq.id(R.id.tvCodeHave).clicked(this);
        aq.id(R.id.tvCodeNo).clicked(this);

        initDescription();
    }

    private void initDescription() {
        // Both panels show the same country code. Either one opens the picker, and
        // onActivityResult updates both labels.
        aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
        aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
        aq.id(R.id.tvDescription1).text(getStr(DescriptionTool.getInstance().getCode(), ""));
        aq.id(R.id.llDescription1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with a non-empty "data" string changes the country code, and both
        // panels' labels are refreshed from DescriptionTool.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DescriptionAct.CODE:
                    if (data != null){
                        String str = data.getStringExtra("data");
                        if(!StringUtil.isEmpty(str)){
                            DescriptionTool.getInstance().getDescriptionStr(str);
                            aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                            aq.id(R.id.tvDescription1).text(DescriptionTool.getInstance().getCode());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBindHave:
                // Each tab shows its own panel, hides the other and swaps the highlight colour.
                aq.id(R.id.bind_have).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.bind_no).getView().setVisibility(View.GONE);
                tvBindHave.setTextColor(getResources().getColor(R.color.colorB96914));
                tvBindNo.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.tvBindNo:
                aq.id(R.id.bind_no).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.bind_have).getView().setVisibility(View.GONE);
                tvBindNo.setTextColor(getResources().getColor(R.color.colorB96914));
                tvBindHave.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.tvCodeHave:
                HttpCode(true);
                break;
            case R.id.btnBindHave:
                LoadBindHave();
                break;

            case R.id.tvCodeNo:
                HttpCode(false);
                break;
            case R.id.btnBindNO:
                LoadBindNo();
                break;
        }
    }

    /**
     * Set only in HttpCode from the field of the panel whose code button was tapped; the bind
     * calls validate and send this value, not the current text of the mobile fields.
     */
    String mobile;
    private void HttpCode(boolean flag) {
        if(flag)
            mobile = getStr(R.id.etMobileHave);
        else
            mobile = getStr(R.id.etMobileNo);
        // The number is checked against the country code without its plus sign before any request
        // is made.
        if (StringUtils.isEmpty(mobile))
            showToast("手机号码不能为空");
        else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile))
            showToast("手机号码格式不正确");
        else {
            Map<String, String> params = new HashMap<>();
            // The server receives the number joined with the selected country code.
            params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.accountCode, params, listener);
        }
    }

    private void LoadBindHave() {
        String code = getStr(R.id.etCodeHave);
        if (StringUtils.isEmpty(mobile))
            showToast("手机号码不能为空");
        else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile))
            showToast("手机号码格式不正确");
        else if (StringUtils.isEmpty(code))
            showToast("验证码不能为空");
        else {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("authorize", authorize+"");
            params.put("ids", ids);
            params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            params.put("code", code);
            HttpTool.getInstance(act).HttpLoad(1, CloubApi.bdLogin, params, listener);
        }
    }

    private void LoadBindNo() {
        String code = getStr(R.id.etCodeNo);
        String pwd = getStr(R.id.etPwdNo);
        if (StringUtils.isEmpty(mobile))
            showToast("手机号码不能为空");
        else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile))
            showToast("手机号码格式不正确");
        else if (StringUtils.isEmpty(code))
            showToast("验证码不能为空");
        else if (StringUtils.isEmpty(pwd))
            showToast("密码不能为空");
        else if (pwd.length() < 6 || pwd.length() > 16)
            showToast("密码长度在6~16位之间");
        else if (StringUtils.isEmpty(code))
            showToast("验证码不能为空");
        else {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("authorize", authorize+"");
            params.put("ids", ids);
            params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            params.put("password", pwd);
            params.put("code", code);
            // Both bind routes use id 1, so they share one success branch in listener.
            HttpTool.getInstance(act).HttpLoad(1, CloubApi.bdRegister, params, listener);
        }
    }

    ResultListener listener = new ResultListener() {
        @Override
        public void state(int id, final boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd)
                        showLoading();
                    else
                        hiddenLoading();
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 1 means success; the server's desc text is shown in every case.
                    int code = obj.optInt("code");
                    String desc = obj.optString("desc");
                    switch (id) {
                        case 0:
                            if (code == 1){
                                showToast(desc);
                                // The countdown starts only after the server accepts the code
                                // request.
                                Countdown();
                            }else
                                showToast(desc);
                            break;
                        case 1:
                        case 2:
                            showToast(desc);
                            if(code == 1){
                                JSONObject userObj = obj.optJSONObject("data");
                                UserData userData = UserData.getInstance();
                                userData.setLogin(true);
                                userData.setSessionId(userObj.optString("sessionId"));
                                userData.setPayPwd(userObj.optBoolean("payPwd"));
                                IMTool.getInstance().sendLogin();
                                // The head image path from the reply is prefixed with the image
                                // server URL.
                                RCloudTool.getInstance().InitUser(act, userObj.optString("id"), userObj.optString("name"), CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"),userObj.optString("ryToken"));
                            }else {
                                // A failed bind stops the countdown, re-enables both code buttons
                                // and empties both code fields while the screen stays open.
                                clearTimer();
                                aq.id(R.id.etCodeHave).text("");
                                aq.id(R.id.etCodeNo).text("");
                            }
                            Intent intent = new Intent();
                            intent.putExtra("mobile", mobile);
                            // Only a successful bind returns the stored mobile to the caller and
                            // closes the screen.
                            if (code == 1) {
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("网络异常，请稍后重试");
                }
            });
        }

    };

    /**
     * Seconds left; decremented on the Timer thread and read by UIRun on the UI thread.
     */
    int time = 0;

    private void Countdown() {
        // Trace: ticks run at once and then every second, so the first shows 59s, the sixtieth
        // shows 0s, and the next calls clearTimer, about 60 seconds after the start.
        time =  60;
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from posting UI updates after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread, so it only changes time and posts a UIRun for every view change.
     */
    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            if(time>=1){
                time--;
                runOnUiThread(new UIRun(0));
            }else
                runOnUiThread(new UIRun(1));
        }
    }

    /**
     * Restores both code buttons to their enabled start text; called from the UI thread by UIRun
     * and the failure branch.
     */
    private void clearTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        aq.id(R.id.tvCodeHave).text("获取验证码");
        aq.id(R.id.tvCodeHave).enabled(true);

        aq.id(R.id.tvCodeNo).text("获取验证码");
        aq.id(R.id.tvCodeNo).enabled(true);
    }

    /**
     * Type 0 shows the remaining seconds on both buttons and disables them; type 1 ends the
     * countdown.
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
                    aq.id(R.id.tvCodeHave).text(time + "s后获取验证码");
                    aq.id(R.id.tvCodeHave).enabled(false);
                    aq.id(R.id.tvCodeNo).text(time + "s后获取验证码");
                    aq.id(R.id.tvCodeNo).enabled(false);
                    break;
                case 1:
                    clearTimer();
                    break;
            }
        }
    }
}
