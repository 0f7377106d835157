/*
 * Lets a logged-in user withdraw part of the balance passed in the extras to a bank card. It loads
 * the first bound card, requests an SMS code, then submits after the payment password is entered.
 * Requests go through HttpTool with integer ids (0 code, 1 submit, 3 card page); replies return
 * through listener, which moves to the UI thread and hands the JSON to analysis for dispatch.
 * State shared across these steps: bankCardId, balance, the countdown counter time with its Timer,
 * and isFirst, which decides whether an empty card list opens the card screen or just clears the
 * display.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyWithDrawalAct extends QTBaseActivity implements View.OnClickListener {
    /**
     * Ids used by dataConstructor's switch; they differ from the literal ids 0, 1 and 3 passed to
     * HttpLoad and matched in analysis.
     */
    private static final int HTTP_EXTRACTSAVE = 0;
    private static final int HTTP_BANKCARDPAGE = 1;

	/**
	 * Drives the 60-second resend countdown; replaced on each new code request and cancelled on
	 * destroy.
	 */
	private Timer timer;
	/**
	 * Upper limit for the amount; stays 0.0 when no extras arrive, and then every positive amount
	 * fails the "greater than balance" check.
	 */
	private double balance;
	/**
	 * -1 means no card is chosen; showPayPwd refuses to continue and BankCard only fills in a card
	 * while it is -1.
	 */
	private long bankCardId = -1;
	/**
	 * True only for the load started in initView; onRestart clears it, so an empty list then
	 * clears the card fields instead of reopening the card screen.
	 */
	private boolean isFirst =true;
	/**
	 * Request code passed to BaseStartActivity in ToBank and matched in onActivityResult.
	 */
	private final int BANK_CODE = 1;

	@Override
	public int bindLayout() {
		return R.layout.a_apply_withdrawal;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			balance = parms.getDouble("data");
		}
	}

	private EditText etPrice;
	View viewTop ;
	@Override
	public void initView() {
		setTitle("申请提现", "更换绑定", true);
		aq.id(R.id.btnApplyWithDrawal).clicked(this);
		etPrice = (EditText) aq.id(R.id.etPrice).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		aq.id(R.id.btnCode).clicked(this);
		// Read once here; getCode finishes the screen if it is empty.
		mobile = UserData.getInstance().getMobile();
		DescriptionTool.getInstance().setDescriptionObj("", UserData.getInstance().getAreaCode());
		setMyProfit(balance + "");
		isFirst = true;
		LoadBank();
	}

	@Override
	public void onRightClick(View view) {
		ToBank();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		isFirst =false;
		LoadBank();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCode:// 获取验证码
			getCode();
			break;
		case R.id.btnApplyWithDrawal:// 申请
			showPayPwd();
			break;

		default:
			break;
		}
	}

    /**
     * Dispatches on ajaxId like analysis does: a card page with code 1 goes to BankCard, and a
     * submit shows desc and closes with RESULT_OK on code 1; start and end toggle the loading
     * view.
     */
    IDataConstructor dataConstructor= new IDataConstructor() {
        @Override  
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case HTTP_BANKCARDPAGE:
				if (code==1) {
					BankCard(data);
				}
				break;
			case HTTP_EXTRACTSAVE:
				showToast(desc);
				if (code==1) {
					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				break;
			}
		}

		@Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			
		}

	};
	
	PayPwdPopupWindow payPwd;

	/**
	 * Checks run in order: card chosen, form valid (getParams toasts its own errors), payment
	 * password set; the popup appears only after all three pass.
	 */
	private void showPayPwd() {
		if (bankCardId == -1) {
			showToast("请先选择提现到的银行卡");
			return;
		}
		Map<String, String> params = getParams(bankCardId);
		if (params == null) {
			return;
		}
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置,",3);
			return;
		}
		payPwd = new PayPwdPopupWindow();
		payPwd.show(act, viewTop);
		// The params map built before the popup is kept and completed in save once the password is
		// typed.
		payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
			@Override
			public void onSelectListener(View v, int state) {
			}

			@Override
			public void onResult(String pwd) {// 支付密码
				save(params, pwd);
			}
		});
	}

	String mobile;

	/**
	 * Validates the amount the same way as getParams before asking for a code, e.g. with balance
	 * 250, "300" fails the balance check and "99.5" fails the minimum of 100.
	 */
	private void getCode() {
		if (StringUtil.isEmpty(mobile)) {
			showToast("获取账号手机号异常");
			finish();
		} else {
			String price = getStr(R.id.etPrice);
			if (TextUtils.isEmpty(price)) {
				showToast("提现的金额不能为空");
				return;
			}
			double price_c;
			try {
				price_c = Double.parseDouble(price);
			} catch (NumberFormatException e) {
				showToast("提现的金额格式不正确");
				return;
			}
			if (price_c > balance) {
				showToast("提现的金额不能比拥有的金额大");
				return;
			}
			if (price_c < 100) {
				showToast("提现金额要>=100才能提现");
				return;
			}
			// The mobile is combined with the area code set on DescriptionTool in initView; the
			// reply arrives in analysis as id 0.
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile",
					DescriptionTool.getInstance().getCodeAndMobile(mobile));
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.accountCode,params,listener);
        }
	}

	/**
	 * 判断提现条件的传入参数
	 * @param bankCardId
     * @return
     */
	private Map<String, String> getParams(long bankCardId) {
		// Returns null on any failed check; when the user is not logged in or has no session id it
		// returns without a toast.
		Map<String, String> params = null;
		String sessionId = UserData.getInstance().getSessionId();
		if (!UserData.getInstance().isLogin()||TextUtils.isEmpty(sessionId)) {
			return params;
		}
		String price = getStr(R.id.etPrice);
		if (TextUtils.isEmpty(price)) {
			showToast("提现的金额不能为空");
			return params;
		}
		double price_c;
		try {
			price_c = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			showToast("提现的金额格式不正确");
			return params;
		}
		if (price_c > balance) {
			showToast("提现的金额不能比拥有的金额大");
			return params;
		}
		if (price_c < 100) {
			showToast("提现金额要>=100才能提现");
			return params;
		}
		String code = getStr(R.id.etCode);// 手机验证码
		if (StringUtil.isEmpty(code)) {
			showToast("验证码不能为空");
			return params;
		}
		params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("bankCardId", "" + bankCardId);
		// The amount is sent as typed, not as the parsed double.
		params.put("money", price);
		params.put("code", code);
		return params;
	}

	/**
	 * 提现的最后一步
	 * @param params
	 * @param payPwd
     */
	private void save(Map<String, String> params, String payPwd) {
		if (StringUtil.isEmpty(payPwd)) {
			showToast("支付密码异常");
			return;
		}
		// Adds the password to the map from getParams; the reply comes back as id 1.
		params.put("payPwd", payPwd);
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.extractSave,params,listener);
    }

	/**
	 * Asks only for the first card (page 1, size 1), and BankCard shows only that entry, and only
	 * when no card is chosen yet.
	 */
	private void LoadBank() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("pageNumber", "1");
		params.put("pageSize", "1");
		HttpTool.getInstance(act).HttpLoad(3, CloubApi.bankCardPage,params,listener);
	}

	/**
	 * Code 2 from any request goes to isLogin before any per-request handling; otherwise id 0
	 * starts the countdown on success, id 1 closes the screen with RESULT_OK on success, and id 3
	 * passes the card page to BankCard.
	 */
	private void analysis(int id,JSONObject obj){
		DebugUtil.debug("hello :"+id+", "+obj.toString());
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		if (code==2) {
			isLogin(true,true);
		}else{
			switch (id) {
				case 0:
					if (code==1) {
						showToast("获取验证码成功");
						Countdown();
					}else{
						showToast(desc);
					}
					break;
				case 1:
					showToast(desc);
					if (code==1) {
						setResult(RESULT_OK);
						finish();
					}
					break;
				case 3:
					if (code==1) {
						BankCard(obj);
					}
					break;
			}
		}
	}

	/**
	 * Each callback posts to the UI thread, so loading views, toasts and analysis touch views on
	 * the main thread whichever thread HttpTool calls from.
	 */
	ResultListener listener = new ResultListener() {
		@Override
		public void state(final int id, final boolean isStartOrEnd) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isStartOrEnd) {
						showLoading();
					}else{
						hiddenLoading();
					}
				}
			});
		}

		@Override
		public void fail(int id, Call call, Exception e) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("服务器异常");
				}
			});
		}

		@Override
		public void success(final int id,Call call, Response response,final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					analysis(id,obj);
				}
			});
		}
	};

    
	/**
	 * Seconds left before the code button is enabled again; written by the timer thread and read
	 * by UIRun.
	 */
	int time = 0;

	private void Countdown() {
		time = 60;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Ticks every 1000 ms starting at once: the first tick shows 59, the tick that reaches 0
		// shows 0, and the next one resets the button, so it stays disabled for about 60 seconds.
		timer.schedule(new TimeRunnable(), 0, 1000);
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

	/**
	 * Type 0 shows the remaining seconds and disables the button; type 1 stops the timer and
	 * restores the label.
	 */
	class UIRun implements Runnable {// 主线程中进行UI更新操作
		int type;

		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {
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

	/**
	 * 绑定的银行卡
	 * 
	 * @param data
	 */

	private JSONObject bankObj;
	/**
	 * An empty or missing list opens the card screen on the first load and clears the fields
	 * afterwards; otherwise only entry 0 is used.
	 */
	protected void BankCard(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt == null) {
			if (isFirst) {
				ToBank();
			}else{
				showNullBank();
			}
			return;
		}
		JSONArray ja = dt.optJSONArray("list");
		if (ja == null || ja.length() <= 0) {
			if (isFirst) {
				ToBank();
			}else{
				showNullBank();
			}
			return;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject obj = ja.optJSONObject(i);
			// A card picked in onActivityResult sets bankCardId, so a later page load does not
			// overwrite that choice.
			if (i == 0 && obj != null && bankCardId == -1) {
				showBank(obj);
				break;
			}
		}
	}

	/**
	 * type 1 tells BankCardAct it was opened from here; its result returns under BANK_CODE.
	 */
	private void ToBank() {
		Bundle data = new Bundle();
		data.putInt("type", 1);// 标志从这个界面进入
		BaseStartActivity(BankCardAct.class, data, BANK_CODE);
	}

	private void showBank(JSONObject bankObj) {
		this.bankObj = bankObj;
		// optInt gives 0 when "id" is missing, which still counts as a chosen card.
		bankCardId = bankObj.optInt("id");
		aq.id(R.id.tvPersonalName).text(bankObj.optString("name"));
		aq.id(R.id.tvBankCardNum).text(bankObj.optString("number"));

		JSONObject bank = bankObj.optJSONObject("bank");
		String branch = bankObj.optString("branch");
		// Without a "bank" object the bank line keeps its earlier text.
		if (bank != null) {
			aq.id(R.id.tvBank).text(bank.optString("name") + "(" + branch + ")");
		}
	}

	/**
	 * Resets bankCardId to -1 so showPayPwd blocks submission until a card is chosen.
	 */
	private void showNullBank() {
		bankObj = null;
		bankCardId = -1;
		aq.id(R.id.tvPersonalName).text("");
		aq.id(R.id.tvBankCardNum).text("");
		aq.id(R.id.tvBank).text("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BANK_CODE:
				// Leaves the screen when nothing came back and no card is shown yet.
				if (data == null && bankObj == null) {
					showToast("请先到个人中心添加银行卡");
					finish();
					return;
				}
				int type = data.getIntExtra("type", 0);
				// type 0 in the returned intent closes this screen; any other value expects a card
				// JSON under "data".
				if (type == 0) {
					finish();
					return;
				}
				String str = data.getStringExtra("data");
				if (StringUtils.isEmpty(str) && bankObj == null) {
					showToast("选择的银行卡数据异常");
					finish();
				}
				try {
					bankObj = new JSONObject(str);
					showBank(bankObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	private void setMyProfit(String p) {
		// Shows the balance as Java prints the double, e.g. 250 becomes "250.0".
		etPrice.setHint("当前最多可提现¥:" + p);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps TimeRunnable from posting UI updates after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
