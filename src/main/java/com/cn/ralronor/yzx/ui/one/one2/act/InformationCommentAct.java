/*
 * Lets the user write a comment on an information item. The item arrives as a JSON string in the
 * "data" extra and is parsed into obj. initView uses obj's title as the input hint, and LoadSend
 * posts the session, the item's id as ifmId, and the typed text. A reply with code 1 returns
 * RESULT_OK and closes the screen.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：资讯评论
 */
public class InformationCommentAct extends QTBaseActivity implements View.OnClickListener{
    /**
     * Parsed from the incoming extra; it stays null if parsing throws JSONException.
     */
    private JSONObject obj;
    private EditText etContent;
    @Override
    public int bindLayout() {
        return R.layout.a_information_comment;
    }

    @Override
    public void initParms(Bundle parms) {
        String str=parms.getString("data");
        // An empty or missing extra shows an error toast and ends the screen.
        if (StringUtils.isEmpty(str)){
            showToast("资讯信息异常");
            finish();
        }else{
            try {
                obj=new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        setTitle("写评论","",true);
        aq.id(R.id.btnEnter).clicked(this);
        etContent=(EditText) aq.id(R.id.etContent).getView();
        // The hint is set only when the item was parsed.
        if (obj != null) {
            etContent.setHint("评论:"+obj.optString("title"));
        }
    }

    @Override
    public void doBusiness(Context mContext) {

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
        String content=getStr(R.id.etContent);
        // Empty text is rejected locally, and no request is sent.
        if (StringUtils.isEmpty(content)){
            showToast("评论内容不能为空");
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            // optInt gives 0 when the item has no "id".
            params.put("ifmId", obj.optInt("id"));
            params.put("content", content);
            qtHttpClient.ajaxPost(0, CloubApi.ifmComment, params, dataConstructor);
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
                    // Only code 1 closes the screen; otherwise the typed text stays for another
                    // try after the toast.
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
            // Hides the indicator shown in start.
            hiddenLoading();
        }
    };
}
