/*
 * Shows a goods detail HTML string in a WebView. The content may arrive before or after the view
 * is built: setData stores it and renders at once only when the WebView exists, and initView
 * renders whatever content was stored, so either order ends with the page shown.
 */
package com.cn.ralronor.yzx.ui.four.fgm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.utils.WebViewUtil;

@SuppressLint("ValidFragment")
public class ShopDescFgm extends QTBaseFragment{

    private int id;
    private String content;//商品详情

    private WebView webView;

    public ShopDescFgm() {
    }

    public ShopDescFgm(int id) {
        this.id = id;
    }

    public void setData(String content){
        this.content = content;
        if(webView!=null){
            WebViewUtil.loadHtml(webView,content);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.f_shop_web;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {

        webView = (WebView) aq.id(R.id.webView).getView();
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled and single-column layout is used, fitting the HTML to the screen
        // width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebViewUtil.loadHtml(webView, content);
    }

}
