/*
 * Shows one surname, either the user's own (type 0) or one passed in as JSON (type 1), with a row
 * list that picks which section of its text is displayed. initParms sets type and, for type 1,
 * mData; initView lays out the screen and calls Init, which onResume and isVisibleToUser also
 * call. Init splits on login: logged out, it shows the login prompt; logged in, it sends request 0
 * (my surname) or request 1 (is this surname a favourite) through the shared listener. Answers
 * return on the UI thread to analysis, which routes them by request id. showSurnameState records
 * mData and nameType, which later clicks and the section display read.
 */
package com.cn.ralronor.yzx.ui.two.two.fgm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NamesItemAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.FeedBackAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.two.two.act.FamilyNamesAct;
import com.cn.ralronor.yzx.ui.two.two.act.MyCollectSurnameAct;
import com.cn.ralronor.yzx.ui.two.two.act.SearchSurnameAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.FontUtils;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SurNameFgm extends QTBaseFragment implements View.OnClickListener {

    @Override
    public int bindLayout() {
        return R.layout.a_my_names;
    }

    // type:0-我的姓氏 1-姓氏详情
    int type = 0;

    /**
     * getInt gives 0 when "type" is missing, so no key means the own-surname screen; only type 1
     * parses "data" into mData, and a parse error leaves mData null.
     */
    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            type = parms.getInt("type");
            //姓氏详情
            if (type == 1) {
                String data = parms.getString("data");
                if (!StringUtil.isEmpty(data)) {
                    try {
                        mData = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    ListView listView;
    TextView tvSurname, tvIntroTip;
    ImageButton ibCollect;

    @Override
    public void initView(View view) {
        // setType runs before the view fields below are looked up, which is possible because it
        // works only through aq; for type 1 it already shows mData as a found surname (state 2).
        setType();

        listView = (ListView) aq.id(R.id.listView).getView();
        tvSurname = (TextView) aq.id(R.id.tvSurname).getView();
        tvIntroTip = (TextView) aq.id(R.id.tvIntroTip).getView();
        ibCollect = (ImageButton) aq.id(R.id.ibCollect).getView();

        // All four clickable views share onClick, which tells them apart by view id.
        aq.id(R.id.llFamilyNames).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.llMyCollect).clicked(this);
        aq.id(R.id.ibCollect).clicked(this);

        setTextStyle();

        initListView();

        //姓氏详情请求数据
        Init();

        // For type 1 the first section (index 0, 简介) of the passed-in surname is shown; for type 0
        // this waits until request 0 answers with data.
        if (type == 1)
            showSurnameDetail(0);
    }

    @Override
    public void onResume() {
        // Init runs again here, so returning from a screen opened in onClick, such as LoginAct or
        // MyDataAct, re-checks login and reloads.
        super.onResume();

        //姓氏详情请求数据
        Init();
    }

    @Override
    protected void isVisibleToUser() {
        // Init also runs here; together with initView and onResume, one screen can send the same
        // request more than once.
        super.isVisibleToUser();
        //姓氏详情请求数据
        Init();
    }

    /**
     * Static, so the last login result from Init is shared by every instance of this fragment and
     * can be read from other classes.
     */
    public static boolean login = false;

    private void Init() {
        // A request goes out on every call while logged in, so the state is refreshed each time.
        boolean isLogin = isLogin(false, false);
        if (isLogin) {
            //姓氏详情
            aq.id(R.id.no).gone();
            aq.id(R.id.have).visible();
            aq.id(R.id.tvNoTip).visible();
            Load();
        }

        if (!isLogin) {
            // nameType 3 makes btnEnter open LoginAct; it stays 3 until a later showSurnameState
            // call replaces it.
            nameType = 3;
            aq.id(R.id.no).visible();
            aq.id(R.id.have).gone();
            aq.id(R.id.tvNoTip).gone();
            aq.id(R.id.btnEnter).text("立即前往登录").visible();
            aq.id(R.id.tvSurname).text("");
            aq.id(R.id.tvNameSpell).text("");
        }
        // Stored after both checks; Init itself does not read it.
        login = isLogin;
    }


    private void setType() {
        //姓氏详情
        setTitle(type == 0 ? "我的姓氏" : "姓氏详情", type == 0 ? R.drawable.cc80 : 0, false);
        // Type 0 shows the own-surname links and hides the favourite block; type 1 does the
        // reverse and at once shows mData as state 2.
        if (type == 0) {
            aq.id(R.id.llMySurNames).visible();
            aq.id(R.id.llCollect).invisible();
            aq.id(R.id.llBg).background(R.drawable.k03);
        } else {
            aq.id(R.id.llMySurNames).invisible();
            aq.id(R.id.llCollect).visible();
            aq.id(R.id.llBg).background(R.drawable.k04);

            showSurnameState(2, mData);
        }
    }

    private void setTextStyle() {
        FontUtils.setCMTFonts(act, tvSurname);
        FontUtils.setCMTFonts(act, tvIntroTip);
    }

    /**
     * --------------------------- listener ----------------------------
     **/

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        BaseStartActivity(SearchSurnameAct.class);
    }

    @Override
    public void onClick(View v) {
        Bundle data;

        switch (v.getId()) {

            case R.id.btnEnter:
                // btnEnter's action follows nameType as last set by Init or showSurnameState: 0
                // opens profile editing, 1 opens feedback, 3 opens login; state 2 (surname found)
                // has no case and does nothing.
                switch (nameType) {
                    case 0:
                        //先填写个人信息
                        data = new Bundle();
                        data.putInt("type", 1);
                        BaseStartActivity(MyDataAct.class, data);
                        break;
                    case 1:
                        //去反馈
                        BaseStartActivity(FeedBackAct.class);
                        break;
                    case 3:
                        //去登录
                        BaseStartActivity(LoginAct.class);
                        break;
                }

                break;

            case R.id.llMyCollect:
                //我的收藏
                if (isLogin(true, false)) {
                    data = new Bundle();
                    data.putInt("type", 1);
                    BaseStartActivity(MyCollectSurnameAct.class, data);
                }
                break;

            case R.id.llFamilyNames:
                //百家姓
                BaseStartActivity(FamilyNamesAct.class);
                break;

            case R.id.ibCollect:
                //图标收藏 / 取消收藏
                if (isLogin(true, false)) {
                    // Whether the favourite is added or removed is decided by the server;
                    // isCollect flips only once CollectData sees code 1.
                    LoadCollect();
                }
                break;
        }
    }

    /****************** about listView 姓氏的 详情说明 ******************/

    NamesItemAdapter adapter;
    List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Row titles, in the same order as the section indexes 0 to 4 that showSurnameDetail maps to
     * fields; sections 5 to 8 have no row here.
     */
    String[] items = {"简介", "始祖", "起源", "分布", "郡望"};

    private void initListView() {

        // The adapter and the five rows are created only if none exist, so the rows are never
        // added twice.
        if (adapter == null)
            adapter = new NamesItemAdapter(act, list, R.layout.item_names_item);
        listView.setAdapter(adapter);

        if (list.size() == 0) {
            for (int i = 0; i < items.length; i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("title", items[i]);
                    obj.put("id", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(obj);
            }
        }

        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Marks the tapped row in the adapter, then shows that row's section; e.g. tapping
                // the fourth row (position 3) shows 【分布】 with the distribution text.
                adapter.setPosition(position);
                //姓氏详情
                showSurnameDetail(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /****************** about 网络 ******************/

    private void Load() {
        // Type 0 loads the user's surname; type 1 only asks whether the passed-in surname is a
        // favourite, because its content already came in the arguments.
        if (type == 0) {
            //我的姓氏 加载我的姓氏数据
            LoadSurnameMy();

        } else if (type == 1) {
            //姓氏详情
            LoadIsCollect();
        }
    }

    /**
     * 加载我的姓氏数据 姓氏结果
     * 1、先提示用户填写个人信息
     * 2、请填写个人信息后提示用户暂时没有识别出您的姓氏
     * 3、识别后都有的 姓氏结果
     */
    private void LoadSurnameMy() {
        Map<String, String> params = new HashMap<String, String>();
        // Every request here carries the session id from UserData; the numeric id passed to
        // HttpLoad comes back in the listener callbacks, where analysis switches on it.
        params.put("sessionId", UserData.getInstance().getSessionId());
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.surnameMy, params, listener);
    }

    /**
     * 加载是否收藏
     */
    private void LoadIsCollect() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // The surname id is read from mData, which for type 1 comes from initParms; optInt gives 0
        // when the field is missing, and "" + turns e.g. 12 into "12".
        params.put("id", "" + mData.optInt("id"));
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.surnameIsCollect, params, listener);
    }

    /**
     * 收藏 取消收藏
     */
    private void LoadCollect() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", "" + mData.optInt("id"));
        HttpTool.getInstance(act).HttpLoad(2, CloubApi.surnameCollect, params, listener);
    }

    // 0-我的姓氏 1-是否收藏 2-收藏 / 取消收藏
    ResultListener listener = new ResultListener() {
        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            // Each callback hands its work to runOnUiThread before touching views or showing
            // toasts.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(int id, final Call call, final Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every failure shows the same toast, whatever the request id.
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

    private void analysis(int id, JSONObject obj) {

        // code 2 is checked before the request id, so any of the three answers carrying it goes to
        // isLogin(true, true) instead of its handler.
        int code = obj.optInt("code");

        if (code == 2)
            isLogin(true, true);
        else
            switch (id) {
                //我的姓氏
                case 0:
                    SurNameData(obj);
                    break;
                //姓氏 是否收藏
                case 1:
                    IsCollectData(obj);
                    break;
                //姓氏 收藏
                case 2:
                    CollectData(obj);
                    break;
            }
    }

    JSONObject mData;

    /**
     * 展示我的姓氏结果
     *
     * @param obj
     */
    private void SurNameData(JSONObject obj) {
        // Without a data object the state depends on the locally stored name: empty gives state 0
        // (fill in profile), non-empty gives state 1 (not recognised); with data it is state 2.
        if (obj == null) {
            showToast("服务器异常");
        } else {
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                //生成失败
                String name = UserData.getInstance().getName();
                if (StringUtil.isEmpty(name)) {
                    //提示用户填写个人信息
                    showSurnameState(0, data);
                } else {
                    //提示用户暂未识别出结果
                    showSurnameState(1, data);
                }
            } else {
                //生成成功
                showSurnameState(2, data);
            }
        }
    }

    // 结果状态:0-未完善信息 1-未识别出姓氏 2-识别成功 3-未登录
    int nameType = 0;

    private void showSurnameState(int type, JSONObject data) {
        // In states 0 and 1 the data passed is null, so mData becomes null and showSurnameDetail
        // then does nothing until a later state 2 result.
        mData = data;
        nameType = type;

        // All three blocks are hidden first so that each state shows only its own.
        aq.id(R.id.have).gone();
        aq.id(R.id.no).gone();
        aq.id(R.id.llName).gone();

        switch (type) {
            // * 1、先提示用户填写个人信息
            case 0:
                aq.id(R.id.no).visible();
                aq.id(R.id.tvNoTip).text("您还没完善信息, 识别不了您的姓氏");
                aq.id(R.id.btnEnter).text("完善个人信息");
                break;
            // * 2、请填写个人信息后提示用户暂时没有识别出您的姓氏
            case 1:
                aq.id(R.id.no).visible();
                aq.id(R.id.tvNoTip).text("您的姓氏暂未在系统中, 您可以向我们提交反馈\n我们将收集补充信息");
                aq.id(R.id.btnEnter).text("去反馈");
                break;
            // * 3、识别后都有的 姓氏结果
            case 2:
                aq.id(R.id.llName).visible();
                aq.id(R.id.have).visible();
                aq.id(R.id.tvSurname).text(getStr(data.optString("name"), ""));
                aq.id(R.id.tvNameSpell).text(getStr(data.optString("pinyin"), ""));
                // Each new state 2 result starts on section 0.
                showSurnameDetail(0);
                break;
        }
    }

    /**
     * 姓氏详情 如何展示
     *
     * @param index
     */
    private void showSurnameDetail(int index) {

        // With no mData, the heading and text already on screen are left as they are.
        if (mData != null) {
            String tip = "简介", desc = "";
            // Each index picks a heading and an mData field; an index outside 0 to 8 keeps the 简介
            // heading with empty text. Example: index 4 gives 【郡望】 and the junwang field.
            switch (index) {

                case 0:
                    tip = "简介";
                    desc = mData.optString("synopsis");
                    break;
                case 1:
                    tip = "始祖";
                    desc = mData.optString("ancestor");
                    break;
                case 2:
                    tip = "起源";
                    desc = mData.optString("origin");
                    break;
                case 3:
                    tip = "分布";
                    desc = mData.optString("distribution");
                    break;
                case 4:
                    tip = "郡望";
                    desc = mData.optString("junwang");
                    break;
                case 5:
                    tip = "对联";
                    desc = mData.optString("couplet");
                    break;
                case 6:
                    tip = "历史";
                    desc = mData.optString("history");
                    break;
                case 7:
                    tip = "近代";
                    desc = mData.optString("modern");
                    break;
                case 8:
                    tip = "名人";
                    desc = mData.optString("celebrity");
                    break;
            }

            aq.id(R.id.tvIntroTip).text("【" + tip + "】");
            aq.id(R.id.tvIntro).text(getStr(desc, ""));
        }
    }

    boolean isCollect = false;

    /**
     * 展示收藏 是否
     *
     * @param obj
     */
    private void IsCollectData(JSONObject obj) {
        if (obj != null) {
            // optBoolean gives false when data is missing, so the button then shows as not a
            // favourite.
            isCollect = obj.optBoolean("data");
            showCollect();
        }
    }

    /**
     * 收藏 返回结果
     *
     * @param obj
     */
    private void CollectData(JSONObject obj) {

        if (obj != null) {
            int code = obj.optInt("code");
            // Only code 1 counts as success; the state is flipped locally instead of being fetched
            // again, e.g. false becomes true and the toast says 添加收藏成功. Any other code besides 2,
            // which analysis handles, changes nothing.
            if (code == 1) {
                isCollect = !isCollect;
                showCollect();
                showToast(isCollect ? "添加收藏成功" : "取消收藏成功");
            }
        }
    }

    /**
     * 显示收藏 UI
     */
    private void showCollect() {
        // The favourite state is shown only through the button's selected flag.
        ibCollect.setSelected(isCollect);
    }

}
