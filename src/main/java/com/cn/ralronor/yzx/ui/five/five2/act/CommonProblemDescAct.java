/*
 * Help-centre answer page: the id from the extras is posted to helpcenterDetail, and a code 1
 * reply puts the title into tvTitle and the content HTML into the web view; the layout's time
 * field is hidden.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问题详情: the answer to one common problem (extra "id", int) of the help centre.
 */
public class CommonProblemDescAct extends QTBaseActivity {

    private int id;

    @Override
    public int bindLayout() {
        return R.layout.a_text_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without extras id stays 0 and is still requested.
        id = parms == null ? 0 : parms.getInt("id");
    }

    @Override
    public void initView() {
        setTitle("问题详情", "", true);
        aq.id(R.id.tvTime).gone();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        qtHttpClient.ajaxPost(0, CloubApi.helpcenterDetail, params, new IDataConstructor() {
            @Override
            public void start(int ajaxId) {
                showLoading();
            }

            @Override
            public void end(int ajaxId) {
                hiddenLoading();
            }

            @Override
            public void success(int ajaxId, JSONObject data, AjaxStatus status) {
                JSONObject obj = data.optJSONObject("data");
                // A failure code or missing data object only toasts desc, leaving the title and
                // web view empty.
                if (data.optInt("code") == 1 && obj != null) {
                    aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
                    WebViewUtil.loadHtml((WebView) aq.id(R.id.webView).getView(), obj.optString("content"));
                } else {
                    showToast(data.optString("desc"));
                }
            }

            // Nothing is done here, and the request carries no sessionId, unlike ApplyRefundAct's.
            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }
}
