/*
 * Shows the daily-fortune screen: it logs in with saved credentials, shows a login or profile
 * prompt, loads the day's fortune scores with star rows and a per-category text, and routes button
 * and ad taps to other screens. initParms tries an automatic login, and every later onResume or
 * visibility change calls init, which binds click handlers and calls showLoginState; when logged
 * in, that requests the fortune and the user profile. Every network reply comes back through
 * dataConstructor and is handled by its ajaxId: 0 is the fortune, 1 is login, 2 is the user
 * profile and 6 is the live room. The fields state, xjType, dayObj, masterObj and the four score
 * fields carry results from these replies and taps into later clicks.
 */
package com.cn.ralronor.yzx.ui.main.main2;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.ui.one.act.TempleAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.one.v4.EditCouponsAct;
import com.cn.ralronor.yzx.ui.one.v5.AdvertisingAct;
import com.cn.ralronor.yzx.ui.scan.RichScanAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DayUtils;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every view registered in init and initView, choosing by view id.
 */
public class EveryDayFortune1Fgm extends QTBaseFragment implements View.OnClickListener {

    /**
     * Holds the ad JSON from toAd type 5 until the room reply (ajax 6) arrives, when it is handed
     * to ToLivePlay together with the room data.
     */
    private JSONObject masterObj;
    /**
     * Mirrors the last argument of showState; btnLogin opens LoginAct for 1 and MyDataAct for 2,
     * and does nothing for 0. It starts at 1.
     */
    private int state = 1;
    private CircleImageView ivHead;

    private SharedAccount account;

    /**
     * Set from the fortune reply by showData(JSONObject); XJ changes nothing while it is null.
     */
    private JSONObject dayObj;
    private Listener listener;
    /**
     * Stays true until the first onResume has run init, so showLoginState leaves the login panel
     * as initParms set it on that first pass.
     */
    boolean isFirst = true;
    /**
     * Static, so the value is shared by all instances; it is only read here, when back_key_iv is
     * tapped.
     */
    public static JSONObject adObj;

    /**
     * Callback for the host, fired from the login reply when the code is 1.
     */
    public interface Listener {
        public void onLoginSuccess();
    }

    @Override
    public int bindLayout() {
        return R.layout.f_everydayfortune_1;
    }

    @Override
    public void initParms(Bundle parms) {
        // Must be set before LoadLogin, which reads the saved login type and credentials from it.
        account = SharedAccount.getInstance(act);

        // When not logged in, this starts an automatic login; if no saved credentials are usable,
        // no request is sent and the not-logged-in panel is shown at once.
        if (!isLogin(false, false)) {
            boolean load = LoadLogin();
            if (!load) {// 如果加载登录不成功
                aq.id(R.id.no).visible();
            }
        }
        String date = DayUtils.getDate();
        account.putDate(date);
    }

    @Override
    public void initView(View v) {
        setTitle("每日运程", R.drawable.ss01, false);// 设置标题和扫一扫按钮
        ImageView back_key_iv = aq.id(R.id.back_key_iv).clicked(this).getImageView();
        back_key_iv.setVisibility(View.VISIBLE);
        // back_key_iv serves as the animated ad entry; the cast below only works if this resource
        // is an animation drawable, and start() runs its frames.
        back_key_iv.setImageResource(R.drawable.red);
        AnimationDrawable animationDrawable = (AnimationDrawable) back_key_iv.getDrawable();// 获取这个背景
        animationDrawable.start();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // The scanner opens only when isLogin(true) returns true.
        if (isLogin(true)) {
            BaseStartActivity(RichScanAct.class);
        }
    }

    @Override
    public void onClick(View v) {
        // One Bundle per tap, filled only by the branch that starts a screen with extras.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.btnTo:
                ToBy();
                break;
            case R.id.btnLogin:
                switch (state) {
                    case 1:
                        data.putInt("type", 1);
                        BaseStartActivity(LoginAct.class, data);
                        break;
                    case 2:
                        data.putInt("type", 1);
                        BaseStartActivity(MyDataAct.class, data);
                        break;
                }
                break;
            case R.id.btnYYService:
                // Opens the service screen with the fixed service id 9.
                startService(9);
                break;
            case R.id.btnLove:
                // Category ids passed to LightOnWishAct: love 4, work 3, money 1, health 2. ToBy
                // uses the same ids for xjType 0 to 3.
                data.putInt("id", 4);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case R.id.btnWork:
                data.putInt("id", 3);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case R.id.btnMoney:
                data.putInt("id", 1);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case R.id.btnHealth:
                data.putInt("id", 2);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case R.id.btnAsk:// 咨询
                BaseStartActivity(TeacherTeamAct.class);// 跳转大师们
                break;
            case R.id.llGQD:
                // Indexes 0 to 3 (love, work, money, health) match the cases in XJ and ToBy.
                XJ(0);
                break;
            case R.id.llSYD:
                XJ(1);
                break;
            case R.id.llCYD:
                XJ(2);
                break;
            case R.id.llJKD:
                XJ(3);
                break;
            case R.id.llDeng:
                BaseStartActivity(LightOnWishAct.class);// 点亮愿望
                break;
            case R.id.llQF:// 祈福
                BaseStartActivity(PrayAct.class);
                break;
            case R.id.back_key_iv://广告点击
                // Requires a login and an ad object; otherwise the tap does nothing.
                if (isLogin(true) && adObj != null) {
                    toAd(adObj);
                }
                break;
        }
    }

    /**
     * 跳转
     *
     * @param dt 广告数据
     */
    private void toAd(JSONObject dt) {
        // The ad's type picks the screen. Types 1–5, 8 and 9 need a non-empty super_url_id, or a
        // toast is shown and nothing opens. Types 6, 7 and 10 skip that check, and any other type
        // does nothing.
        String id = dt.optString("super_url_id");
        int type = dt.optInt("type");
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putInt("type", type);
        data.putString("image", dt.optString("ad_img"));
        switch (type) {
            case 1:
            case 2://活动
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                BaseStartActivity(AdvertisingAct.class, data);
                break;
            case 3://商品
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                // A Bundle keeps one value per key, so this int replaces the string "id" stored
                // above.
                data.putInt("id", Integer.parseInt(id));
                BaseStartActivity(ShopDescAct.class, data);
                break;
            case 4://视频
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                data.putInt("id", Integer.parseInt(id));
                BaseStartActivity(VideoPlayAct.class, data);
                break;
            case 5://直播
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                // This is the same object as dt, not a copy, so the put below also changes the ad
                // JSON. The live screen opens later from the ajax 6 reply, not here.
                masterObj = dt;
                try {
                    masterObj.put("id", dt.optInt("super_url_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoadRoomGet(dt.optInt("super_url_id"));// 大师开播
                break;
            case 6:// 大师详情 跳转
                // Passes the id as the string extra mUid without checking that it is empty.
                data.putString("mUid", id);
                BaseStartActivity(MasterDesc1Act.class, data);
                break;
            case 7:
                BaseStartActivity(TempleAct.class);
                break;
            case 8:
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                startService(dt.optInt("super_url_id"));
                break;
            case 9:
                if (StringUtil.isEmpty(id)) {
                    showToast("活动信息异常");
                    return;
                }
                data.putInt("id", Integer.parseInt(id));
                try {
                    // Writes the numeric id into the ad JSON itself, so the serialized "data"
                    // extra carries it too.
                    dt.put("id", Integer.parseInt(id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data.putString("data", dt.toString());
                BaseStartActivity(InformationDescAct.class, data);
                break;
            case 10:
                BaseStartActivity(EditCouponsAct.class);
                break;
        }
    }

    /**
     * Runs on every resume, on visibility and after the profile reply; aq may still be null, and
     * the guard skips everything then. Each run rebinds the listeners and calls showLoginState,
     * which requests the fortune again while logged in.
     */
    private void init() {
        if (aq != null) {
            aq.id(R.id.btnAsk).clicked(this);
            aq.id(R.id.btnYYService).clicked(this);
            aq.id(R.id.btnHealth).clicked(this);
            aq.id(R.id.btnMoney).clicked(this);
            aq.id(R.id.btnWork).clicked(this);
            aq.id(R.id.btnLove).clicked(this);
            aq.id(R.id.btnLogin).clicked(this);
            aq.id(R.id.llGQD).clicked(this);
            aq.id(R.id.llSYD).clicked(this);
            aq.id(R.id.llCYD).clicked(this);
            aq.id(R.id.llJKD).clicked(this);
            aq.id(R.id.btnTo).clicked(this);
            aq.id(R.id.llDeng).clicked(this);
            aq.id(R.id.llQF).clicked(this);

            ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
            showLoginState();
        }
    }

    /**
     * 显示状态
     *
     * @param state 0 已登录，1 未登录，2 信息未完善
     */
    private void showState(int state) {
        // Both panels are hidden first and then at most one is shown; a value other than 0, 1 or 2
        // leaves both hidden.
        this.state = state;
        aq.id(R.id.have).gone();
        aq.id(R.id.no).gone();

        switch (state) {
            case 0:
                aq.id(R.id.have).visible();
                break;
            case 1:
                aq.id(R.id.no).visible();
                aq.id(R.id.btnLogin).text("立即前往登录");
                aq.id(R.id.tvTip).text("您还未登录,请前往登录");
                break;
            case 2:
                aq.id(R.id.no).visible();
                aq.id(R.id.btnLogin).text("前往完善信息");
                aq.id(R.id.tvTip).text("您的真实信息暂时未完善，暂时无法进行测算!");
                break;
        }
    }

    public static boolean login = false;// 是否登陆了

    private void showLoginState() {
        // When logged in, this shows the fortune panel, requests the fortune (ajax 0) and fills
        // the profile from the cache or requests it.
        boolean isLogin = isLogin(false, false);
        if (isLogin) {
            showState(0);
            Load();
            showData();
        }
        // On the first pass a logged-out user keeps whatever initParms showed, because the
        // auto-login reply sets the panel itself.
        if (!isLogin && !isFirst) {// 如果没有登录 并且 不是第一次进来
            showState(1);
        }
        // Static, so other code can read the last login check made here.
        login = isLogin;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs before isFirst is cleared, so the first resume does not show the not-logged-in
        // panel.
        init();
        isFirst = false;
    }

    @Override
    protected void isVisibleToUser() {
        init();
    }

    /**
     * 显示用户信息
     */
    private void showData() {
        // With no cached profile this requests it (ajax 2), and that reply calls this method again
        // once the profile is cached.
        JSONObject userObj = UserData.getInstance().getUserObj();
        if (userObj == null) {
            HttpUserData();
        } else {
            aq.id(R.id.tvName).text("姓名：" + getStr(userObj.optString("name"), ""));

            int birthType = userObj.optInt("birthType");

            String birthday = userObj.optString("birthDate");
            int birthHour = userObj.optInt("birthHour");
            // The hour is wrapped into Constant.hours: with n entries, birthHour n+1 gives index
            // 0. A 0 is read as 1 so the index never goes negative.
            if (birthHour == 0) {// 0 按 1 处理
                birthHour = 1;
            }
            if (!StringUtils.isEmpty(birthday)) {
                // birthType 1 is labelled lunar calendar; any other value is labelled solar.
                aq.id(R.id.tvBirthday).text("生日：" + (birthType == 1 ? "阴历" : "阳历") + " " + birthday + " " + Constant.hours[(birthHour - 1) % Constant.hours.length]);
            }

            int id = userObj.optInt("userId");
            // The image URL is the image server base plus the relative head path; HeadTool
            // supplies a default avatar picked by user id.
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"), ivHead, HeadTool.getInstance().Head(id));
        }
    }

    /**
     * 用保存的账号自动登录，没有可用的登录数据时返回 false
     */
    private boolean LoadLogin() {
        // Returns true when a login request was sent; its reply arrives as ajax 1. Login type 1
        // uses mobile and password, type 2 uses a third-party authorize type and ids, and any
        // other type returns false.
        boolean result = true;
        if (account.getLoginType() == 1) {//如果是账户登录的
            String mobile = account.getMobile();
            String pwd = account.getPassword();
            if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(pwd)) {
                result = false;
            } else {
                // 登录
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", pwd);
                qtHttpClient.ajaxPost(1, CloubApi.accountLogin, params, dataConstructor);
            }
        } else if (account.getLoginType() == 2) {//如果是第三方授权登录的
            int loginType = account.getType();
            String openId = account.getIds();

            if (StringUtils.isEmpty(openId)) {
                result = false;
            } else {
                // 第三方授权登录
                Map<String, Object> params = new HashMap<>();
                params.put("authorize", loginType);
                params.put("ids", openId);
                qtHttpClient.ajaxPost(1, CloubApi.accountAuthorize, params, dataConstructor);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 访问用户数据接口
     */
    private void HttpUserData() {
        // Without a session id no request is made and the profile stays empty.
        String sessionId = UserData.getInstance().getSessionId();
        if (!StringUtils.isEmpty(sessionId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            qtHttpClient.ajaxPost(2, CloubApi.userGet, params, dataConstructor);
        }
    }

    /**
     * 加载数据
     */
    private void Load() {
        LoadEveryDay();
    }

    /**
     * 获取每日运程
     */
    private void LoadEveryDay() {
        // The session id is sent without checking it. The reply (ajax 0) shows no spinner, because
        // start skips id 0.
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(0, CloubApi.userEveryDay, params, dataConstructor);
    }


    /**
     * 大师开播
     */
    private void LoadRoomGet(int id) {
        // The reply arrives as ajax 6 and uses masterObj, which must be set before this call, as
        // toAd does.
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(6, CloubApi.roomGet, params, dataConstructor);
    }

    /**
     * 跳转直播页面
     */
    private void ToLivePlay(JSONObject obj, JSONObject live) {
        // live must not be null; the ajax 6 handler passes it only after a null check.
        if (obj != null) {
            Bundle data = new Bundle();
            data.putString("data", obj.toString());
            data.putString("live", live.toString());
            BaseStartActivity(LivePlayAct.class, data);
        }
    }

    /**
     * The four scores are kept for XJ's limit checks. A missing field reads as 0, which turns
     * every star in that row grey.
     */
    private void showData(JSONObject obj) {
        dayObj = obj;

        jiankang = obj.optInt("jiankang");
        caiyun = obj.optInt("caiyun");
        shiye = obj.optInt("shiye");
        ganqing = obj.optInt("ganqing");

        Star(R.id.llGQ, ganqing, R.drawable.xx01);
        Star(R.id.llSY, shiye, R.drawable.xx03);
        Star(R.id.llCY, caiyun, R.drawable.xx04);
        Star(R.id.llJK, jiankang, R.drawable.xx05);


        aq.id(R.id.tvSZ).text("行运数字：" + getStr(obj.optString("shuzi"), ""));
        aq.id(R.id.tvYS).text("行运颜色：" + getStr(obj.optString("yanse"), ""));
        aq.id(R.id.tvSW).text("行运食物：" + getStr(obj.optString("shiwu"), ""));
        aq.id(R.id.tvFW).text("行运方位：" + getStr(obj.optString("fangwei"), ""));
        aq.id(R.id.tvDD).text("行运地点：" + getStr(obj.optString("didian"), ""));
    }

    private void Star(int id, int num, int drawable) {
        // Scores count from 1. For num 3, lastLit is 2, so children 0–2 get the category drawable
        // and the rest get xx02. Children that are not ImageViews are skipped but still take up an
        // index.
        int lastLit = num - 1;// 从1开始的
        LinearLayout ll = (LinearLayout) aq.id(id).getView();
        if (ll != null) {
            LinearLayout llStar = (LinearLayout) ll.findViewById(R.id.llStar);
            if (llStar != null) {
                int count = llStar.getChildCount();
                for (int index = 0; index < count; index++) {
                    View view = llStar.getChildAt(index);
                    if (view instanceof ImageView) {
                        ImageView iv = (ImageView) view;
                        if (index <= lastLit) {
                            iv.setBackgroundResource(drawable);
                        } else {
                            iv.setBackgroundResource(R.drawable.xx02);
                        }
                    }
                }
            }
        }
    }


    int jiankang = 0;
    int caiyun = 0;
    int shiye = 0;
    int ganqing = 0;
    /**
     * The last category chosen in XJ; ToBy reads it, and it starts at 0 (love).
     */
    int xjType = 0;

    /**
     * 显示详情
     */
    private void XJ(int type) {
        // Recorded even when dayObj is null, so ToBy still follows the last tap.
        xjType = type;// 记录更新
        if (dayObj != null) {
            String desc = "";
            int select = ContextCompat.getColor(act, R.color.color9C9C9C);
            int normal = ContextCompat.getColor(act, R.color.color4B4B4B);
            // Every label is reset to the normal colour first; the switch below then colours only
            // the chosen one.
            aq.id(R.id.tvGQ).textColor(normal);
            aq.id(R.id.tvSY).textColor(normal);
            aq.id(R.id.tvCY).textColor(normal);
            aq.id(R.id.tvJK).textColor(normal);

            // btnTo is shown first and hidden only when the chosen score is above 4: a 5 hides it,
            // a 4 keeps it.
            aq.id(R.id.btnTo).visible();
            aq.id(R.id.llR).visible();
            switch (type) {
                case 0:
                    desc = dayObj.optString("ganqingR");
                    aq.id(R.id.tvGQ).textColor(select);
                    if (ganqing > 4) {
                        aq.id(R.id.btnTo).gone();
                    }
                    break;
                case 1:
                    desc = dayObj.optString("shiyeR");
                    aq.id(R.id.tvSY).textColor(select);
                    if (shiye > 4) {
                        aq.id(R.id.btnTo).gone();
                    }
                    break;
                case 2:
                    desc = dayObj.optString("caiyunR");
                    aq.id(R.id.tvCY).textColor(select);
                    if (caiyun > 4) {
                        aq.id(R.id.btnTo).gone();
                    }
                    break;
                case 3:
                    desc = dayObj.optString("jiankangR");
                    aq.id(R.id.tvJK).textColor(select);
                    if (jiankang > 4) {
                        aq.id(R.id.btnTo).gone();
                    }
                    break;
            }
            // For a type outside 0–3, desc stays empty and the text is blanked.
            aq.id(R.id.tvDesc).text(getStr(desc, ""));
        }
    }

    /**
     * 去找趋吉
     */
    private void ToBy() {
        Bundle data = new Bundle();
        // Uses the same type-to-id mapping as the category buttons in onClick; any other value
        // does nothing.
        switch (xjType) {
            case 0:
                data.putInt("id", 4);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case 1:
                data.putInt("id", 3);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case 2:
                data.putInt("id", 1);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            case 3:
                data.putInt("id", 2);
                BaseStartActivity(LightOnWishAct.class, data);
                break;
            default:
                break;
        }
    }


    /**
     * Handles replies for every request made here; ajaxId tells which request the reply belongs
     * to.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // The meaning of code depends on the request: for ajax 0, code 0 is the error branch
            // and any other code shows the data; for 1, 2 and 6, code 1 means success.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:// 每日运程
                    switch (code) {
                        case 0:
                            // A desc saying the user does not exist clears the saved account and
                            // asks for login; any other code-0 reply asks the user to complete
                            // their details.
                            if (desc.contains("不存在")) {
                                SharedAccount.getInstance(act).delete();// 清空全部
                                showState(1);
                            } else {
                                showState(2);
                            }
                            break;
                        default:
                            JSONObject dt = data.optJSONObject("data");
                            if (dt != null) {
                                showData(dt);
                            }
                            break;
                    }
                    break;
                case 1:
                    // The server message is shown for every login reply, whether it succeeded or
                    // failed.
                    showToast(desc);
                    switch (code) {
                        case 1:
                            JSONObject dt = data.optJSONObject("data");
                            final UserData userData = UserData.getInstance();
                            userData.setLogin(true);
                            userData.setSessionId(dt.optString("sessionId"));
                            userData.setPayPwd(dt.optBoolean("payPwd"));
                            boolean complete = dt.optBoolean("complete");

                            // Only a complete profile leads to the profile request and the socket
                            // login; otherwise the complete-your-details prompt is shown.
                            if (complete) {
                                HttpUserData();
                                IMTool.getInstance().sendLogin();// 登录socket
                            } else {
                                showState(2);
                            }

                            // RongCloud 初始化RongCloud
                            RCloudTool.getInstance().InitUser(act, dt.optString("id"), dt.optString("name"), CloubApi.SERVLET_URL_IMAGE + dt.optString("head"), dt.optString("ryToken"));
                            // The listener is told on every code 1 reply, whether or not the
                            // profile is complete.
                            if (listener != null) {
                                listener.onLoginSuccess();
                            }
                            break;
                        default:
                            // Clearing the saved account makes later LoadLogin calls return false,
                            // so the app does not retry with rejected credentials.
                            SharedAccount.getInstance(act).delete();
                            showState(1);
                            break;
                    }
                    break;
                case 2:// 用户详情
                    if (code == 1) {
                        JSONObject userObj = data.optJSONObject("data");

                        // The profile is cached before showData, so showData draws it instead of
                        // requesting it again; init then rebinds and refreshes the login state.
                        UserData.getInstance().setUserObj(userObj);
                        showData();
                        init();
                    }
                    break;
                case 6:// 视频直播
                    switch (code) {
                        case 1:
                            JSONObject dt = data.optJSONObject("data");
                            if (dt != null) {
                                // State 4 opens the recorded replay from recordUrl, and nothing
                                // opens if it is empty. Any other state opens the live page with
                                // masterObj.
                                if (dt.optInt("state") == 4) {
                                    String video = dt.optString("recordUrl");
                                    if (!StringUtil.isEmpty(video)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("data", video);
                                        bundle.putString("title", "");
                                        BaseStartActivity(RebroadcastAct.class, bundle);
                                    }
                                } else {// 否则是直播的情况下
                                    ToLivePlay(masterObj, dt);// 跳转直播页面
                                }
                            }
                            break;
                    }
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Only a failed login changes the screen, back to the login prompt.
            switch (ajaxId) {
                case 1:
                    showState(1);
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
            // The fortune request runs without a spinner; end hides the loading view for every
            // request anyway.
            switch (ajaxId) {
                case 0:
                    break;
                default:
                    showLoading();
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }
    };

    /**
     * 跳转预约服务页面（根据服务id）
     */
    private void startService(int id) {
        // Passes the service id as a string together with type 1.
        Bundle data = new Bundle();
        data.putString("id", id + "");
        data.putInt("type", 1);
        BaseStartActivity(ServiceDescAct.class, data);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
