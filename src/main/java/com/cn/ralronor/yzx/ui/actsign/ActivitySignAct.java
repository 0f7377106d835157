/*
 * Shows the result of an event check-in. initParms parses the "data" extra into resultObj.
 * initView binds the WebView and calls Load, which posts the session id and the parsed id to
 * gatheringScan as request 0. The listener moves each callback onto the UI thread. analysis sends
 * code 2 to login, code 1 to showData and any other code to a toast. showData fills the title,
 * HTML content and a state icon, label and tip.
 */
package com.cn.ralronor.yzx.ui.actsign;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignAct extends QTBaseActivity {
	
	WebView webView;
	/**
	 * This is the parsed launch payload; only its "id" field is sent to the server.
	 */
	JSONObject resultObj;
	
	@Override
	public int bindLayout() {
		return R.layout.a_activity_sign;
	}
	
	@Override
	public void initParms(Bundle parms) {
		if(parms != null){
			String result = parms.getString("data");
			// An empty "data" closes the page; Load closes it when no JSON was parsed.
			if(StringUtil.isEmpty(result)){
				finish();
			}else{
				// A parse failure is only logged, so resultObj stays null and Load then closes the
				// page.
				try {
					resultObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("活动签到", "", true);
		
		webView = aq.id(R.id.webView).getWebView();
		
		Load();
	}

	private void Load(){
		if(resultObj == null){
			finish();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", resultObj.optString("id"));
		
		// Request id 0 is the case that analysis switches on.
		HttpTool.getInstance(act).HttpLoad(0, CloubApi.gatheringScan, params, listener);
	}
	
	//解析数据
	private void analysis(int id, JSONObject obj){
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		
		// Code 2 is checked before the request id, so the login prompt applies to every request.
		if(code == 2){ //goto login
			isLogin(true, true);
		}else{
			switch (id) {
			case 0: //加载数据
				if(code == 1){
					JSONObject data = obj.optJSONObject("data");
					showData(data);
				}else{
					showToast(desc);
				}
				break;
			}
		}
	}

	private void showData(JSONObject obj){
		int state = obj.optInt("state"); //签到状态 0-签到成功， 1-签到未开始 ，2-签到时间已过 ，3-签到成功，奖池已无奖励 ，4-签到成功， 5-领取失败
		String title = obj.optString("title");
		String content = obj.optString("content");
		
		int currency = obj.optInt("currency"); // 0-缘分，其他-青龙币
		String gain = obj.optString("gain");
		if(StringUtil.isEmpty(gain)){
			gain = "0";
		}
		
		// With gain "5", currency 0 gives "5缘分" and currency 2 gives "5青龙币". A missing gain
		// becomes "0".
		String gainStr = gain + (currency == 0? "缘分" : "青龙币");
		
		aq.id(R.id.tvTitle).text(getStr(title, ""));
		WebViewUtil.loadHtml(webView, content);
		
		// A state outside 0–5 keeps drawable 0 and an empty label and tip.
		int stateDrawable = 0;
		String stateStr = "";
		String stateTip = "";
		switch (state) {
		case 0:
			stateDrawable = R.drawable.ss06;
			stateStr = "签到成功";
			stateTip = "恭喜您，获得" + gainStr + "奖励\n已存入您的账户，到个人中心-->我的账户查看";
			break;
		case 1:
			stateDrawable = R.drawable.ss05;
			stateStr = "尚未开始签到,无法签到";
			stateTip = "";
			break;
		case 2:
			stateDrawable = R.drawable.ss05;
			stateStr = "签到时间已过,无法签到";
			stateTip = "";
			break;
		case 3:
			stateDrawable = R.drawable.ss05;
			stateStr = "签到成功";
			stateTip = "不好意思，你来晚了\n奖池奖励已送完，下次活动再接再厉";
			break;
		case 4:
			stateDrawable = R.drawable.ss06;
			stateStr = "签到成功";
			stateTip = "恭喜您，获得" + gainStr + "奖励\n已存入您的账户，到个人中心-->我的账户查看";
			break;
		case 5:
			stateDrawable = R.drawable.ss05;
			stateStr = "领取失败";
			stateTip = "";
			break;
		}
		
		aq.id(R.id.ivState).background(stateDrawable);
		aq.id(R.id.tvState).text(stateStr);
		// The tip view is hidden only when no label was chosen, which is the unknown-state case.
		// States whose tip is empty still leave the view visible.
		if(StringUtil.isEmpty(stateStr)){
			aq.id(R.id.tvStateTip).gone();
		}else{
			aq.id(R.id.tvStateTip).visible();
		}
		aq.id(R.id.tvStateTip).text(stateTip);
	}
	
	ResultListener listener = new ResultListener() {
		@Override
		public void state(final int id, final boolean isStartOrEnd) {
			// Each callback posts to the UI thread because it touches views.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// true marks the start of the request and shows loading; false marks its end.
					if(isStartOrEnd){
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
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}
	};

}
