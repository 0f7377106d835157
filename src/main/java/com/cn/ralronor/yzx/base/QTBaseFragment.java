/*
 * Repeats QTBaseActivity's helpers for fragments. Toasts, text reads, title-bar setup and the
 * login checks run against the fragment's own fields. Loading, the login prompt, navigation to
 * login and tips are forwarded by casting act to QTBaseActivity, so act must be one or those calls
 * throw ClassCastException. The title bar's back button calls act.finish(). Both login checks
 * clear the same user state as the activity's check and show the prompt only when asked.
 */
package com.cn.ralronor.yzx.base;

import android.view.View;

import com.cn.qt.common.BaseFragment;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

public abstract class QTBaseFragment extends BaseFragment {

    /**
     * 显示土司
     *
     * @param title
     */
    protected void showToast(String title) {
        ToastTool.showShortMsg(this.act, title);
    }

    /**
     * 获取EditText及TextView的值
     */
    protected String getStr(int id) {
        // Trims surrounding whitespace from the view's text.
        return aq.id(id).getText().toString().trim();
    }

    /**
     * 字符串防止为null
     *
     * @param content
     * @param re      为null时替换为re
     * @return
     */
    protected String getStr(String content, String re) {
        return !StringUtils.isEmpty(content) ? content : re;
    }

    /**
     * 获取string.xml中的文字
     *
     * @param strId
     * @return
     */
    protected String getStringId(int strId) {
        return act.getResources().getString(strId);
    }

    /**
     * 显示数据加载等待框
     */
    public void showLoading() {
        ((QTBaseActivity) act).showLoading();
    }

    /**
     * 隐藏数据加载等待框
     */
    public void hiddenLoading() {
        ((QTBaseActivity) act).hiddenLoading();
    }

    /**
     * 显示对话框
     */
    public void showLogin() {
        ((QTBaseActivity) act).showLogin();
    }

    /**
     * 动态标题
     *
     * @param title   标题
     * @param right   右标题
     * @param hasExit 是否显示返回键
     */
    protected void setTitle(String title, String right, boolean hasExit) {
        aq.id(R.id.title).text(title);
        if (hasExit) {
            aq.id(R.id.back_key_iv).visible();
            aq.id(R.id.back_key_iv).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    act.finish();
                }
            });
        }
        // Hiding the right text first keeps an earlier label from lingering when right is empty.
        aq.id(R.id.title_sub).gone();
        if (!StringUtil.isEmpty(right)) {
            aq.id(R.id.title_sub).visible().text(right);
            aq.id(R.id.title_sub).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick(v);
                }
            });
        }

    }

    /**
     * 动态标题
     *
     * @param title   标题
     * @param rightId 右标题
     * @param hasExit 是否显示返回键
     */
    protected void setTitle(String title, int rightId, boolean hasExit) {
        aq.id(R.id.title).text(title);
        if (hasExit) {
            aq.id(R.id.back_key_iv).visible();
            aq.id(R.id.back_key_iv).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    act.finish();
                }
            });
        }
        aq.id(R.id.title_sub).gone();
        // A nonzero rightId shows the iv_right icon and routes taps to onRightClick. Zero leaves
        // iv_right as it was.
        if (rightId != 0) {
            aq.id(R.id.title_sub).gone();
            aq.id(R.id.iv_right).visible().image(rightId);
            aq.id(R.id.iv_right).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick(v);
                }
            });
        }

    }
    /**
     * 右标题点击回调
     */
    public void onRightClick(View view) {


    }

    /**
     * 判断是否登录，决定否显示登录提示框
     *
     * @param can 是否显示对话框 true为
     * @return
     */
    protected boolean isLogin(boolean can) {
        UserData user = UserData.getInstance();
        // Without isLoad, clearing happens only when the flag is unset or the session id is null.
        // A logged-in user is left untouched and gets true.
        boolean isLogin = user.isLogin() && user.getSessionId() != null;
        if (!isLogin) {//未登陆以及过期 则未登陆
            user.setLogin(false);
            user.setUserObj(null);
            user.setSessionId("");
            user.setPayPwd(false);
            if (can) {
                showLogin();
            }
        }
        return isLogin;
    }

    /**
     * 判断是否登录，决定否显示登录提示框
     *
     * @param can    是否显示对话框 true为
     * @param isLoad 是否直接以未登录处理
     * @return
     */
    protected boolean isLogin(boolean can, boolean isLoad) {
        UserData user = UserData.getInstance();
        boolean isLogin = user.isLogin() && user.getSessionId() != null;
        if (!isLogin || isLoad) {//未登陆以及过期 则未登陆
            user.setLogin(false);
            user.setUserObj(null);
            user.setSessionId("");
            user.setPayPwd(false);
            if (can) {
                showLogin();
            }
            // Forcing false covers isLoad=true for a logged-in user, which the activity's version
            // handles in its return expression instead.
            isLogin=false;
        }
        return isLogin;
    }


    /**
     * 跳转到登录
     */
    protected void toLogin() {
        ((QTBaseActivity) act).toLogin();
    }

    /**
     * 显示缺分与元的提示信息
     *
     * @param tip  提示文字
     * @param type -1为缺费 3为支付密码未设定
     */
    public void showTip(String tip, int type) {
        ((QTBaseActivity) act).showTip(tip, type);
    }

}
