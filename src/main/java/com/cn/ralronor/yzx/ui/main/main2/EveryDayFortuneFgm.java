/*
 * Shows the signed-in user's daily fortune: four star ratings, lucky items and text readings, with
 * buttons that open wish-lighting, service, teacher and login or profile screens. On setup it
 * tries a silent login with the stored account; each screen entry (resume or becoming visible)
 * rebinds the views and checks login state. Every network reply comes back through one callback,
 * keyed by request id: 0 is the daily index, 1 is login and 2 is the user profile. A successful
 * login fetches the profile, and the profile reply calls init again, which then loads the daily
 * index. The state field selects which panel is shown and where the login button leads.
 */
package com.cn.ralronor.yzx.ui.main.main2;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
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

public class EveryDayFortuneFgm extends QTBaseFragment implements View.OnClickListener{

    /**
     * Static copy of the login result from the most recent showLoginState call, readable without
     * an instance.
     */
    public static boolean login = false;
    /**
     * Starts at 1 so that, before any showState call, the login button opens the login screen.
     */
    private int state = 1;
    /**
     * Stays true until the first onResume finishes, so that first pass does not force the
     * not-logged-in panel while an auto-login request may still be running.
     */
    boolean isFirst = true;
    private SharedAccount account;//账户管理
    private CircleImageView ivHead;// 头像
    private RatingBar rbHealth;//健康
    private RatingBar rbMoney; // 财运
    private RatingBar rbWork;// 事业
    private RatingBar rbLove;// 感情
    private Listener listener;

    @Override
    public int bindLayout() {
        return R.layout.f_everydayfortune;
    }

    @Override
    public void initParms(Bundle parms) {
        account = SharedAccount.getInstance(act);
        // A true return from LoadLogin only means a login request was sent; the panel shown after
        // that depends on the reply to request id 1.
        if(!isLogin(false,false)){//如果尚未登录
            boolean load = LoadLogin();//登录最近账户
            if (!load){
                aq.id(R.id.no).visible();
            }
        }
        String date = DayUtils.getDate();
        // Stores today's date in the account store on every setup, whether or not login succeeds.
        account.putDate(date);
    }

    @Override
    public void initView(View v) {
        setTitle("每日运程", "", false);
    }

    @Override public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btnLogin:
                // State 0 (logged in) has no case here, so the button does nothing while the
                // fortune panel is shown.
                switch (state){
                    case 1:
                        bundle.putInt("type",1);
                        BaseStartActivity(LoginAct.class,bundle);
                        break;
                    case 2:
                        bundle.putInt("type",1);
                        BaseStartActivity(MyDataAct.class,bundle);
                        break;
                }
                break;
            case R.id.btnYYService:
                startService(9);
                break;
            case R.id.btnLove:
                // The wish ids used by the four wish buttons are love 4, work 3, money 1 and
                // health 2, each passed as "id".
                bundle.putInt("id",4);
                BaseStartActivity(LightOnWishAct.class,bundle);
                break;
            case R.id.btnWork:
                bundle.putInt("id",3);
                BaseStartActivity(LightOnWishAct.class,bundle);
                break;
            case R.id.btnMoney:
                bundle.putInt("id",1);
                BaseStartActivity(LightOnWishAct.class,bundle);
                break;
            case R.id.btnHealth:
                bundle.putInt("id",2);
                BaseStartActivity(LightOnWishAct.class,bundle);
                break;
            case R.id.btnAsk:
                BaseStartActivity(TeacherTeamAct.class);
                break;
        }
    }

    /**
     * Runs on every resume, on becoming visible, and after the profile arrives. It rebinds the
     * listeners and views, then re-evaluates login. The null check skips everything until the
     * query helper exists.
     */
    private void init(){
        if (aq != null) {
            aq.id(R.id.btnAsk).clicked(this);
            aq.id(R.id.btnYYService).clicked(this);
            aq.id(R.id.btnHealth).clicked(this);
            aq.id(R.id.btnMoney).clicked(this);
            aq.id(R.id.btnWork).clicked(this);
            aq.id(R.id.btnLove).clicked(this);
            aq.id(R.id.btnLogin).clicked(this);
            rbHealth = (RatingBar)aq.id(R.id.rbHealth).getView();
            rbMoney = (RatingBar)aq.id(R.id.rbMoney).getView();
            rbWork = (RatingBar)aq.id(R.id.rbWork).getView();
            rbLove = (RatingBar)aq.id(R.id.rbLove).getView();
            ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
            showLoginState();
        }
    }

    /**
     * 更改状态
     * @param state
     */
    private void showState(int state){
        // Both panels are hidden first, so exactly one of "have" or "no" ends up visible for
        // states 0 to 2. Any other value leaves both hidden.
        this.state = state;
        aq.id(R.id.have).gone();
        aq.id(R.id.no).gone();
        switch (state){
            case 0://已登录
                aq.id(R.id.have).visible();
                break;
            case 1://未登录
                aq.id(R.id.no).visible();
                aq.id(R.id.btnLogin).text("立即前往登录");
                aq.id(R.id.tvTip).text("您还未登录,请前往登录");
                break;
            case 2://登录未完善资料
                aq.id(R.id.no).visible();
                aq.id(R.id.btnLogin).text("前往完善信息");
                aq.id(R.id.tvTip).text("您的真实信息暂时未完善，暂时无法进行测算!");
                break;
        }
    }

    /**
     * 是否登录
     */
    private void showLoginState(){
        // When logged in, this requests the daily index and fills the profile header. When logged
        // out, it switches to state 1 only after the first resume.
        boolean isLogin = isLogin(false,false);
        if (isLogin){
            showState(0);
            Load();
            showData();
        }
        if (!isLogin&&!isFirst){
            showState(1);
        }
        login = isLogin;
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
        isFirst = false;
    }

    @Override
    protected void isVisibleToUser() {
        init();
    }

    /**
     * 显示数据
     */
    private void showData(){
        // With no cached profile, this requests one (id 2). That reply stores the profile and
        // calls back into this method to fill the header.
        JSONObject userObj = UserData.getInstance().getUserObj();
        if (userObj==null){
            HttpUserData();
        }else {
            aq.id(R.id.tvName).text("姓名："+getStr(userObj.optString("name"),""));
            int birthType = userObj.optInt("birthType");
            String birthday = userObj.optString("birthDate");
            if (!StringUtils.isEmpty(birthday)){
                // A birthType of 1 is labelled lunar and any other value solar; the line is
                // skipped entirely when the birth date is empty.
                aq.id(R.id.tvBirthday).text("生日："+(birthType==1?"阴历":"阳历")+" "+birthday);
            }
            //加载头像
            int userId = userObj.optInt("userId");
            // The per-user default avatar from HeadTool is used as the fallback image when the
            // head path fails to load.
            ImageHelper.load(act,CloubApi.SERVLET_URL_IMAGE+ userObj.optString("head"),
                    ivHead, HeadTool.getInstance().Head(userId));
        }
    }

    /**
     * 登录最近登录的账号
     */
    private boolean LoadLogin(){
        // Login type 1 replays the stored mobile and password, type 2 replays the third-party
        // authorization ids, and any other type sends nothing. Both requests share id 1, so both
        // replies are handled by the login branch.
        boolean result = true;
        if (account.getLoginType() == 1) {//如果是账户登录
            String mobile = account.getMobile();
            String pwd = account.getPassword();
            if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(pwd)){
                return false;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            params.put("password", pwd);
            qtHttpClient.ajaxPost(1, CloubApi.accountLogin, params,dataConstructor);
        }else if (account.getLoginType() == 2) {//如果是第三方登录
            int loginType = account.getType();
            String ids = account.getIds();
            if (StringUtils.isEmpty(ids)){
                return false;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("authorize", loginType);
            params.put("ids", ids);
            qtHttpClient.ajaxPost(1, CloubApi.accountAuthorize, params,dataConstructor);
        }else{
            result = false;
        }
        return result;
    }

    /**
     * 用户信息
     */
    private void HttpUserData() {
        String sessionId = UserData.getInstance().getSessionId();
        // Without a session id no request is made, so the header stays empty until a login stores
        // one.
        if (StringUtils.isEmpty(sessionId)){
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(2, CloubApi.userGet, params,dataConstructor);
    }


    private void Load() {
        LoadEveryDay();
    }

    /**
     * 每日指数
     */
    private void LoadEveryDay() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // Id 0 does not show the loading indicator in start(), so this refresh runs silently on
        // every entry.
        qtHttpClient.ajaxPost(0, CloubApi.userEveryDay, params, dataConstructor);
    }

    /**
     * Scores are read with optInt, so a missing key becomes 0. A button is hidden only when its
     * score is above 4. For example, health 5 hides the health button, while health 4 or 0 leaves
     * it visible to invite lighting a wish.
     */
    private void showData(JSONObject o){
        float h = o.optInt("jiankang");
        float m = o.optInt("caiyun");
        float w = o.optInt("shiye");
        float l = o.optInt("ganqing");
        rbHealth.setRating(h);
        rbMoney.setRating(m);
        rbWork.setRating(w);
        rbLove.setRating(l);
        if (h > 4){
            aq.id(R.id.btnHealth).gone();
        }else{
            aq.id(R.id.btnHealth).visible();
        }
        if (m > 4){
            aq.id(R.id.btnMoney).gone();
        }else{
            aq.id(R.id.btnMoney).visible();
        }
        if (w > 4){
            aq.id(R.id.btnWork).gone();
        }else{
            aq.id(R.id.btnWork).visible();
        }
        if (l > 4){
            aq.id(R.id.btnLove).gone();
        }else{
            aq.id(R.id.btnLove).visible();
        }


        // getStr is given an empty default for each text field, and the label prefix is always
        // shown.
        aq.id(R.id.tvDeng).text("每日一灯："+getStr(o.optString("dengR"),""));
        aq.id(R.id.tvNum).text("行运数字："+getStr(o.optString("shuzi"),""));
        aq.id(R.id.tvColor).text("行运颜色："+getStr(o.optString("yanse"),""));
        aq.id(R.id.tvEat).text("行运食物："+getStr(o.optString("shiwu"),""));
        aq.id(R.id.tvDir).text("行运方位："+getStr(o.optString("fangwei"),""));
        aq.id(R.id.tvAddress).text("行运地点："+getStr(o.optString("didian"),""));
        aq.id(R.id.tvEmotion).text("感情："+getStr(o.optString("ganqingR"),""));
        aq.id(R.id.tvWork).text("事业："+getStr(o.optString("shiyeR"),""));
        aq.id(R.id.tvMoney).text("财运："+getStr(o.optString("caiyunR"),""));
        aq.id(R.id.tvHealth).text("健康："+getStr(o.optString("jiankangR"),""));
    }


    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override public void dataSuccess(int i, JSONObject jsonObject, AjaxStatus status) {}

        @Override
        public void success(int id, JSONObject jsonObject, AjaxStatus ajaxStatus) {
            // The daily index treats code 0 as failure and any other code as data, whereas the
            // login and profile branches treat code 1 as success.
            int code=jsonObject.optInt("code");
            String msg=jsonObject.optString("desc");
            switch (id){
                case 0://每日指数
                    if (code == 0) {
                        // A failure description containing "不存在" (does not exist) clears the
                        // stored account, so the next auto-login attempt sends nothing. Any other
                        // failure is treated as incomplete profile information.
                        if (msg.contains("不存在")) {
                            SharedAccount.getInstance(act).delete();
                            showState(1);
                            return;
                        }else{
                            showState(2);
                        }
                    }else {
                        showData(jsonObject.optJSONObject("data"));
                    }
                    break;
                case 1://登录
                    showToast(msg);
                    // The session id must be stored before HttpUserData runs, because that request
                    // reads it from UserData.
                    if (code == 1) {
                        JSONObject o = jsonObject.optJSONObject("data");
                        UserData userData = UserData.getInstance();
                        userData.setLogin(true);
                        userData.setSessionId(o.optString("sessionId"));
                        userData.setPayPwd(o.optBoolean("payPwd"));
                        boolean complete = o.optBoolean("complete");
                        // Only a complete profile triggers the profile fetch and the IM login. An
                        // incomplete one goes to state 2, whose button leads to the profile
                        // screen.
                        if (complete){//判断信息是否完善
                            HttpUserData();
                            IMTool.getInstance().sendLogin();
                        }else{
                            showState(2);
                        }
                        //初始化融云用户信息
                        RCloudTool.getInstance().InitUser(act,o.optString("id"),
                                o.optString("name"),CloubApi.SERVLET_URL_IMAGE+
                                        o.optString("head"),o.optString("ryToken"));
                        // The listener is notified on every successful login, whether or not the
                        // profile is complete.
                        if (listener!=null){
                            listener.onLoginSuccess();
                        }
                    }
                    break;
                case 2:
                    if (code == 1) {
                        JSONObject userObj = jsonObject.optJSONObject("data");
                        UserData.getInstance().setUserObj(userObj);
                        showData();
                        // Calling init here re-runs showLoginState now that UserData reports a
                        // login. This is what finally requests the daily index after an automatic
                        // login.
                        init();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void start(int i) {
            if (i!=0){
                // The loading indicator appears only for login and profile requests, but end()
                // hides it for every id.
                showLoading();
            }
        }

        @Override
        public void fail(int i, JSONObject jsonObject, String s) {
            // Only a failed login changes the screen, falling back to the not-logged-in state.
            // Failures of the daily index or the profile leave the current panel as it is.
            switch (i){
                case 1:
                    showState(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void end(int i) {
            hiddenLoading();
        }
    };

    /**
     * 跳转服务页面
     * @param id 服务id
     */
    private void startService(int id){
        Bundle data = new Bundle();
        // The service id is sent as a string, unlike the integer ids used by the wish buttons.
        data.putString("id",""+id);
        data.putInt("type",1);
        BaseStartActivity(ServiceDescAct.class,data);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onLoginSuccess();
    }
}
