/*
 * Shows the page given by the url extra under the title extra, with a back arrow that acts like
 * the system back key.
 */
package com.learn.sxzjpx.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.R;

/**
 * 通用网页，extras: url 地址, title 标题
 */
public class WebViewActivity extends BaseWebActivity {
    @BindView(R.id.webView)
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViewData() {
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tv_navigation.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tl_top_indicator).setVisibility(View.GONE);
        // Settings are applied before loadUrl, so the first page already runs with JavaScript and
        // keeps its links inside this view.
        initWeb();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public WebView getInitWebView() {
        return webView;
    }

    @OnClick({R.id.iv_left, R.id.rl_left})
    public void onClick(View v) {
        // The arrow and its surrounding area share one handler, so a tap on either goes back the
        // same way.
        onBackPressed();
    }
}
