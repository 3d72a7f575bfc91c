/*
 * Base for activities that show a web page: the subclass hands over its WebView, and initWeb
 * applies the shared settings to it.
 */
package com.learn.sxzjpx.ui.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面基类，子类提供要设置的WebView
 */
public abstract class BaseWebActivity extends BaseActivity {

    public abstract WebView getInitWebView();

    /**
     * Call after views are bound, since subclasses return their bound field from getInitWebView.
     */
    void initWeb() {
        setupWebView(getInitWebView());
    }

    /**
     * 开启JavaScript，页面内的链接在本WebView中打开（网页Fragment共用）
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }
}
