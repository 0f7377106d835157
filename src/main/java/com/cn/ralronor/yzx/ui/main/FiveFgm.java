package com.cn.ralronor.yzx.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.AboutUsAct;
import com.cn.ralronor.yzx.ui.five.act.AccountAct;
import com.cn.ralronor.yzx.ui.five.act.ApplyHostAct;
import com.cn.ralronor.yzx.ui.five.act.CollectionsAct;
import com.cn.ralronor.yzx.ui.five.act.FollowAct;
import com.cn.ralronor.yzx.ui.five.act.MyClassAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.act.WithdrawalRecordAct;
import com.cn.ralronor.yzx.ui.five.act.two.MyActivityAct;
import com.cn.ralronor.yzx.ui.five.five2.act.AskTotalAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.one.act.UseRulesAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心Fragment
 *
 */
public class FiveFgm extends QTBaseFragment implements View.OnClickListener {

    /**
     * Profile tab. Shows a login prompt or the cached user's head image, and keeps an unread-count
     * badge (tvNum) updated.
     */
    CircleImageView ivHead;

    @Override
    public int bindLayout() {
        return R.layout.f_five;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        setTitle("个人中心", "", false);
        aq.id(R.id.llMyData).clicked(this);
        aq.id(R.id.user_home_order).clicked(this);
        aq.id(R.id.user_home_follow).clicked(this);
        aq.id(R.id.user_home_collection).clicked(this);
        aq.id(R.id.user_home_txt_account).clicked(this);
        aq.id(R.id.user_home_problem).clicked(this);
        aq.id(R.id.user_home_curriculum).clicked(this);
        aq.id(R.id.user_home_about).clicked(this);
        aq.id(R.id.user_home_apply).clicked(this);
        aq.id(R.id.llWithDrawalRecord).clicked(this);
        aq.id(R.id.llService).clicked(this);
        aq.id(R.id.llMyActivity).clicked(this);
        aq.id(R.id.llUseRules).clicked(this);
        ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Runs on every return to this tab, so login or logout done in other screens shows up here.
     * With a session but no cached user, fetch the profile. With a cached user object, show it
     * whatever the login check says. Otherwise show the logged-out state.
     */
    @Override
    public void onResume() {
        super.onResume();

        JSONObject obj = UserData.getInstance().getUserObj();
        if (isLogin(false) && obj == null) {
            HttpUserData();
        } else if (obj != null) {
            showData(obj);
        } else {
            aq.id(R.id.tvName).text("立即登录");
            // Logged-out head: the bare image base URL with nothing appended, and f11 as the
            // placeholder.
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE, ivHead, R.drawable.f11);
        }
    }

    /**
     * Request id 0 (profile). With no session id nothing is sent and the view keeps its current
     * state.
     */
    private void HttpUserData() {
        String sessionId = UserData.getInstance().getSessionId();
        if (StringUtils.isEmpty(sessionId))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(0, CloubApi.userGet, params, dataConstructor);
    }
    /**
     * Request id 1 (unread count). Like the profile fetch, it is skipped when there is no session
     * id.
     */
    private void LoadReadNum() {
        String sessionId = UserData.getInstance().getSessionId();
        if (StringUtils.isEmpty(sessionId))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(1, CloubApi.askNotReadNum, params, dataConstructor);
    }

    /**
     * Called from onResume with the cached object and after a fresh profile fetch. Every call also
     * reloads the unread count, so the badge refreshes on each resume. A missing userId reads as 0
     * and still picks a placeholder head.
     */
    private void showData(JSONObject userObj) {
        aq.id(R.id.tvName).text("个人资料");
        int userId = userObj.optInt("userId");
        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"),
                ivHead, HeadTool.getInstance().Head(userId));
        LoadReadNum();
    }

    /**
     * Service, withdrawal record, my activity, about, apply and use-rules open without a login
     * check. My data falls back to LoginAct. The other entries open only when isLogin passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llService:
                BaseStartActivity(ServiceAct.class);
                break;
            case R.id.llMyData:
                if (isLogin(false)){
                    BaseStartActivity(MyDataAct.class);
                }else{
                    BaseStartActivity(LoginAct.class);
                }
                break;
            case R.id.user_home_order:
                if (isLogin(true))
                    BaseStartActivity(MyOrderAct.class);
                break;
            case R.id.user_home_follow:// 关注
                if (isLogin(true))
                    BaseStartActivity(FollowAct.class);
                break;
            case R.id.user_home_collection:// 收藏
                if (isLogin(true))
                    BaseStartActivity(CollectionsAct.class);
                break;
            case R.id.user_home_txt_account:
                if (isLogin(true))
                    BaseStartActivity(AccountAct.class);
                break;
            case R.id.llWithDrawalRecord:
                BaseStartActivity(WithdrawalRecordAct.class);
                break;
            case R.id.user_home_problem:// 问题
                if (isLogin(true, false))
                    BaseStartActivity(AskTotalAct.class);
                break;
            case R.id.user_home_curriculum:// 课程
                if (isLogin(true))
                    BaseStartActivity(MyClassAct.class);
                break;
            case R.id.llMyActivity:// 我的活动
                    BaseStartActivity(MyActivityAct.class);
                break;
            case R.id.user_home_about:// 关于
                BaseStartActivity(AboutUsAct.class);
                break;
            case R.id.user_home_apply:// 申请
                BaseStartActivity(ApplyHostAct.class);
                break;
            case R.id.llUseRules:// 使用规则
                BaseStartActivity(UseRulesAct.class);
                break;
            default:
                break;
        }
    }
    /**
     * Shared by both requests. The ajaxId values here must match the ids used in HttpUserData (0)
     * and LoadReadNum (1).
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            switch (ajaxId) {
                case 0:
                    // Only code 1 is handled; other codes and desc are ignored. The user object is
                    // cached before it is shown, so the next onResume takes the cached branch and
                    // sends no new request.
                    if (code == 1) {
                        JSONObject userObj = data.optJSONObject("data");
                        UserData.getInstance().setUserObj(userObj);
                        showData(userObj);
                    }
                    break;
                case 1:
                    if (code == 1) {
                        int num = data.optInt("data");
                        // A count of zero or less hides the badge instead of showing "0".
                        if (num > 0) {
                            aq.id(R.id.tvNum).visible().text(num + "");
                        }else{
                            aq.id(R.id.tvNum).gone();
                        }
                    }
                        break;
            }
        }

        @Override
        public void start(int ajaxId) {
            // Only the unread-count request shows the loading indicator; the profile fetch runs
            // silently. end must use the same test so every show has a matching hide.
            if(ajaxId != 0)
                showLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            if(ajaxId != 0)
                hiddenLoading();
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }
    };
}
