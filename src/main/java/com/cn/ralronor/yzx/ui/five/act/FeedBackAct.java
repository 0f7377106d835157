/*
 * Collects free-text feedback and posts it with the session id to the suggestion-save endpoint.
 * Pressing btnSave runs LoadSave, which rejects empty text with a toast and otherwise posts under
 * ajax id 0. dataConstructor then toasts the server's desc and closes the screen on code 1.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：意见反馈
 */
public class FeedBackAct extends QTBaseActivity implements View.OnClickListener {

    @Override
    public int bindLayout() {
        return R.layout.a_feed_back;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        setTitle("投诉建议", "", true);
        aq.id(R.id.btnSave).clicked(this);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                LoadSave();
                break;
        }
    }

    private void LoadSave() {
        String content = getStr(R.id.etContent);
        // Empty input stops here with a prompt, so no request is sent.
        if (StringUtils.isEmpty(content)) {
            showToast("请先输入您的意见");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("content", content);
            qtHttpClient.ajaxPost(0, CloubApi.suggestionSave, params, dataConstructor);
        }
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            // Any code other than 1 leaves the screen open with the typed text, so the user can
            // retry after reading desc.
            switch (ajaxId) {
                case 0:
                    showToast(desc);
                    if (code == 1) {
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // Delegates this callback to the base class's showLogin instead of handling the reply
            // here.
            showLogin();
        }
    };

}
