/*
 * Gives the app's screens a shared base. On creation it can tint a translucent status bar and
 * registers a receiver that shows the login prompt when a login broadcast arrives; onDestroy
 * unregisters it. showLoading and hiddenLoading post to a Handler that owns the single loading
 * dialog, and both finish and onStop hide that dialog first. The title-bar helpers wire the back
 * button to finish and the right slot to the overridable onRightClick. Sharing turns a type number
 * into a target URL, opens a share panel and, on success, posts the type to a share-count
 * endpoint.
 */
package com.cn.ralronor.yzx.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.BaseActivity;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ShowLogin;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.SystemBarTintManager;
import com.cn.ralronor.yzx.widget.LoadingDialog;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.werb.permissionschecker.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class QTBaseActivity extends BaseActivity {
    /**
     * Read in onCreate after super.onCreate. A subclass sets it false in an initializer or
     * constructor to skip the tinted status bar and the top padding.
     */
    protected boolean haveBar=true;
    protected FragmentManager fm;
    public SystemBarTintManager tintManager;
    protected MyDialog.Builder builder;
    private LoadingDialog myDialog;
    public UMShareAPI mShareAPI;
    protected PermissionChecker pc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so isPermission finds it non-null even if reached during the
        // parent's setup. While it is null, isPermission returns false and requests nothing.
        pc = new PermissionChecker(this);
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (haveBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the status bar is translucent and content would draw under it. The
            // padding below moves android.R.id.content down by the status-bar height the tint
            // manager reports.
            setTranslucentStatus(true);
            // 创建状态栏的管理实例
            tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintResource(R.drawable.shape_rect_25);
            // 内容留在状态栏之下
            findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getStatusBarHeight(), 0, 0);
        }
        // Registered once per creation and unregistered once in onDestroy, so each instance holds
        // one registration.
        LoginReceiver();
    }

    private LoginReceiver loginReceiver;
    /**
     * Listens only for Constant.LOGIN_ACTION. The method shares its name with the inner class,
     * which Java allows because methods and types are looked up separately.
     */
    private void LoginReceiver(){
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.LOGIN_ACTION);
        registerReceiver(loginReceiver,intentFilter);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        // Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the other flags. setAttributes is
        // what applies the changed params to the window.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 显示土司
     *
     * @param title
     */
    protected void showToast(String title) {
        ToastTool.showShortMsg(act, title);
    }

    /**
     * 获取string.xml中的文字
     */
    protected String getStringId(int strId) {
        return act.getResources().getString(strId);
    }

    /**
     * 获取EditText及TextView的值
     */
    protected String getStr(int id) {
        // Trims surrounding whitespace, so a field holding "  abc " yields "abc".
        return aq.id(id).getText().toString().trim();
    }

    /**
     * 获取EditText及TextView的值
     */
    protected String getStr(AQuery aqu, int id) {
        return aqu.id(id).getText().toString().trim();
    }

    /**
     * 字符串防止为null
     *
     * @param content
     * @param re      为null时替换为re
     * @return
     */
    protected String getStr(String content, String re) {
        // Falls back to re whenever StringUtils.isEmpty reports content empty, not only for null.
        return !StringUtils.isEmpty(content) ? content : re;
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
        // Hiding the right text first makes a label from an earlier call disappear when right is
        // empty. The back button is shown only when hasExit is true and is never hidden here.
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
        // A nonzero rightId is shown as the iv_right icon, with taps going to onRightClick. With
        // zero, iv_right is left as it was.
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
     * 加载等待框控制变量
     */
    private Handler handler = new Handler() {
        // Message 0 replaces any open dialog with a new one, 1 dismisses it, and 2 dismisses it
        // and finishes. The Handler is built with the activity, so it is bound to that thread's
        // looper, and posts are handled in order: a hide posted after a show runs after it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dismissing the old dialog first keeps repeated showLoading calls from stacking
                // dialogs.
                case 0:
                    // show dialog
                    if (myDialog != null)
                        myDialog.dismiss();
                    myDialog = new LoadingDialog(act, "", "loading");
                    // A finishing activity gets no new dialog window.
                    if (!act.isFinishing())
                        myDialog.show();
                    break;
                case 1:
                    // dismiss dialog
                    if (myDialog != null)
                        myDialog.dismiss();
                    break;

                case 2:
                    myDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示数据加载等待框
     */
    public void showLoading() {
        // Posting instead of showing directly lets callers outside the looper thread use it too.
        handler.sendEmptyMessage(0);
    }

    /**
     * 隐藏数据加载等待框
     */
    public void hiddenLoading() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void finish() {
        // Hides the dialog so it does not stay attached to a closing window. The dismiss runs on a
        // later message turn.
        hiddenLoading();
        super.finish();
    }

    /**
     * Fragment跳转，不返回上级Fragment
     * <p>
     * 各Fragment共用一个FrameLayout
     * 但每个Fragment占一个Fragment_id(@+layout+/Fragment_id)
     * 用来在不同Activity中动态添加所需Fragment
     *
     * @param f
     */
    protected void changeFragment(Fragment f) {
        // init=true keeps the replacement off the back stack, so Back leaves the activity instead
        // of returning to the previous fragment.
        changeFragment(f, true);
    }

    /**
     * 添加Activity对应Fragment，不返回上级Fragment
     *
     * @param f
     */
    protected void initFragment(Fragment f) {
        // Behaves exactly like changeFragment(f).
        changeFragment(f, true);
    }

    /**
     * Fragment跳转
     * <p>
     * 各Fragment共用一个FrameLayout
     * 但每个Fragment占一个Fragment_id(@+layout+/Fragment_id)
     * 用来在不同Activity中动态添加所需Fragment
     *
     * @param f
     * @param init true为初始化fragment，返回时退出Activity
     */
    protected void changeFragment(Fragment f, boolean init) {
        // Replaces whatever is in R.id.fl_content, so the layout must contain that container.
        fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.fl_content, f);
        // Only non-init changes go on the back stack, and Back pops them to the previous fragment.
        if (!init)
            tran.addToBackStack(null);
        // commit is asynchronous, and committing after the state has been saved throws
        // IllegalStateException.
        tran.commit();
    }
    /**
     * 判断是否登录，决定否显示登录提示框
     * @param can  是否显示对话框 true为
     * @param isLoad 是否直接以未登录处理
     * @return
     */
    public boolean isLogin(boolean can, boolean isLoad) {
        // Logged in means the flag is set and the session id is non-null. If that fails, or isLoad
        // forces it, the login flag, user object, session id and pay-password flag are cleared,
        // and the dialog shows if can is true. Example: a logged-in user with isLoad=true is
        // cleared and gets false.
        UserData user = UserData.getInstance();
        boolean isLogin = user.isLogin() && user.getSessionId() != null;
        if (!isLogin || isLoad) {//未登陆以及过期 则未登陆
            user.setLogin(false);
            user.setUserObj(null);
            // The session id becomes an empty string, not null.
            user.setSessionId("");
            user.setPayPwd(false);
            if (can) {
                showLogin();
            }
        }
        return isLogin && !isLoad;
    }

    public void toLogin() {
        ShowLogin.getInstance().toLogin();
    }

    /**
     * 显示登录提示框
     */
    public void showLogin() {
        ShowLogin.getInstance().showLogin(act,true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics tracking runs only when Constant.RELEASE is set. onResume has the matching
        // check, so pause and resume stay paired.
        if (Constant.RELEASE) {
            MobclickAgent.onPause(this);
        }
        // Closes any open login prompt so it does not outlive the visible screen.
        ShowLogin.getInstance().dismiss();
    }
    /**
     * When true, the default, a touch outside the focused EditText hides the soft keyboard.
     * setHideKB(false) keeps it open.
     */
    private boolean hideKB=true;

    /**
     * 设置是否隐藏键盘
     *
     * @param hideKB
     */
    public void setHideKB(boolean hideKB) {
        this.hideKB = hideKB;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so a gesture hides at most once. The event always continues
        // to super so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isShouldHideKeyboard returns true only for a non-null EditText, so v can be
            // dereferenced here.
            if (isShouldHideKeyboard(v, ev) && hideKB) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Compares the touch with the EditText's bounds in window coordinates. Example: a field at
        // (40,200) sized 300x60 spans x 40..340 and y 200..260. A tap at (100,230) returns false,
        // a tap at (100,300) returns true. The comparisons are strict, so a tap exactly on an edge
        // counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 动态隐藏软键盘
     *
     * @param token
     */
    public void hideKeyboard(IBinder token) {
        // A null token does nothing. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public Resources getResources() {//还原界面的大小
        // Resets the configuration to defaults on every call, which includes a font scale of 1, so
        // the system font-size setting does not enlarge text. The reset is reapplied each time
        // resources are fetched.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    ////分享部分
    public void initUM() {
        // Created lazily, once per activity. onActivityResult forwards results only once it
        // exists.
        if (mShareAPI == null)
            mShareAPI = UMShareAPI.get(this);
    }

    /**
     * 使用默认标题分享
     * type 分享类型，决定分享页面
     * text 分享的文字内容
     * id 分享内容的id
     * imagePath 图片地址
     */
    public void share(int type, String text, int id, String imagePath) {
        // Type is 1-based and wraps around the eight URLs: type 1 picks the first, type 8 the
        // eighth, type 9 the first again. Type 2 with id 15 gives the second URL followed by
        // "?id=15".
        String url = shareUrls[(type - 1) % shareUrls.length] + "?id=" + id;
        String title = "您的贴心命理风水管家";
        share(type, title, text, url, imagePath);
    }

    public void share(int type, String title, String text, int id, String imagePath) {
        String url = shareUrls[(type - 1) % shareUrls.length] + "?id=" + id;
        share(type, title, text, url, imagePath);
    }

    private int shareType = 0;
    /**
     * Indexed by type minus one, modulo the array length. The fifth entry comes from Constant.url.
     */
    private String[] shareUrls = {
            "http://app.share.example/h5/Mallweb/stastus/Promise.html",
            "http://app.share.example/h5/Mallweb/stastus/details.html",
            "http://app.share.example/h5/Mallweb/stastus/myvideo.html",
            "http://app.share.example/h5/Mallweb/Praying.html",
            Constant.url,
            "http://app.share.example/h5/Mallweb/stastus/activity.html",
            "http://app.share.example/h5/Mallweb/stastus/list.html",
            "http://app.share.example/h5/Mallweb/stastus/meditation.html"
    };

    public void share(int type, String title, String text, String url, String imagePath) {
        initUM();
        // Stored before opening the panel because the outcome arrives later through
        // umShareListener.
        shareType = type;
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };

        Config.OpenEditor = true;
        UMImage image;
        // An empty imagePath falls back to the bundled logo. Otherwise the path is appended to the
        // image base URL.
        if (StringUtil.isEmpty(imagePath)) {
            image = new UMImage(this, R.drawable.logo);
        } else {
            image = new UMImage(this, CloubApi.SERVLET_URL_IMAGE + imagePath);
        }
        new ShareAction(this).setDisplayList(displaylist)
                .withText(text)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(image).setListenerList(umShareListener).open();
    }

    /**
     * Success reports the share through shareSuc unless shareType is -1. Error and cancel only
     * show a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareType != -1)
                shareSuc();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享错误");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the share SDK receives the outcome of the platform screen it
        // launched.
        if (mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the session id and the remembered type with ajax id 0. The reply goes to
     * dataConstructor.
     */
    private void shareSuc() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("type", shareType);
        qtHttpClient.ajaxPost(0, CloubApi.shareAdd, params, dataConstructor);
    }

    /**
     * Only success reacts, by toasting the server's desc. The other callbacks are empty, so a
     * failed report passes silently.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void end(int ajaxId) {

        }

        @Override
        public void fail(int ajaxId, JSONObject result, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject result, AjaxStatus status) {

        }

        @Override
        public void success(int ajaxId, JSONObject result, AjaxStatus status) {
            // optString gives an empty string when desc is absent, so the toast never gets null.
            String descs = result.optString("desc");
            showToast(descs);
        }
    };

    /**
     * 显示缺分与元的提示信息
     *
     * @param tip  提示文字
     * @param type -1为缺费 3为支付密码未设定
     */
    public void showTip(final String tip, final int type) {
        // A logged-out user sees the login dialog instead of the tip.
        if (!isLogin(true, false))
            return;
        // The suffix defaults to the recharge prompt and is dropped if the tip already mentions
        // 充值. Type 3 replaces both with the pay-password prompt. Example: type -1 with a tip
        // lacking 充值 shows tip + ",请先去充值".
        String srcStr = ",请先去充值";
        if (tip.contains("充值")) {
            srcStr = "";
        }
        if (type == 3) {
            srcStr = ",请先设置支付密码";
        }
        TipTitleToView tipTitleToView = new TipTitleToView();
        tipTitleToView.setData(tip + srcStr, "取消", "确定");
        tipTitleToView.show(act);
        tipTitleToView.setListener(new TipTitleToView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                // Only the confirm button acts; other ids do nothing.
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        Bundle bundle = new Bundle();
                        // A type -1 tip containing 缘分 opens recharge with type 0, and any other
                        // opens it with type 1. Type 3 opens the pay-password screen with type 1.
                        // Other types open nothing.
                        if (type == -1) {
                            if (tip.contains("缘分")) {
                                bundle.putInt("type", 0);
                                BaseStartActivity(RechargeAct.class, bundle);
                            } else {
                                bundle.putInt("type", 1);
                                BaseStartActivity(RechargeAct.class, bundle);
                            }

                        } else if (type == 3) {
                            bundle.putInt("type", 1);
                            BaseStartActivity(PayPwdAct.class, bundle);
                        }
                        break;
                }
            }
        });

    }

    //权限
    protected boolean isPermission(String[] PERMISSIONS) {
        // Returns true only when the checker reports nothing lacking. Otherwise it requests the
        // permissions and returns false, and the answer arrives later in onPermissionsResult.
        boolean granted = false;
        if (pc != null) {
            if (pc.isLackPermissions(PERMISSIONS)) {
                pc.requestPermissions();
            } else {
                //已经全部同意
                granted = true;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true only for a non-empty array and turns false at the first denial, so [GRANTED,
        // DENIED] gives false. An empty array, which an interrupted request delivers, counts as
        // not agreed.
        boolean allAgree = grantResults != null && grantResults.length > 0;
        if (grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allAgree = false;
                    break;
                }
            }
        }
        // Subclasses react by overriding onPermissionsResult. super is still called so fragments
        // receive the callback.
        onPermissionsResult(requestCode, allAgree);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onPermissionsResult(int requestCode, boolean allAgree) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.RELEASE) {
            //统计时长
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        if (loginReceiver!=null)
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onStop() {
        // Hides the loading dialog when the screen leaves view.
        hiddenLoading();
        super.onStop();
    }
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every live instance has its own receiver, so each reacts. Each one sets ShowLogin's
            // type to 1 and shows the prompt, ignoring the broadcast's extras.
            ShowLogin showLogin = ShowLogin.getInstance();
            showLogin.setType(1);
            showLogin.showLogin(act,true);
        }
    }
}
