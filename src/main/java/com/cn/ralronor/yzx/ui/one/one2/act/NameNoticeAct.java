/*
 * Fetches one dictionary entry with a GET to CloubApi.dictonaryGet followed by the RulesType.mmxz
 * key, and renders the returned string as HTML in the screen's WebView.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import org.json.JSONObject;

/**
 * 命名须知: the naming-service notes (dictionary key wyww_mmxz, HTML), from AskNameAct's title.
 */
public class NameNoticeAct extends QTBaseActivity {

    /**
     * Kept as a field because the anonymous callback fills it after the request returns.
     */
    private WebView webView;

    @Override
    public int bindLayout() {
        return R.layout.a_webview;
    }

    @Override
    public void initView() {
        setTitle("命名须知", "", true);
        webView = (WebView) aq.id(R.id.webView).getView();
        qtHttpClient.ajaxGet(0, CloubApi.dictonaryGet + RulesType.mmxz, new IDataConstructor() {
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
                // On code 1 the data field is a string, not an object, and goes straight to
                // loadHtml; any other code shows desc as a toast.
                if (data.optInt("code") == 1) {
                    WebViewUtil.loadHtml(webView, data.optString("data"));
                } else {
                    showToast(data.optString("desc"));
                }
            }

            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }
}
