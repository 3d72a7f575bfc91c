/*
 * Shows the about screen: the app version plus consulting QQ, phone and system name taken from the
 * logged-in user bean held by MyApplication. The base class inflates the layout, binds these views
 * and then calls initViewData once, so the fields are ready here.
 */
package com.learn.sxzjpx.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.utils.AppUtils;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity {


    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_qq)
    TextView tv_qq;
    @BindView(R.id.tv_tel)
    TextView tv_tel;
    @BindView(R.id.tv_system_name)
    TextView tv_system_name;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_about;
    }

    @Override
    public void initViewData() {
        tv_version.setText(AppUtils.getAppVersionName(this));
        tv_navigation.setText(getResources().getString(R.string.str_activity_about));
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);

        // Both lines are formatted even when the value is empty; the checks below then hide a line
        // whose value is null or empty.
        tv_qq.setText(String.format(getResources().getString(R.string.str_consulting_QQ),
                MyApplication.getUserBean().qq));
        tv_tel.setText(String.format(getResources().getString(R.string.str_consulting_phone),
                MyApplication.getUserBean().tel));
        if(TextUtils.isEmpty(MyApplication.getUserBean().qq)){
            tv_qq.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(MyApplication.getUserBean().tel)){
            tv_tel.setVisibility(View.GONE);
        }
        tv_system_name.setText(MyApplication.getUserBean().system_name);

    }

    /**
     * The back arrow, made visible above, just finishes the screen.
     */
    @OnClick(R.id.iv_left)
    public void goback(){
        finish();
    }




}
