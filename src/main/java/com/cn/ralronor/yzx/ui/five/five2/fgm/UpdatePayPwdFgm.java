/*
 * Changes the pay password when given the old one. btnEnter runs save, which validates the stored
 * mobile and the form, then sends a single userUpdatePayPwd request with id 0. listener moves
 * callbacks to the UI thread, shows or hides the loading view, and passes responses to analysis,
 * which closes the screen on success.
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdatePayPwdFgm extends QTBaseFragment implements View.OnClickListener {

	@Override
	public int bindLayout() {
		return R.layout.f_update_pay_pwd;
	}

	@Override
	public void initView(View view) {
		aq.id(R.id.btnEnter).clicked(this);
		JSONObject obj = UserData.getInstance().getUserObj();
		// With no stored user object the mobile field stays editable; otherwise it shows "+<area
		// code> <mobile>" read-only. initView also calls setDescriptionObj on the DescriptionTool
		// singleton that save later reads through getCodeNoAdd.
		if (obj == null) {
			aq.id(R.id.etMobile).enabled(true);
		} else {
			aq.id(R.id.etMobile).enabled(false).text("+" + UserData.getInstance().getAreaCode() + " " + getStr(obj.optString("mobile"), ""));
			DescriptionTool.getInstance().setDescriptionObj("", UserData.getInstance().getAreaCode());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEnter:
			save();
			break;
		}
	}

	private void save() {
		String mobile = UserData.getInstance().getMobile();
		String oldPwd = this.getStr(R.id.etOldPwd);
		String newPwd = this.getStr(R.id.etNewPwd);
		String newPwd1 = this.getStr(R.id.etNewPwd1);
		// Checks run in order and only the first failure is shown. The new password must be
		// exactly 6 characters and match the confirmation, while the old one only has to be
		// non-empty.
		if (StringUtil.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
			showToast("手机号码格式不正确");
		} else if (StringUtil.isEmpty(oldPwd)) {
			showToast("旧支付密码不能为空");
		} else if (StringUtil.isEmpty(newPwd)) {
			showToast("新支付密码不能为空");
		} else if (newPwd.length() != 6) {
			showToast("支付密码必须6位");
		} else if (!newPwd.equals(newPwd1)) {
			showToast("两次密码不一致");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The mobile is validated but not sent; the request carries the session plus the old
			// and new passwords.
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("oldPwd", oldPwd);// 旧密码
			params.put("newPwd", newPwd);// 新密码
			HttpTool.getInstance(act).HttpLoad(0, CloubApi.userUpdatePayPwd, params, listener);
		}
	}

	private void analysis(int id, final JSONObject obj) {
		DebugUtil.debug("hello :" + id + ", " + obj.toString());
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		// Code 2 skips the id switch and goes to isLogin(true, true).
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
			case 0:
				if (code == 1) {
					showToast("修改密码成功");
					// Records locally that a pay password is set, then closes the activity.
					UserData.getInstance().setPayPwd(true);
					act.finish();
				} else {
					// Any other code shows the server's desc text.
					showToast(desc);
				}
				break;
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
					// A transport failure only shows a toast; nothing clears the fields, so the
					// input stays for another try.
					showToast("服务器异常");
				}
			});
		}
	};
}
