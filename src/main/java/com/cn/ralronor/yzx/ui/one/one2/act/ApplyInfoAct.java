/*
 * Confirms name and phone before joining an activity. The fields are prefilled from the logged-in
 * user, and the user's area code is stored in the DescriptionTool singleton. That singleton is
 * shared state: onActivityResult updates it when another code is picked in DescriptionAct, and
 * LoadSend reads it to validate and format the phone. A reply with code 1 returns RESULT_OK and
 * closes the screen, which makes ActivityDescAct reload its detail.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：申请——信息确认
 */
public class ApplyInfoAct extends QTBaseActivity implements View.OnClickListener{
    private int id;
    private Bundle data;
    @Override
    public int bindLayout() {
        return R.layout.a_apply_info;
    }

    @Override
    public void initParms(Bundle parms) {
        this.data=parms;
        // This is the activity id that ActivityDescAct forwards in its bundle; it is sent as
        // activityId.
        id=parms.getInt("id");
    }

    @Override
    public void initView() {
        setTitle("信息确认","",true);
        aq.id(R.id.btnEnter).clicked(this);
        // showUser runs first so that the area-code label set by initDescription reflects the
        // user's stored area code.
        showUser();
        initDescription();
    }
    private void initDescription(){
        // A null code from the tool falls back to an empty label.
        aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(),""));
        aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data=new Bundle();
                // onActivityResult matches this request code and reads the chosen value from the
                // "data" extra.
                BaseStartActivity(DescriptionAct.class,data,DescriptionAct.CODE);
            }
        });
    }
    private void showUser(){
        JSONObject user= UserData.getInstance().getUserObj();
        // With no user object the fields stay empty and DescriptionTool keeps whatever area code
        // it already held.
        if(user!=null){
            //姓名
            aq.id(R.id.etName).text(getStr(user.optString("name"),""));
            //手机
            aq.id(R.id.etMobile).text(getStr(user.optString("phone"),""));
            //区号
            DescriptionTool.getInstance().setDescriptionObj("",user.optString("areaCode"));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode) {
                case DescriptionAct.CODE:
                   // A missing intent or an empty "data" string leaves the current area code
                   // unchanged.
                   if (data!=null){
                       String str=data.getStringExtra("data");
                       if (!StringUtil.isEmpty(str)){
                           // The chosen string is handed to the tool first, and the label is then
                           // redrawn from the tool's updated code.
                           DescriptionTool.getInstance().getDescriptionStr(str);
                           aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                       }
                   }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnEnter:
                LoadSend();
                break;
        }
    }
    private void LoadSend() {
        String name=getStr(R.id.etName);
        String mobile=getStr(R.id.etMobile);
        // Checks run in order — name, phone present, then phone format against the area code
        // without its prefix — and only the first failure is shown.
        if (StringUtils.isEmpty(name)){
            showToast("姓名不能为空");
        }else if (StringUtils.isEmpty(mobile)){
            showToast("联系方式不能为空");
        }else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(),mobile)){
            showToast("联系方式格式不正确");
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("activityId", id);
            params.put("name",name);
            // The phone is sent combined with the area code by the tool, not as typed.
            params.put("phone", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            qtHttpClient.ajaxPost(0, CloubApi.activityJoin, params, dataConstructor);
        }
    }
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code=data.optInt("code");
            String desc=data.optString("desc");
            switch (ajaxId) {
                case 0:
                    showToast(desc);
                    // Any other code leaves the form open with the server's message shown.
                    if (code==1){
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            // Pairs with showLoading in start.
            hiddenLoading();
        }
    };
}
