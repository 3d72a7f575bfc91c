/*
 * Yearly study-record viewer built on a web view. It first requests the list of years; the first
 * time it gets them, it adds one tab per year. It then loads the record page for the selected
 * year, with user_id, year and a digest in the query. Picking a tab updates position and reloads
 * the page. A success with no years shows the no-data view instead.
 */
package com.learn.sxzjpx.ui.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.YearsBean;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.MD5;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ToastUtils;

/**
 * 学习记录
 */

public class RecordActivity extends BaseWebActivity {

    @BindView(R.id.iv_left)
    ImageView imgLeft;
    @BindView(R.id.tv_navigation)
    TextView tvTitle;
    @BindView(R.id.tl_top_indicator)
    TabLayout tlTopIndicator;
    @BindView(R.id.webView)
    WebView webView;

    /**
     * Filled once from the server reply; tab order matches this array.
     */
    private String[] years;

    /**
     * Index into years of the selected tab; 0 selects the first year.
     */
    private int position = 0;

    /**
     * Base page address; the query string is appended in initWebView().
     */
    private String recordUrl= "http://portal.example/device/user_record.do";

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViewData() {
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.mipmap.nav_back);
        tvTitle.setText(getResources().getString(R.string.study_record));
        // The page is not loaded until the years reply arrives.
        initData();   //获取年
    }

    void initWebView(String url) {
        // The base class prepares the web view before each load.
        initWeb();
        webView.loadUrl(url);
    }

    /**
     * 获取年
     */
    void initData(){
        NetXutils.instance().post(HttpUrl.CODE_USER_RECORD_YEAR, RequestParamsFactory.getUserRecordYears(), this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // The hint view is hidden on any successful reply.
        rlHintView.setVisibility(View.GONE);
        String json = result.resultString;
        if (result.requestCode == HttpUrl.CODE_USER_RECORD_YEAR){
            YearsBean yearsBean = GsonUtils.gson().fromJson(json,YearsBean.class);
            if (yearsBean.status == 1){
                // Tabs are built only while the layout is empty, so a repeated reply just reloads
                // the page without duplicating tabs.
                if (tlTopIndicator.getTabCount() == 0) {
                    if (yearsBean.years != null && yearsBean.years.size() > 0) {
                        years = new String[yearsBean.years.size()];
                        yearsBean.years.toArray(years);
                        initTabLayout();
                    } else {
                        // With no years the method returns before loading, because initWebView()
                        // indexes years[position].
                        showNoData();
                        return;
                    }
                }
                initWebView();
            }
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // A no-network error also switches to the no-network view; every error shows its message.
        if (resultError.errorCode == NetResultBean.CODE_ERROR_NONET){
            showNoNetwork();
        }
        ToastUtils.show(resultError.resultMessage);
    }

    @OnClick({R.id.rl_left})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rl_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The listener is added after all tabs exist, so the automatic selection of the first tab does
     * not trigger a load; onNetSuccess loads the first year itself.
     */
    void initTabLayout(){
        for (int i = 0; i < years.length; i++) {
            tlTopIndicator.addTab(tlTopIndicator.newTab().setText(years[i]+"年"));
        }
        tlTopIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs were added in years order, so the tab position is also the index into
                // years.
                position = tab.getPosition();
                initWebView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public WebView getInitWebView() {
        // Supplies the bound webView to the base class.
        return webView;
    }

    public void initWebView() {
        // The digest source joins the user id and the user's uuid with no separator: id "12" and
        // uuid "ab" give "12ab". That string is passed to MD5.toMd5.
        String digestSource = MyApplication.getLoginUserId()+MyApplication.getUserBean().user.uuid;
        // The query values are appended as they are, without URL encoding, and years must already
        // be filled for years[position].
        initWebView(recordUrl+"?user_id="+MyApplication.getLoginUserId()+"&year="+years[position]+"&digest="+ MD5.toMd5(digestSource));
    }
}
