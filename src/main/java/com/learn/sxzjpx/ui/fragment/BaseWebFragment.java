/*
 * Template for home tabs that show a web page. Subclasses supply the title resource and the URL;
 * initViewData sets the title, applies the shared WebView settings and then loads the URL.
 */
package com.learn.sxzjpx.ui.fragment;

import android.webkit.WebView;

import butterknife.BindView;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.activity.BaseWebActivity;
import com.learn.sxzjpx.utils.MD5;

/**
 * 首页网页标签页：标题栏 + WebView
 */
public abstract class BaseWebFragment extends BaseFragment {
    @BindView(R.id.webView)
    WebView webView;

    /** 标题栏文字 */
    abstract int getTitleId();

    /** 要加载的页面地址 */
    abstract String getUrl();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void initViewData() {
        tv_navigation.setText(getResources().getString(getTitleId()));
        BaseWebActivity.setupWebView(webView);
        webView.loadUrl(getUrl());
    }

    /** 网页校验: MD5(user_id + uuid) */
    String getDigest() {
        // Needs a logged-in user, since getUserBean().user is dereferenced for its uuid.
        return MD5.toMd5(MyApplication.getLoginUserId() + MyApplication.getUserBean().user.uuid);
    }
}
