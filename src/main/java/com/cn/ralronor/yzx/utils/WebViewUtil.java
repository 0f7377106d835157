package com.cn.ralronor.yzx.utils;

import android.webkit.WebView;

import com.cn.ralronor.yzx.url.CloubApi;

/**
 * Shows the server's rich text (an HTML fragment) in a WebView. Root-relative image paths
 * resolve against the image server; images are fitted to the width.
 */
public class WebViewUtil {

    /** Page with the usual margin. */
    public static final int MODE_NORMAL = 0;
    /** Page without margin, for content that brings its own layout. */
    public static final int MODE_FULL = 1;

    public static void loadHtml(WebView webView, String html) {
        loadHtml(webView, html, MODE_NORMAL);
    }

    public static void loadHtml(WebView webView, String html, int mode) {
        if (webView == null) {
            return;
        }
        String body = StringUtil.isEmpty(html) ? "" : html;
        String margin = mode == MODE_FULL ? "0" : "8px";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body{margin:" + margin + ";word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}</style></head><body>"
                + body + "</body></html>";
        webView.loadDataWithBaseURL(CloubApi.SERVLET_URL_IMAGE + "/", page, "text/html", "utf-8", null);
    }
}
