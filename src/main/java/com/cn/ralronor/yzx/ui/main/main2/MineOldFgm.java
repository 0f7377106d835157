package com.cn.ralronor.yzx.ui.main.main2;

import android.view.View;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.tool.rong.listener.RCloudUnReadMessageCountListener;
import com.cn.ralronor.yzx.ui.five.act.AboutUsAct;
import com.cn.ralronor.yzx.ui.five.act.AccountAct;
import com.cn.ralronor.yzx.ui.five.act.CollectionsAct;
import com.cn.ralronor.yzx.ui.five.act.FollowAct;
import com.cn.ralronor.yzx.ui.five.act.MyClassAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.act.MyQrCodeAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.act.two.MyActivityAct;
import com.cn.ralronor.yzx.ui.five.five2.act.AskTotalAct;
import com.cn.ralronor.yzx.ui.five.five2.act.HelpAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.one.act.EveryDaySignAct;
import com.cn.ralronor.yzx.ui.one.act.NewsAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineOldFgm extends QTBaseFragment implements View.OnClickListener {
	CircleImageView ivHead;

	@Override
	public int bindLayout() {
		return R.layout.f_mine;
	}

	@Override
	public void initView(final View view) {
		setTitle("个人中心", R.drawable.personalcenter_icon_datasetting, false);
		aq.id(R.id.llMyData).clicked(this);
		aq.id(R.id.btnEveryDaySign).clicked(this);
		aq.id(R.id.llAccount).clicked(this);
		aq.id(R.id.llOrder).clicked(this);
		aq.id(R.id.llProblem).clicked(this);
		aq.id(R.id.llServiceRecord).clicked(this);
		aq.id(R.id.llClass).clicked(this);
		aq.id(R.id.llActivity).clicked(this);
		aq.id(R.id.llCollect).clicked(this);
		aq.id(R.id.llAttention).clicked(this);
		aq.id(R.id.llQrCode).clicked(this);
		aq.id(R.id.llNews).clicked(this);
		aq.id(R.id.llService).clicked(this);
		aq.id(R.id.llAboutUs).clicked(this);
		aq.id(R.id.llHelp).clicked(this);
		ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
		initNum();
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		if (isLogin(false)) {
			BaseStartActivity(MyDataAct.class);
		} else {
			BaseStartActivity(LoginAct.class);
		}
	}

	// ----------------------------消息提醒
	private TextView tvNum;

	private void initNum() {
		tvNum = (TextView) aq.id(R.id.tvNum).getView();
		RCloudTool.getInstance().UnReadMessageCount(
				new RCloudUnReadMessageCountListener() {
					@Override
					public void unRead(int count) {
						DebugUtil.error("MineFgm count:" + count);
						if (count == 0) {
							tvNum.setVisibility(View.GONE);
						} else {
							tvNum.setVisibility(View.VISIBLE);
							tvNum.setText(String.valueOf(count));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llService:
			BaseStartActivity(ServiceAct.class);
			break;
		case R.id.llCollect:
			if (isLogin(true)) {
				BaseStartActivity(CollectionsAct.class);
			}
			break;
		case R.id.llMyData:
			if (isLogin(false)) {
				BaseStartActivity(MyDataAct.class);
			} else {
				BaseStartActivity(LoginAct.class);
			}
			break;
		case R.id.btnEveryDaySign:
			if (isLogin(true)) {
				BaseStartActivity(EveryDaySignAct.class);
			}
			break;
		case R.id.llQrCode:
			if (isLogin(true)) {
				BaseStartActivity(MyQrCodeAct.class);
			}
			break;
		case R.id.llNews:
			if (isLogin(true)) {
				BaseStartActivity(NewsAct.class);
			}
			break;
		case R.id.llAboutUs:
			BaseStartActivity(AboutUsAct.class);
			break;
		case R.id.llHelp:
			BaseStartActivity(HelpAct.class);
			break;
		case R.id.llAccount:
			if (isLogin(true)) {
				BaseStartActivity(AccountAct.class);
			}
			break;
		case R.id.llOrder:
			if (isLogin(true)) {
				BaseStartActivity(MyOrderAct.class);
			}
			break;
		case R.id.llProblem:
			if (isLogin(true, false)) {
				BaseStartActivity(AskTotalAct.class);
			}
			break;
		case R.id.llServiceRecord:
			if (isLogin(true, false)) {
				BaseStartActivity(ServiceRecordAct.class);
			}
			break;
		case R.id.llClass:
			if (isLogin(true)) {
				BaseStartActivity(MyClassAct.class);
			}
			break;
		case R.id.llActivity:
			if (isLogin(true)) {
				BaseStartActivity(MyActivityAct.class);
			}
			break;
		case R.id.llAttention:
			if (isLogin(true)) {
				BaseStartActivity(FollowAct.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void isVisibleToUser() {
		Show();
		LoadRead();
	}

	@Override
	public void onResume() {
		super.onResume();
		Show();
	}

	private void Show() {
		JSONObject obj = UserData.getInstance().getUserObj();
		if (isLogin(false) && obj == null) {
			HttpUserData();
		} else if (obj != null) {
			showData(obj);
		} else {
			aq.id(R.id.tvName).text("立即登录");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE, ivHead,
					R.drawable.f11);
		}
	}

	private void HttpUserData() {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtils.isEmpty(sessionId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			qtHttpClient.ajaxPost(GET, CloubApi.userGet, params,
					dataConstructor);
		}

	}

	private void LoadReadNum() {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtils.isEmpty(sessionId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			qtHttpClient.ajaxPost(READ_NUM, CloubApi.askNotReadNum, params,
					dataConstructor);
		}
	}

	private void LoadRead() {
		String sessionId = UserData.getInstance().getSessionId();
		if (!StringUtils.isEmpty(sessionId)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			qtHttpClient.ajaxPost(NOTICE_NUM, CloubApi.noticeNotRead, params,
					dataConstructor);
		}
	}

	// ///////////////////////////////加载数据
	private void showData(JSONObject userObj) {
		String name = userObj.optString("name");
		if (StringUtils.isEmpty(name)) {
			name = userObj.optString("nick");
			if (StringUtils.isEmpty(name)) {
				name = "个人资料";
			}
		}
		aq.id(R.id.tvName).text(name);
		int id = userObj.optInt("userId");
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
				+ userObj.optString("head"), ivHead, HeadTool.getInstance()
				.Head(id));
		LoadReadNum();
	}

	/** 用来刷新小铃铛附近的信息。 */
	public void refreshNum(int num) {
		if (num > 0) {
			aq.id(R.id.tvNoticeNum).text(num + "").visible();
		} else {
			aq.id(R.id.tvNoticeNum).gone();
		}
	}

	private final int GET = 0;
	private final int READ_NUM = 1;
	private final int NOTICE_NUM = 2;

	// ///////////////////////////////////数据回调
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void start(int ajaxId) {
		}

		@Override
		public void end(int ajaxId) {
			if (ajaxId != GET) {
				hiddenLoading();
			}
		}

		// 失败回调
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			switch (ajaxId) {
			case GET:
				if (code == 1) {
					JSONObject userObj = data.optJSONObject("data");
					UserData.getInstance().setUserObj(userObj);
					showData(userObj);
				}
				break;
			case READ_NUM:
				if (code == 1) {
					int num = data.optInt("data");
					if (num > 0) {
						aq.id(R.id.tvNum).visible().text("" + num);
					} else {
						aq.id(R.id.tvNum).gone();
					}
				}
			default:
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};

}
