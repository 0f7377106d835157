/*
 * Resets the pay password using an SMS verification code. btnCode runs getCode, which validates
 * the stored mobile and sends request 0; btnEnter runs save, which validates the form and sends
 * request 1. Both requests share listener, which moves callbacks to the UI thread, toggles the
 * loading view and hands each response to analysis, which branches on the request id. A successful
 * code request starts a 60-second timer that disables btnCode and counts down on its label.
 */
package com.cn.ralronor.yzx.ui.five.five2.fgm;

import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ResetPayPwdFgm extends QTBaseFragment implements View.OnClickListener {

	@Override
	public int bindLayout() {
		return R.layout.f_reset_pay_pwd;
	}

	@Override
	public void initView(View view) {
		aq.id(R.id.btnCode).clicked(this);
		aq.id(R.id.btnEnter).clicked(this);
		JSONObject obj = UserData.getInstance().getUserObj();
		// With no stored user object the mobile field stays editable. Otherwise it is filled
		// read-only as "+<area code> <mobile>". getCode and save read the mobile from UserData,
		// not from this field.
		if (obj == null) {
			aq.id(R.id.etMobile).enabled(true);
		} else {
			aq.id(R.id.etMobile).enabled(false).text("+" + UserData.getInstance().getAreaCode() + " " + obj.optString("mobile"));
			DescriptionTool.getInstance().setDescriptionObj("", obj.optString("mAreaCode"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEnter:
			save();
			break;
		case R.id.btnCode:
			getCode();
			break;
		}
	}

	private void getCode() {
		// The number checked is the one in UserData, with DescriptionTool's code passed to
		// isMobile. The request sends the combined value from getCodeAndMobile.
		String mobile = UserData.getInstance().getMobile();
		if (StringUtil.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
			HttpTool.getInstance(act).HttpLoad(0, CloubApi.accountCode, params, listener);
		}
	}

	private void save() {
		String mobile = UserData.getInstance().getMobile();
		String code = this.getStr(R.id.etCode);
		String newPwd = this.getStr(R.id.etNewPwd);
		String newPwd1 = this.getStr(R.id.etNewPwd1);
		// Checks run in order and only the first failure is shown. For example, a 5-character
		// password that also differs from the confirmation shows only the length message.
		if (StringUtil.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else if (StringUtil.isEmpty(code)) {
			showToast("验证码不能为空");
		} else if (StringUtil.isEmpty(newPwd)) {
			showToast("新支付密码不能为空");
		} else if (newPwd.length() != 6) {
			showToast("支付密码必须6位");
		} else if (!newPwd.equals(newPwd1)) {
			showToast("两次密码不一致");
		} else {
			// The mobile is validated but not sent; the server receives only the session, the code
			// and the new password.
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("code", code);// 验证码
			params.put("newPwd", newPwd);// 新密码
			HttpTool.getInstance(act).HttpLoad(1, CloubApi.userSetPayPwd, params, listener);
		}
	}

	private void analysis(int id, final JSONObject obj) {
		DebugUtil.debug("hello :" + id + ", " + obj.toString());
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		// Code 2 is handled for both requests by isLogin(true, true), before the switch on the
		// request id.
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
			case 0:// 获取验证码
				if (code == 1) {
					showToast("获取验证码成功");
					Countdown();
				} else {
					showToast("获取验证码失败");
				}
				break;
			case 1:// 重置支付密码
				if (code == 1) {
					showToast("重置密码成功");
					// Records locally that a pay password exists, then closes the hosting
					// activity.
					UserData.getInstance().setPayPwd(true);
					act.finish();
				} else {
					showToast(desc);
				}
				break;
			}
		}
	}

	/**
	 * Seconds left in the countdown. TimeRunnable writes it on the timer thread and UIRun reads it
	 * on the UI thread.
	 */
	int time = 0;

	private void Countdown() {
		// 60秒
		time = 60;
		// Cancelling first stops a repeated code request from running two timers that would both
		// decrement time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// With zero delay and a 1000 ms period, tick k (counting from 0) shows 59 - k. The label
		// reads 0s at about 59 s, and the tick at 60 s runs UIRun(1).
		timer.schedule(new TimeRunnable(), 0, 1000);
	}

	private Timer timer;

	@Override
	public void onDestroy() {
		// Stops the ticks so that no more runOnUiThread calls are posted once the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	class UIRun implements Runnable {
		int type;

		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {

			// Type 0 refreshes the label and keeps the button disabled. Type 1 stops the timer and
			// restores the button's label and enabled state.
			switch (type) {
			case 0:
				aq.id(R.id.btnCode).text(time + "s后获取验证码");
				aq.id(R.id.btnCode).enabled(false);
				break;
			case 1:
				timer.cancel();
				aq.id(R.id.btnCode).text("获取验证码");
				aq.id(R.id.btnCode).enabled(true);
				break;
			}
		}
	}

	public class TimeRunnable extends TimerTask {
		@Override
		public void run() {
			if (time >= 1) {
				time--;
				act.runOnUiThread(new UIRun(0));
			} else {
				act.runOnUiThread(new UIRun(1));
			}
		}
	}

	ResultListener listener = new ResultListener() {

		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					analysis(id, obj);
				}
			});
		}

		@Override
		public void state(int id, boolean isStartOrEnd) {
			act.runOnUiThread(new Runnable() {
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
			act.runOnUiThread(new Runnable() {
				public void run() {
					showToast("服务器异常");
				}
			});
		}
	};
}
