/*
 * Shows a web page in a WebView and lets the user share its address. initParms must run before
 * initView, because type picks the address. With type 1 the id value is loaded as the URL itself.
 * With type 2 the address is built on the IM host at port 8088 and carries id and the current
 * session id. The address is kept in the url field so that onRightClick can share it, with the
 * session part removed, together with the image from the launch bundle.
 */
package com.cn.ralronor.yzx.ui.one.v5;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.qt.common.util.tool.Logger;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;

public class AdvertisingAct extends QTBaseActivity {

    private WebView webView;

    private int type;
    private String id;
    private String image;
    /**
     * Stays at this initial value when type is neither 1 nor 2.
     */
    private String url="";

    @Override
    public int bindLayout() {
        return R.layout.a_advertising;
    }

    @Override
    public void initParms(Bundle parms) {
        super.initParms(parms);
        if(parms!=null){
            id=parms.getString("id");
            image=parms.getString("image");
            // getInt returns 0 when "type" is absent, and 0 matches neither branch in initView.
            type=parms.getInt("type");
        }

    }

    @Override
    public void initView() {
        setTitle("", R.drawable.article_icon_share, true);

        webView = aq.id(R.id.webView).getWebView();
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置开启DomStorageEnabled后可以存数据到本地,否则localStorage无法保存数据
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        String sessionId= UserData.getInstance().getSessionId();
        if(type==1){
            url=id;
        }else if(type==2){
            url="http://"+CloubApi.IP_IM+":8088?id="+id+"&sessionId="+sessionId;
        }
        // 日志中隐藏 sessionId
        Logger.e("url:"+String.valueOf(url).replace("sessionId="+sessionId,"sessionId=***"));

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);   //在当前的webview中跳转到新的url
                // Returning true marks the navigation as handled once it has been loaded in this
                // view, so followed links stay inside this screen.
                return true;
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // The shared link leaves out the user's session.
        share(-1,"您的贴心命理风水管家","缘大师优惠享不停，风水命理咨询一折起，免费问事嗨到爆！虚位以待，赶紧来抢券吧！",
                url.replace("&sessionId="+UserData.getInstance().getSessionId(),""),image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Clearing the field after destroy keeps the destroyed view from being reached through it
        // again.
        webView = null;
    }
}
