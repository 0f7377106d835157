/*
 * Drives a phone-number form that either registers an account or resets a password, chosen by the
 * "Type" string in the start bundle. Each button path validates the fields, then calls HttpTool
 * with a request id (0 for the code, 1 for register, 2 for reset) and the shared listener, which
 * switches on that id on the UI thread. A successful code request starts a Timer that decrements
 * the shared time field each second and posts UIRun to relabel the code button. A successful
 * register or reset returns the entered mobile and password to the caller and finishes. The code
 * picked in DescriptionAct is held by DescriptionTool and used both to validate the mobile and to
 * build the value sent.
 */
package com.cn.ralronor.yzx.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterAct extends QTBaseActivity implements View.OnClickListener {
	/**
	 * Defaults to "Register"; any other non-empty bundle value makes submit call the reset
	 * request, though only "Forget" gets its own title and button text.
	 */
	private String type = "Register";
	private EditText etPwd;

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("Type");
			// A missing or empty "Type" keeps the default, so a caller without extras gets the
			// register form.
			if (!StringUtil.isEmpty(str)) {
				type = str;
			}
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.a_register;
	}

	@Override
	public void initView() {
		if (type.equals("Register")) {
			setTitle("注册", "", true);

			aq.id(R.id.btnSubmit).text("立即注册");
		} else if (type.equals("Forget")) {
			setTitle("找回密码", "", true);

			aq.id(R.id.btnSubmit).text("重置密码");
		}
		aq.id(R.id.btnSubmit).clicked(this);
		aq.id(R.id.btnCode).clicked(this);
		aq.id(R.id.ivShow).clicked(this);

		// Kept because the show/hide toggle needs the EditText itself, not only its text.
		etPwd = (EditText) aq.id(R.id.etPwd).getView();
		
		initDescription();
	}

	private void initDescription() {
		aq.id(R.id.tvDescription).text(
				getStr(DescriptionTool.getInstance().getCode(), ""));
		aq.id(R.id.llDescription).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The request code must match the case in onActivityResult that reads the picked
				// value back.
				BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no non-empty "data" extra, leaves the held code and the
		// label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DescriptionAct.CODE:
				if (data != null) {
					String str = data.getStringExtra("data");
					if (!StringUtil.isEmpty(str)) {
						// The label is refreshed from getCode only after the singleton has taken
						// the picked string.
						DescriptionTool.getInstance().getDescriptionStr(str);
						aq.id(R.id.tvDescription).text(
								DescriptionTool.getInstance().getCode());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCode:
			HttpCode();
			break;
		case R.id.btnSubmit:
			// Any type other than "Register" goes to the reset request.
			if (type.equals("Register")) {
				HttpRegister();
			} else {
				HttpUpdatePwd();
			}
			break;
		case R.id.ivShow:
			// The returned flag picks which of the two icons is shown.
			boolean show = ViewUtils.changeEtShow(etPwd);
			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				if (show) {
					iv.setImageResource(R.drawable.img6);
				} else {
					iv.setImageResource(R.drawable.img3);
				}
			}
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: empty mobile,
	 * mobile invalid for the held code, empty password, length outside 6 to 16, empty verification
	 * code. For example a 5-character password with an empty code reports the length, not the
	 * code.
	 */
	private void HttpUpdatePwd() {
		String mobile = getStr(R.id.etMobile);
		String code = getStr(R.id.etCode);
		String pwd = getStr(R.id.etPwd);
		if (StringUtils.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(
				DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else if (StringUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else {
			int len = pwd.length();
			if (len >= 6 && len <= 16) {
				if (StringUtils.isEmpty(code)) {
					showToast("验证码不能为空");
				} else {
					showLoading();
					Map<String, String> params = new HashMap<>();
					params.put("mobile", DescriptionTool.getInstance()
							.getCodeAndMobile(mobile));
					params.put("password", pwd);
					params.put("code", code);
					// Request id 2 sends the response to the register/reset branch of the
					// listener.
					HttpTool.getInstance(act).HttpLoad(2,
							CloubApi.accountFind, params, listener);
				}
			} else {
				showToast("密码长度在6~16位之间");
			}
		}
	}

	/**
	 * Only the mobile is checked here, so a code can be requested before a password is typed.
	 */
	private void HttpCode() {
		String mobile = getStr(R.id.etMobile);
		if (StringUtils.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(
				DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("mobile", DescriptionTool.getInstance()
					.getCodeAndMobile(mobile));
			if (type.equals("Register")) {
				// Register requests add type "1"; reset requests send no type.
				params.put("type", "1");
			}
			// Id 0 makes the listener start the countdown when the response code is 1.
			HttpTool.getInstance(act).HttpLoad(0, CloubApi.accountCode, params,
					listener);
		}
	}

	/**
	 * Same validation order as HttpUpdatePwd; only the endpoint and request id 1 differ.
	 */
	private void HttpRegister() {
		String mobile = getStr(R.id.etMobile);
		String code = getStr(R.id.etCode);
		String pwd = getStr(R.id.etPwd);
		if (StringUtils.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(
				DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else if (StringUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else {
			int len = pwd.length();
			if (len >= 6 && len <= 16) {
				if (StringUtils.isEmpty(code)) {
					showToast("验证码不能为空");
				} else {
					showLoading();
					Map<String, String> params = new HashMap<>();
					params.put("mobile", DescriptionTool.getInstance()
							.getCodeAndMobile(mobile));
					params.put("password", pwd);
					params.put("code", code);
					HttpTool.getInstance(act).HttpLoad(1,
							CloubApi.accountRegister, params, listener);
				}
			} else {
				showToast("密码长度在6~16位之间");
			}
		}
	}

	// 获取验证码倒计时
	private void Countdown() {
		// Cancelling the previous timer keeps a repeated code request from running two tasks that
		// both decrement time.
		if (timer != null) {
			timer.cancel();
		}
		// With zero delay and a 1000 ms period, the first tick shows "59s" at once, the label
		// counts down to "0s", and the next tick re-enables the button, about 60 seconds after the
		// request.
		time = 60;
		timer = new Timer();
		timer.schedule(new TimeRunnable(), 0, 1000);
	}

	private Timer timer;
	/**
	 * Decremented by TimeRunnable on the timer thread and displayed by UIRun on the UI thread.
	 */
	int time = 0;

	ResultListener listener = new ResultListener() {

		@Override
		public void state(int id, final boolean isStartOrEnd) {
			// Each callback wraps its view work in runOnUiThread so views are only touched on the
			// UI thread.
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
					showToast("服务器异常");
				}
			});
		}

		@Override
		public void success(final int id, Call call, Response response,
				final JSONObject obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// optInt gives 0 when "code" is absent, which counts as failure in every
					// branch; desc is shown first whatever the id.
					int code = obj.optInt("code");
					String desc = obj.optString("desc");
					showToast(desc);
					switch (id) {
					case 0:
						if (code == 1) {
							showToast("获取验证码成功");
							Countdown();
						} else {
							showToast("获取验证码失败");
						}
						break;
					case 1:// 注册/忘记密码
					case 2:
						Intent intent = new Intent();
						intent.putExtra("mobile", getStr(R.id.etMobile));
						intent.putExtra("password", getStr(R.id.etPwd));
						// Only code 1 returns the intent with RESULT_OK and closes the screen;
						// otherwise the form stays open with only the desc toast.
						if (code == 1) {
							setResult(RESULT_OK, intent);
							finish();
						}
						break;
					}
				}
			});
		}
	};

	public class TimeRunnable extends TimerTask {
		@Override
		public void run() {
			// Once time is 0, the tick posts UIRun(1), which cancels the timer and restores the
			// button.
			if (time >= 1) {
				time--;
				runOnUiThread(new UIRun(0));
			} else {
				runOnUiThread(new UIRun(1));
			}
		}
	}

	class UIRun implements Runnable {
		/**
		 * Shadows the activity's type field; 0 shows a countdown tick, 1 ends the countdown.
		 */
		private int type;

		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case 0:
				aq.id(R.id.btnCode).text(time + "s");
				aq.id(R.id.btnCode).enabled(false)
						.textColor(Color.parseColor("#666666"));
				break;
			case 1:
				timer.cancel();
				aq.id(R.id.btnCode).text("重获验证码");
				aq.id(R.id.btnCode).enabled(true)
						.textColor(Color.parseColor("#313131"));
				break;
			}
		}
	}
}
