/*
 * Loads one notice by id from CloubApi.noticeDetail as soon as the view is set up, then shows its
 * title, time and HTML content. The id read in initParms is sent together with the session id. A
 * loading indicator runs from start to end of the request.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息详情: one notice of the message centre (extra "id", String); reading it marks it read on the
 * server.
 */
public class NewsDescAct extends QTBaseActivity {

    private String id;

    @Override
    public int bindLayout() {
        return R.layout.a_text_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        // A missing Bundle gives an empty id; a Bundle without the key gives null from getString.
        id = parms == null ? "" : parms.getString("id");
    }

    @Override
    public void initView() {
        setTitle("消息详情", "", true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(0, CloubApi.noticeDetail, params, new IDataConstructor() {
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
                // Both conditions are needed: code 1 with no data object still falls to the toast
                // branch, so the views are filled only from an object that is present.
                if (data.optInt("code") == 1 && obj != null) {
                    aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
                    aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"), ""));
                    // content is rendered as HTML in the WebView through WebViewUtil rather than
                    // set as plain text.
                    WebViewUtil.loadHtml((WebView) aq.id(R.id.webView).getView(), obj.optString("content"));
                } else {
                    showToast(data.optString("desc"));
                }
            }

            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
                isLogin(true, true);
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }
}
