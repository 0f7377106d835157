package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5详情: the page of an H5 banner (ad type 1). The extra "data" is a JSON string holding the page
 * "id", or the whole ad, whose page is "ids" ("id" being the ad's own); the page comes from the H5 server like AdvertisingAct's.
 */
public class H5Act extends QTBaseActivity {

    private WebView webView;
    private String id = "";

    @Override
    public int bindLayout() {
        return R.layout.a_webview;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null && !StringUtil.isEmpty(parms.getString("data"))) {
            try {
                JSONObject obj = new JSONObject(parms.getString("data"));
                id = obj.optString("ids", obj.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        setTitle("详情", "", true);
        webView = aq.id(R.id.webView).getWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("http://" + CloubApi.IP_IM + ":8088?id=" + id
                + "&sessionId=" + UserData.getInstance().getSessionId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
