/*
 * Fetches the sysc dictionary entry once the view is built and renders its "data" field as HTML in
 * a WebView. A loading indicator is shown from the start of the request to its end.
 */
package com.cn.ralronor.yzx.ui.five.five2.fgm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import org.json.JSONObject;

public class ManualFgm extends QTBaseFragment {

    WebView webView;

    @Override
    public int bindLayout() {
        return R.layout.f_manual;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        webView = aq.id(R.id.webView).getWebView();
        HttpLoad();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    private void HttpLoad() {
        // The dictionary key is appended directly to the dictonaryGet path and sent as a GET.
        qtHttpClient.ajaxGet(0, CloubApi.dictonaryGet + RulesType.sysc,
                dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            // optString returns "" when "data" is absent.
            String html = data.optString("data");
            showData(html);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }

        @Override
        public void end(int ajaxId) {
            // Runs after success or failure, so the loading indicator never stays up.
            hiddenLoading();
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }
    };

    private void showData(String content) {
        // getStr is given "" as the fallback, so the WebView always receives a string.
        WebViewUtil.loadHtml(webView, getStr(content, ""));
    }

}
