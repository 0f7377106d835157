/*
 * Shows the daily fortune screen: a "have" panel with star ratings and lucky items, or a "no"
 * panel prompting login or profile completion. Network calls go through qtHttpClient and all
 * report to the single dataConstructor, which routes them by ajax id: 0 for the fortune, 1 for
 * login and 2 for the user profile. If isLogin(false, false) is false at startup, initParms tries
 * a background login from stored credentials. A successful login or profile load moves the screen
 * forward by calling showState, showData or initView again. The state field remembers which prompt
 * is showing, so the shared login button knows where to go.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.DayUtils;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EveryDayFortuneAct extends QTBaseActivity implements
		View.OnClickListener {

	private RatingBar rbHealth, rbMoney, rbWork, rbLove;
	private CircleImageView ivHead;
	private SharedAccount account;
	
	/**
	 * Panel currently shown: 0 fortune, 1 login prompt, 2 profile-completion prompt. Only
	 * showState sets it, and onClick reads it for btnLogin.
	 */
	private int state ;

	@Override
	public int bindLayout() {
		return R.layout.a_everydayfortune;
	}

	@Override
	public void initParms(Bundle parms) {
		account = SharedAccount.getInstance(act);

		// The "no" panel is shown here only when LoadLogin could not even send a request because
		// stored credentials were empty. If a request was sent, its reply arrives later under ajax
		// id 1.
		if(!isLogin(false, false)){
			boolean isLogin = LoadLogin();
			
			if(!isLogin){
				
				aq.id(R.id.no).visible();
			}
		}
		
		String date = DayUtils.getDate();
		account.putDate(date);
		 
	}

	@Override
	public void initView() {
		setTitle("每日运程", "", true);

		aq.id(R.id.btnAsk).clicked(this);
		aq.id(R.id.btnYYService).clicked(this);
		aq.id(R.id.btnHealth).clicked(this);
		aq.id(R.id.btnMoney).clicked(this);
		aq.id(R.id.btnWork).clicked(this);
		aq.id(R.id.btnLove).clicked(this);
		aq.id(R.id.btnLogin).clicked(this);

		// 底部星星
		rbHealth = (RatingBar) aq.id(R.id.rbHealth).getView();
		rbMoney = (RatingBar) aq.id(R.id.rbMoney).getView();
		rbWork = (RatingBar) aq.id(R.id.rbWork).getView();
		rbLove = (RatingBar) aq.id(R.id.rbLove).getView();

		ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
		
		
		// 判断登录
		if (isLogin(false, false)) {
			showState(0);
			Load();

			showData();
		} else {
			showState(1);
		}

	}
	/**
	 * Both panels are hidden first, so states 0, 1 and 2 each leave exactly one visible; any other
	 * value leaves both hidden.
	 */
	private void showState(int state){
		this.state = state;
		aq.id(R.id.have).gone();
		aq.id(R.id.no).gone();
		
		switch(state){
		case 0:
			aq.id(R.id.have).visible();
			break;
		case 1://登录
			aq.id(R.id.no).visible();
			aq.id(R.id.btnLogin).text("立即登录");
			aq.id(R.id.tvTip).text("为了更准确的预测您的运程，请前往登录!");
			break;
		case 2://完善资料
			aq.id(R.id.no).visible();
			aq.id(R.id.btnLogin).text("前往完善信息");
			aq.id(R.id.tvTip).text("您的真实信息暂时未完善，暂时无法进行测算!");
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Returning from LoginAct or MyDataAct lands here, so re-running initView refreshes the
		// panel for the new login state.
		super.onRestart();
		initView();
	}

	@Override
	public void doBusiness(Context mContext) {

	}
	/**
	 * Uses the cached user object when there is one. Otherwise HttpUserData fetches it, and the
	 * ajax id 2 reply stores it and calls back here. birthType 1 is labelled lunar and anything
	 * else solar; an empty birthDate leaves the birthday text unchanged. The avatar URL is the
	 * image servlet base plus "head", with a fallback from HeadTool keyed by userId.
	 */
	private void showData(){
		
		JSONObject userObj = UserData.getInstance().getUserObj();
		if(userObj == null){
			HttpUserData();
		}else{
			//基本信息
			aq.id(R.id.tvName).text("姓名："+getStr(userObj.optString("name"), ""));
			//生日信息
			int birthType = userObj.optInt("birthType");
			String birthday = userObj.optString("birthDate");
			
			if(!StringUtils.isEmpty(birthday)){
				aq.id(R.id.tvBirthday).text("生日："+ (birthType == 1?"阴历":"阳历")+" "+birthday);
			}
			
			//头像
			int userId = userObj.optInt("userId");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+userObj.optString("head"), ivHead, HeadTool.getInstance().Head(userId));
			
		}
		
		
	}
	/**
	 * Login type 1 posts the stored mobile and password; type 2 posts the authorize type and ids.
	 * It returns false only when a required stored value is empty. It returns true when a request
	 * was sent, and also when the login type is neither 1 nor 2, where nothing is sent.
	 */
	private boolean LoadLogin() {
		if (account.getLoginType() == 1) {
			String mobile = account.getMobile();
			String pwd = account.getPassword();
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(pwd)) {
				return false;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", mobile);
			params.put("password", pwd);

			qtHttpClient.ajaxPost(1, CloubApi.accountLogin, params,
					dataConstructor);

		} else if (account.getLoginType() == 2) {
			int loginType = account.getType();
			String openId = account.getIds();
			if (StringUtils.isEmpty(openId))
				return false;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("authorize", loginType);
			params.put("ids", openId);
			qtHttpClient.ajaxPost(1, CloubApi.accountAuthorize, params,
					dataConstructor);
		}

		return true;
	}
	private void HttpUserData(){
		String sessionId = UserData.getInstance().getSessionId();
		// Without a session id no request is sent, so the name, birthday and avatar stay unfilled.
		if(!StringUtils.isEmpty(sessionId)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			
			qtHttpClient.ajaxPost(2,CloubApi.userGet, params, dataConstructor);
		}
	}
	/*
	 * 加载页面数据
	 */
	private void Load() {
		LoadEveryDay();

	}

	/*
	 * 加载每日运程
	 */
	private void LoadEveryDay() {
		// The reply comes back as ajax id 0. A code of 0 switches to the profile-completion prompt
		// instead of showing data.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());

		qtHttpClient.ajaxPost(0, CloubApi.userEveryDay, params, dataConstructor);
	}

	private void showData(JSONObject obj) {
		// 亮星星
		float jiankang = obj.optInt("jiankang");
		float caiyun = obj.optInt("caiyun");
		float shiye = obj.optInt("shiye");
		float ganqing = obj.optInt("ganqing");

		
		rbHealth.setRating(jiankang);
		rbMoney.setRating(caiyun);
		rbWork.setRating(shiye);
		rbLove.setRating(ganqing);

		// A score above 4 hides that area's lamp button, so a score of 5 hides it and a score of 4
		// keeps it.
		if(jiankang >4){
			aq.id(R.id.btnHealth).gone();
		}
		if(caiyun >4){
			aq.id(R.id.btnMoney).gone();
		}
		if(shiye >4){
			aq.id(R.id.btnWork).gone();
		}
		if(ganqing >4){
			aq.id(R.id.btnLove).gone();
		}

		// 每日一灯
		aq.id(R.id.tvDeng).text("每日一灯："+getStr(obj.optString("dengR"), ""));
		// 幸运数字
		aq.id(R.id.tvNum).text("行运数字："+getStr(obj.optString("shuzi"), ""));
		// 幸运颜色
		aq.id(R.id.tvColor).text("行运颜色："+getStr(obj.optString("yanse"), ""));
		// 幸运食物
		aq.id(R.id.tvEat).text("行运食物："+getStr(obj.optString("shiwu"), ""));
		// 幸运方位
		aq.id(R.id.tvDir).text("行运方位："+getStr(obj.optString("fangwei"), ""));
		// 幸运地点
		aq.id(R.id.tvAddress).text("行运地点："+getStr(obj.optString("didian"), ""));
		// 详细描述
		// 感情运
		aq.id(R.id.tvEmotion).text("感情："+getStr(obj.optString("ganqingR"), ""));
		// 事业运
		aq.id(R.id.tvWork).text("事业："+getStr(obj.optString("shiyeR"), ""));
		// 财运
		aq.id(R.id.tvMoney).text("财运："+getStr(obj.optString("caiyunR"), ""));
		// 健康运
		aq.id(R.id.tvHealth).text("健康："+getStr(obj.optString("jiankangR"), ""));
		
	}

	/**
	 * Handles all three requests. start and end show and hide the loading indicator around each
	 * one, and fail does nothing, so a failed request leaves the current panel unchanged.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			// The meaning of code depends on the request. For id 0, 0 means incomplete info and
			// any other code shows the data. For ids 1 and 2, 1 means success.
			switch (ajaxId) {
			case 0:
				if (code == 0) {
					showState(2);
				} else {
					JSONObject obj = data.optJSONObject("data");
					if (obj != null) {
						showData(obj);
					}
				}
				break;
			case 1:
				showToast(desc);
				if (code == 1) {

					JSONObject userObj = data.optJSONObject("data");

					UserData userData = UserData.getInstance();
					userData.setLogin(true);
					userData.setSessionId(userObj.optString("sessionId"));
					userData.setPayPwd(userObj.optBoolean("payPwd"));
					// An incomplete profile shows state 2. A complete one fetches the profile
					// under id 2 and sends the IM login.
					boolean complete = userObj.optBoolean("complete");
					if (!complete) {
						showState(2);
					}else{
						HttpUserData();
						
						IMTool.getInstance().sendLogin();
						
					}

				}
				break;
			case 2:
				if(code == 1 && data.optJSONObject("data") != null){
					JSONObject userObj = data.optJSONObject("data");
					
					UserData userData = UserData.getInstance();
					// With the profile cached, showData() takes its display branch instead of
					// fetching again.
					userData.setUserObj(userObj);
					
					showData();
					// Re-checks login, reloads the fortune and refreshes the panels.
					initView();
				}
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}
	};

	@Override
	public void onClick(View v) {
		// The lamp buttons pass an "id" to LightOnWishAct: money 1, health 2, work 3, love 4.
		// btnLogin opens LoginAct with type 1 in state 1 and MyDataAct in state 2, and does
		// nothing in state 0.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btnAsk:
			BaseStartActivity(TeacherTeamAct.class);
			break;
		case R.id.btnYYService:
			BaseStartActivity(NumerologyServiceAct.class);
			break;
		case R.id.btnHealth:
			data.putInt("id", 2);
			BaseStartActivity(LightOnWishAct.class, data);
			break;
		case R.id.btnMoney:
			data.putInt("id", 1);
			BaseStartActivity(LightOnWishAct.class, data);
			break;
		case R.id.btnWork:
			data.putInt("id", 3);
			BaseStartActivity(LightOnWishAct.class, data);
			break;
		case R.id.btnLove:
			data.putInt("id", 4);
			BaseStartActivity(LightOnWishAct.class, data);
			break;
		case R.id.btnLogin:
			switch(state){
			case 1://登录
				data.putInt("type", 1);
				BaseStartActivity(LoginAct.class, data);
				break;
			case 2://完善资料
				BaseStartActivity(MyDataAct.class);
				break;
			}
			break;
		}
	}
}
