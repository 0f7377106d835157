/*
 * Changes the account password in one of two modes toggled by tabs. One mode verifies the old
 * password and posts through qtHttpClient; the other verifies the phone with an SMS code and posts
 * through HttpTool. Request ids route the replies: 0 is the old-password update, 1 the code
 * request and 2 the phone-verified reset. dataConstructor receives qtHttpClient replies and
 * listener receives HttpTool replies, and code 1 closes the screen for either update. A successful
 * code request starts a 60-second Timer countdown on the code button, and showData seeds
 * DescriptionTool with the account's area code for the phone checks.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataCallback;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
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

public class EditPwdAct extends QTBaseActivity implements View.OnClickListener, IDataCallback {

    private TextView tvPwdVerify;
    private TextView tvPhoneVerify;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwd1;
    /**
     * Replaced on each countdown restart; cancelled when the countdown ends or the activity is
     * destroyed.
     */
    private Timer timer;


    @Override
    public int bindLayout() {
        return R.layout.a_edit_pwd;
    }

    @Override
    public void initView() {
        setTitle("修改密码", "", true);

        tvPwdVerify = (TextView) aq.id(R.id.tvPwdVerify).clicked(this).getView();
        tvPhoneVerify = (TextView) aq.id(R.id.tvPhoneVerify).clicked(this).getView();

        etOldPwd = (EditText) aq.id(R.id.etOldPwd).getView();
        etNewPwd = (EditText) aq.id(R.id.etNewPwd).getView();
        etNewPwd1 = (EditText) aq.id(R.id.etNewPwd1).getView();
        aq.id(R.id.btnSubmit).clicked(this);
        aq.id(R.id.btnSubmit1).clicked(this);
        aq.id(R.id.tvCode).clicked(this);
        showData();
    }

    /**
     * Shows the mobile read-only as "+", area code, a space and the number. It stores the area
     * code in DescriptionTool so HttpCode and HttpUpdatePwdPhone validate and prefix with this
     * account's code. With no user object, neither happens.
     */
    private void showData() {
        JSONObject user = UserData.getInstance().getUserObj();
        if (user != null) {
            aq.id(R.id.etMobile).enabled(false).text("+" + UserData.getInstance().getAreaCode() + " " + getStr(user.optString("mobile"), ""));
            DescriptionTool.getInstance().setDescriptionObj("", UserData.getInstance().getAreaCode());
        }
    }

    @Override
    public void onClick(View v) {
        // The two tabs swap which verification panel is visible and highlight the active one; each
        // submit button sends only its own panel's fields.
        switch (v.getId()) {
            case R.id.tvPwdVerify:
                aq.id(R.id.llPwdVerify).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.llPhoneVerify).getView().setVisibility(View.GONE);
                tvPwdVerify.setTextColor(getResources().getColor(R.color.colorB96914));
                tvPhoneVerify.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.tvPhoneVerify:
                aq.id(R.id.llPhoneVerify).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.llPwdVerify).getView().setVisibility(View.GONE);
                tvPhoneVerify.setTextColor(getResources().getColor(R.color.colorB96914));
                tvPwdVerify.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.btnSubmit:////////////////////////////////////密码验证修改
                HttpUpdatePwd();
                break;
            case R.id.tvCode:
                HttpCode();
                break;
            case R.id.btnSubmit1:////////////////////////////////////手机验证修改
                HttpUpdatePwdPhone();
                break;
        }
    }

    //获取验证码
    private void HttpCode() {
        // The code goes to the account's stored mobile, not to anything typed on screen; an empty
        // or badly formatted number stops before any request.
        String mobile = UserData.getInstance().getMobile();
        if (StringUtils.isEmpty(mobile)) {
            showToast("手机号码不能为空");
        } else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
            showToast("手机号码格式不正确");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            // Sent as id 1 through HttpTool, so the reply lands in listener's case 1, which starts
            // the countdown on success.
            HttpTool.getInstance(act).HttpLoad(1, CloubApi.accountCode, params, listener);
        }
    }

    //密码方式
    private void HttpUpdatePwd() {
        String oldPwd = getStr(R.id.etOldPwd);
        String newPwd = getStr(R.id.etNewPwd);
        String newPwd1 = getStr(R.id.etNewPwd1);

        // Checks stop at the first failure: empty old password, empty new password, mismatched
        // confirmation, then length. For example, "abc" typed twice passes the match check and
        // fails on length 3.
        if (StringUtils.isEmpty(oldPwd)) {
            showToast("原密码不能为空");
        } else if (StringUtils.isEmpty(newPwd)) {
            showToast("新密码不能为空");
        } else if (!newPwd.equals(newPwd1)) {
            showToast("两次密码不一致");
        } else {
            int len = newPwd.length();
            // Both bounds are inclusive: 6 and 16 characters pass, while 5 and 17 are rejected.
            if (len >= 6 && len <= 16) {
                Map<String, Object> params = new HashMap<>();
                params.put("sessionId", UserData.getInstance().getSessionId());
                params.put("oldPwd", oldPwd);
                params.put("newPwd", newPwd);
                // Id 0 on qtHttpClient, so dataConstructor's case 0 handles the reply, toasting
                // desc and closing on code 1.
                qtHttpClient.ajaxPost(0, CloubApi.userUpdatePwd, params, dataConstructor);
            } else {
                showToast("密码长度在6~16位之间");
            }
        }
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            // desc is toasted for every reply; for id 1 a second toast with the success or failure
            // text follows.
            showToast(desc);
            switch (ajaxId) {
                case 0:
                    if (code == 1) {
                        finish();
                    }
                    break;
                case 1:
                    if (code == 1) {
                        showToast("获取验证码成功");
                        Countdown();
                    } else {
                        showToast("获取验证码失败");
                    }
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }
    };

    /**
     * 手机验证
     */
    private void HttpUpdatePwdPhone() {
        String mobile = UserData.getInstance().getMobile();
        String code = getStr(R.id.etCode);
        String pwd = getStr(R.id.etNewPwd2);
        String pwd1 = getStr(R.id.etNewPwd3);
        // Unlike the password mode, length is checked before the confirmation match and the SMS
        // code last. A 5-character password therefore reports the length error even when the two
        // entries differ.
        if (StringUtils.isEmpty(mobile)) {
            showToast("手机号码不能为空");
        } else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
            showToast("手机号码格式不正确");
        } else if (StringUtils.isEmpty(pwd)) {
            showToast("密码不能为空");
        } else {
            int len = pwd.length();
            if (len >= 6 && len <= 16) {
                if (!pwd.equals(pwd1)) {
                    showToast("两次密码不一致");
                } else if (StringUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                } else {
                    showLoading();
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
                    params.put("password", pwd);
                    params.put("code", code);
                    // Id 2 routes the reply to listener's case 2, which toasts desc and closes on
                    // code 1.
                    HttpTool.getInstance(act).HttpLoad(2, CloubApi.accountFind, params, listener);
                }
            } else {
                showToast("密码长度在6~16位之间");
            }
        }
    }

    @Override
    public void cookieCb(String url, JSONObject data, AjaxStatus status) {
        // Hides the loading indicator and toasts on a null reply; a non-null accountFind reply
        // takes no further action here.
        hiddenLoading();
        if (data == null) {
            showToast("数据异常");
        } else {
            if (url.equals(CloubApi.accountFind)) {

            }
        }
    }

    /**
     * Seconds left in the countdown; set by Countdown on the main thread and decremented by
     * TimeRunnable on the timer's thread.
     */
    int time = 0;

    /**
     * Restarts from 60, cancelling any running timer first so two tasks never decrement time
     * together. The first tick fires at once: tick 1 shows 59s and tick 60 shows 0s. Tick 61 finds
     * time 0 and posts the reset, so the button stays disabled for about 60 seconds.
     */
    private void Countdown() {
        time = 60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 1000); //每隔1秒刷新一次
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread, so it only changes time and passes every view update
     * to runOnUiThread.
     */
    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            if (time >= 1) {
                time--;
                runOnUiThread(new UIRun(0));
            } else {
                runOnUiThread(new UIRun(1));
            }
        }
    }

    /**
     * Type 0 redraws the remaining seconds and keeps the button disabled; type 1 stops the timer
     * and re-enables the button.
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
                    aq.id(R.id.tvCode).text(time + "s后获取验证码");
                    aq.id(R.id.tvCode).enabled(false);
                    break;
                case 1:
                    // Cancelling ends the repeating task, so the reset is not posted again every
                    // second.
                    timer.cancel();
                    aq.id(R.id.tvCode).text("获取验证码");
                    aq.id(R.id.tvCode).enabled(true);
                    break;
            }
        }
    }

    /**
     * Each callback wraps its work in runOnUiThread before touching views or toasts, whatever
     * thread HttpTool calls it from.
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
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int code = obj.optInt("code");
                    String desc = obj.optString("desc");
                    switch (id) {
                        case 0:
                            showToast(desc);
                            if (code == 1) {
                                finish();
                            }
                            break;
                        // Mirrors dataConstructor's case 1, but without toasting desc first.
                        case 1:
                            if (code == 1) {
                                showToast("获取验证码成功");
                                Countdown();
                            } else {
                                showToast("获取验证码失败");
                            }
                            break;
                        case 2:
                            showToast(desc);
                            if (code == 1) {
                                finish();
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any transport failure gives the same network toast; the screen stays open
                    // and no countdown starts.
                    showToast("请求失败，请检查网络");
                }
            });
        }
    };
}
