/*
 * Shows one activity's details and lets the user collect it, share it or enroll in it. The id read
 * from the incoming bundle drives two requests: request 0 loads the detail for ShowData, and
 * request 1 toggles the collected state. ShowData fills the title, time, HTML body, applicant
 * count, collect icon, joined-users row and enroll button, and keeps the reply in actObj. Share
 * and the collect-state update both wait until actObj is set. Enrolling opens ApplyInfoAct with
 * request code 100, and a RESULT_OK reply reloads the detail so the count, joined users and button
 * are current.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ApplyPeopleAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.WebViewUtil;
import com.cn.ralronor.yzx.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：活动详情
 */
public class ActivityDescAct extends QTBaseActivity implements View.OnClickListener{
    private WebView webView;
    private ApplyPeopleAdapter adapter;
    private HorizontalListView listView;
    private List<JSONObject> list=new ArrayList<>();
    /**
     * The incoming bundle is kept so it can be forwarded unchanged to ApplyInfoAct, which reads
     * the same "id" key.
     */
    private Bundle data;
    /**
     * Bundle.getInt returns 0 when the "id" key is absent.
     */
    private int id;
    //是否收藏
    private boolean isCollect;
    private String title;
    private String content;
    /**
     * Holds the last detail object; it stays null until a reply with "data" arrives.
     */
    private JSONObject actObj;
    @Override
    public int bindLayout() {
        return R.layout.a_activity_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        this.data=parms;
        id=parms.getInt("id");
    }
    @Override
    public void initView() {
        setTitle("活动详情","",true);
        webView=aq.id(R.id.webView).getWebView();
        listView=(HorizontalListView) aq.id(R.id.listView).getView();
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.ivCollect).clicked(this);
        aq.id(R.id.ivShare).clicked(this);

        WebSettings webSettings = webView.getSettings();
        //设置webview支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置webview自适应屏幕显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        initListView();
        // The detail is requested once per creation of the screen, and again only after a
        // successful enrollment.
        Load();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivCollect:
                // Collecting is sent only when isLogin(true, false) returns true.
                if(isLogin(true,false)) {
                    LoadCollect();
                }
                break;
            case R.id.ivShare:
                // Sharing needs the image from the loaded detail, so it is skipped until actObj is
                // set; the title is taken from the text already on screen.
                if (actObj!=null) {
                    share(6,getStr(R.id.tvTitle),"你的好友正在观看，点击查看更多活动详情！"
                            ,id,actObj.optString("image"));
                }
                break;
            case R.id.btnEnter:
                if(isLogin(true,false)) {
                    // Request code 100 is the value onActivityResult checks before reloading.
                    BaseStartActivity(ApplyInfoAct.class, data,100);
                }
                break;
        }
    }
    private  void initListView(){
        if (adapter==null){
            adapter=new ApplyPeopleAdapter(act, list,R.layout.item_apply_people);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            // Every request shows the loading indicator here, and end hides it again.
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code=data.optInt("code");
            String desc=data.optString("desc");
            switch (ajaxId) {
                case 0:
                    ShowData(data);
                    break;
                case 1:
                    showToast(desc);
                    // Only code 1 changes state. The new collected flag is derived from the
                    // message text: a desc containing "取消" means uncollected, and any other desc
                    // means collected.
                    if (code==1){
                        // Without a loaded detail the collect reply only shows its toast.
                        if (actObj!=null) {
                            if (desc.contains("取消")) {
                                isCollect = false;
                            } else {
                                isCollect = true;
                            }
                            showIsCollect();
                        }
                    }

                    break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            if (!isLogin(true,true)){
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }
    };

    private void Load() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);

        qtHttpClient.ajaxPost(0, CloubApi.activityDetail, params, dataConstructor);
    }
    private void LoadCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("activityId", id);

        qtHttpClient.ajaxPost(1, CloubApi.activityCollect, params, dataConstructor);
    }

    protected void ShowData(JSONObject data) {
        JSONObject obj=data.optJSONObject("data");
        // actObj is assigned before the null check, so a reply without "data" clears it and
        // disables sharing.
        actObj=obj;
        if (obj!=null){
            title=obj.optString("name");
            content=obj.optString("remark");
            aq.id(R.id.tvTitle).text(getStr(obj.optString("name"),""));
            aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"),""));
            // The "content" field is HTML rendered in the WebView with full mode.
            loadHtml(obj.optString("content"));
            //报名人数
            aq.id(R.id.tvApplyNum).text("报名："+obj.optString("count"));
            //显示是否收藏
            isCollect=obj.optBoolean("isCollect");
            showIsCollect();
            //以下人员已报名
            JSONArray ja=obj.optJSONArray("JoinUsers");
            JoinUsers(ja);

            boolean isJoin=obj.optBoolean("isJoin"); //是否参与
            int state =obj.optInt("state");
            // The enroll button shows only when the user has not joined and state is not 2; for
            // example, isJoin false with state 1 shows it, while isJoin true hides it.
            if (!isJoin&&state!=2){
                aq.id(R.id.btnEnter).visible();
            }else{
                aq.id(R.id.btnEnter).gone();
            }
        }
    }
    private void showIsCollect() {
        aq.id(R.id.ivCollect).image(isCollect ? R.drawable.bb67: R.drawable.bb47);
    }
    private void JoinUsers(JSONArray ja) {
        // The joined-users list is replaced, not appended, so reloading after enrollment does not
        // duplicate users.
        list.clear();
        if (ja!=null&&ja.length()>0){
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj=ja.optJSONObject(i);
                if (obj!=null){
                    list.add(obj);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    private void loadHtml(String content) {
        WebViewUtil.loadHtml(webView,content,WebViewUtil.MODE_FULL);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the enrollment screen triggers a reload.
        if (resultCode==RESULT_OK){
            switch (requestCode) {
                case 100:
                    Load();
                    break;
                default:
                    break;
            }
        }
    }
}
