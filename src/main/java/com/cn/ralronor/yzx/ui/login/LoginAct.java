/*
 * Runs a login screen that signs in either with a mobile number and password or through
 * third-party authorization. Both paths end in POST requests that share one response handler,
 * keyed by request id. Password login sends id 0. The third-party path runs authorization,
 * resolves an open id into the openId field with its code in loginType, then sends id 1. On
 * success the handler marks the shared UserData session logged in, saves credentials to
 * SharedAccount, sends the socket login, registers the user with RCloudTool and finishes.
 * Registration, reset, binding and terms screens report back through onActivityResult, keyed by
 * request code.
 */
package com.cn.ralronor.yzx.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.two.BindLoginAct;
import com.cn.ralronor.yzx.ui.main.main2.EveryDayFortuneFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurNameFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginAct extends QTBaseActivity implements View.OnClickListener {
	/**
	 * Read from the launching bundle; when it is 1, a successful login checks the server's
	 * "complete" flag and may open MyDataAct.
	 */
	private int type = 0;
	/**
	 * Request codes passed to BaseStartActivity and matched again in onActivityResult.
	 */
	private final int REG = 100;
	private final int BIND = 101;
	private final int FORGET = 102;
	/**
	 * Shared callback for both POSTs: ajaxId 0 is the password login and 1 is the third-party
	 * authorize call; start and end show and hide the loading indicator around each request.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void success(int ajaxId, JSONObject obj, AjaxStatus status) {
			int code = obj.optInt("code");
			String desc = obj.optString("desc");
			switch (ajaxId) {
			case 0:
				// The server's desc is toasted on every password-login outcome; only code 1 goes
				// on to sign in.
				showToast(desc);
				if (code == 1) {
					JSONObject userObj = obj.optJSONObject("data");
					UserData userData = UserData.getInstance();
					userData.setLogin(true);
					userData.setSessionId(userObj.optString("sessionId"));
					userData.setPayPwd(userObj.optBoolean("payPwd"));
					// Credentials are stored only when the remember box is ticked; initView reads
					// them back to prefill the fields.
					if (cbRemenber.isChecked()) {
						SharedAccount.getInstance(act).save(getStr(R.id.etMobile), getStr(R.id.etPwd));
					}
					//发送登录socket
					IMTool.getInstance().sendLogin();
					if (type == 1) {
						boolean complete = userObj.optBoolean("complete");
						if (!complete) {
							Bundle b=new Bundle();
							b.putInt("type", 1);
							BaseStartActivity(MyDataAct.class,b);
						}
					}
					// The avatar URL is the image base URL followed by the relative "head" path
					// from the response.
					RCloudTool.getInstance().InitUser(act, userObj.optString("id"), userObj.optString("name"), CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"), userObj.optString("ryToken"));
					finish();
				}
				break;
			case 1:
				// Code 3 means the open id has no linked account; the bind screen receives the
				// same loginType and openId and answers under BIND.
				if (code == 3) {
					Bundle bundle = new Bundle();
					bundle.putInt("authorize", loginType);
					bundle.putString("ids", openId);
					BaseStartActivity(BindLoginAct.class, bundle, BIND);
					break;
				}
				if (code == 1) {
					JSONObject userObj = obj.optJSONObject("data");
					UserData userData = UserData.getInstance();
					userData.setLogin(true);
					userData.setSessionId(userObj.optString("sessionId"));
					userData.setPayPwd(userObj.optBoolean("payPwd"));
					// Deleting first makes the third-party pair replace any saved mobile and
					// password.
					SharedAccount.getInstance(act).delete();
					SharedAccount.getInstance(act).save(loginType, openId);
					//发送登录socket
					IMTool.getInstance().sendLogin();
					if (type == 1) {
						boolean complete = userObj.optBoolean("complete");
						if (complete) {
							finish();
						} else {
							BaseStartActivity(MyDataAct.class);
						}
					}
					RCloudTool.getInstance().InitUser(act, userObj.optString("id"), userObj.optString("name"), CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"), userObj.optString("ryToken"));
					// Clears the same static flags on other screens that initView clears.
					SurNameFgm.login = false;
					MainAct.loadAct = false;
					EveryDayFortuneFgm.login = false;
					finish();
				} else {
					showToast(desc);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject result, String desc) {

		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject responseInfo, AjaxStatus info) {
			
		}
	};
	private CheckBox cbRemenber;
	@Override
	public int bindLayout() {
		return R.layout.a_login;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// getInt yields 0 when the key is absent, so type keeps its default behaviour.
			type = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		setTitle("登录", "", true);
		// 注册
		aq.id(R.id.login_btn_register).clicked(this);
		// 忘记密码
		aq.id(R.id.login_forget_password).clicked(this);
		//微信登录
		aq.id(R.id.ivWX).clicked(this);
		//QQ登录
		aq.id(R.id.ivQQ).clicked(this);
		//新浪登录
		aq.id(R.id.ivSINA).clicked(this);
		//登录
		aq.id(R.id.btnLogin).clicked(this);
		//服务条款
		aq.id(R.id.llDescription).clicked(this);
		cbRemenber = (CheckBox) aq.id(R.id.cbRemenber).getView();
		String mobile = SharedAccount.getInstance(act).getMobile();
		String pwd = SharedAccount.getInstance(act).getPassword();
		if (!StringUtils.isEmpty(mobile)) {
			aq.id(R.id.etMobile).text(mobile);
		}
		if (!StringUtils.isEmpty(pwd)) {
			aq.id(R.id.etPwd).text(pwd);
		}
		// Resets static login flags held by other screens each time this screen is built.
		SurNameFgm.login = false;
		MainAct.loadAct = false;
		EveryDayFortuneFgm.login = false;
	}
	@Override
	public void onClick(View v) {
		// One bundle serves every case; only the cases that start a screen fill it.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btnLogin:
			HttpLogin();
			break;
		case R.id.login_btn_register:
			data.putString("Type", "Register");
			BaseStartActivity(RegisterAct.class, data, REG);
			break;
		case R.id.login_forget_password:
			data.putString("Type", "Forget");
			BaseStartActivity(RegisterAct.class, data, FORGET);
			break;
		case R.id.ivWX:
			// The second argument becomes loginType, which LoadAuth later sends as "authorize".
			loginPlatform(SHARE_MEDIA.WEIXIN, 0);
			break;
		case R.id.ivQQ:
			loginPlatform(SHARE_MEDIA.QQ, 2);
			break;
		case R.id.ivSINA:
			loginPlatform(SHARE_MEDIA.SINA, 1);
			break;
		case R.id.llDescription:
			BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
			break;
		default:
			break;
		}
	}
	private void HttpLogin() {
		String mobile = getStr(R.id.etMobile);
		String pwd = getStr(R.id.etPwd);
		if (StringUtils.isEmpty(mobile)) {
			showToast("手机号码不能为空");
		} else if (mobile.length() < 7 || mobile.length() > 11) {
			showToast("手机号码格式不正确");
		} else if (StringUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else {
			int len = pwd.length();
			// The checks are chained so each attempt shows at most one message; a 5-character
			// password is refused, 6 through 16 are sent.
			if (len< 6 || len > 16) {
				showToast("密码长度在6~16位之间");
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mobile);
				params.put("password", pwd);
				qtHttpClient.ajaxPost(0, CloubApi.accountLogin, params, dataConstructor);
			}
		}
	}
	/**
	 * For loginType 2 the open id is the union id returned by the QQ OAuth "me" endpoint for the
	 * given access token.
	 */
	private void getQQUnionid(String access_token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("unionid", "1");
		HttpTool.getInstance(act).HttpLoadGet(0, CloubApi.QQ_URL + "/oauth2.0/me", params, new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, final Response response) {
				// An unsuccessful response is closed and produces no toast.
				if (!response.isSuccessful()) {
					response.close();
				}
				if (response.isSuccessful()) {
					String body = null;
					try {
						body = response.body().string();
					} catch (IOException e) {
						e.printStackTrace();
					}
					final String result = body;
					// okhttp delivers this callback off the main thread, so toasts and LoadAuth
					// are posted to the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String s = result;
							if (StringUtil.isEmpty(s)) {
								DebugUtil.error("网络连接失败");
							} else {
								// Strips the callback wrapper so the remaining text can parse as a
								// JSON object, e.g. callback( {...} ); leaves {...} plus spaces.
								s = s.replace("callback(", "").replace(");", "");
								JSONObject obj = null;
								try {
									obj = new JSONObject(s);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String unionid = obj == null ? null : obj.optString("unionid");
								if (StringUtil.isEmpty(unionid)) {
									showToast("获取QQ用户唯一标识错误");
								} else {
									// Sets the pair LoadAuth reads before submitting.
									loginType = 2;
									openId = unionid;
									LoadAuth();
								}
							}
						}
					});
					
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				// Network failures are only logged; the user sees no message.
				DebugUtil.error("网络连接失败");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out, is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REG:
				if (data != null) {
					String mobile=data.getStringExtra("mobile");
					String password=data.getStringExtra("password");
					aq.id(R.id.etMobile).text(mobile);
					aq.id(R.id.etPwd).text(password);
					cbRemenber.setChecked(true);
					// Registration returns new credentials; the remember box is ticked so they are
					// saved, and login is submitted at once.
					HttpLogin();
				}
				break;
			case FORGET:
				if (data != null) {
					String mobile=data.getStringExtra("mobile");
					aq.id(R.id.etMobile).text(mobile);
				}
				break;
			case BIND:
				// After binding, the third-party pair is stored as a direct authorize success
				// would store it.
				SharedAccount.getInstance(act).delete();
				SharedAccount.getInstance(act).save(loginType, openId);
				if (type==1&&isLogin(false, false)) {
					BaseStartActivity(MyDataAct.class);
				}
				finish();
				break;
			case DescriptionAct.CODE:
				if (data != null) {
					String str = data.getStringExtra("data");
					if (!StringUtil.isEmpty(str)) {
						// The returned string is parsed into DescriptionTool, whose getCode result
						// is then shown in tvDescription.
						DescriptionTool.getInstance().getDescriptionStr(str);
						aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
					}
				}
				break;

			default:
				break;
			}
		}
	}
	//登录方式(0: 微信 1:新浪微博 2:QQ)
	private int loginType = -1;
	/**
	 * The parameter type is the loginType code and hides the field of the same name, which stays
	 * unchanged.
	 */
	private void loginPlatform(SHARE_MEDIA platform, int type) {
		loginType = type;
		initUM();
		// Authorization results arrive in umAuthListener.
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}
	private boolean isPlatform = true;
	private void doOauthVerify(SHARE_MEDIA platform) {
	    isPlatform=true;
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}
	//授权登录监听器
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			DebugUtil.error("hello123:"+data.keySet());
			// Code 2 needs a union id looked up with the access token; other codes read the open
			// id from profile info.
			if (loginType == 2) {
				getQQUnionid(data.get("access_token"));
			} else {
				getUserInfo(platform);
			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			showToast("授权错误");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast("授权取消");
		}

	};
	//第三方openid
	private String openId = "";
	/**
	 * 获取第三方授权用户信息
	 */
	private void getUserInfo(SHARE_MEDIA platform) {
		// Errors and cancels from the profile request are ignored without a message.
		mShareAPI.getPlatformInfo(act, platform, new UMAuthListener() {

			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> data) {
				if (data==null) {
					showToast("授权错误");
				} else {
					DebugUtil.error("hello:"+data.keySet());
					//0: 微信 1:新浪微博 2:QQ
					switch (loginType) {
					case 0:
						openId = data.get("openid");
						break;
					case 1:
						// Code 1 profile data holds a JSON string under "result", whose "id"
						// becomes the open id; a missing or unparseable string leaves openId
						// unchanged.
						String res = data.get("result");
						try {
							if (!StringUtils.isEmpty(res)) {
								JSONObject result = new JSONObject(res);
								openId = result.optString("id");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						openId = data.get("openid");
						break;
					default:
						break;
					}
					if (StringUtils.isEmpty(openId)) {
						showToast("获取授权信息失败");
					} else {
						LoadAuth();
					}
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
			}

		});
	}
	/**
	 * 提交第三方授权登录
	 */
	protected void LoadAuth() {
		// The stored code and open id are posted; the reply is handled in dataConstructor as
		// ajaxId 1.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authorize", loginType);
		params.put("ids", openId);
		qtHttpClient.ajaxPost(1, CloubApi.accountAuthorize, params, dataConstructor);
	}
}
