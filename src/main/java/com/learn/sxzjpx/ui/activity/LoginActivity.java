/*
 * Login screen that prefills the saved username and password fields and sends the typed
 * credentials to the server. Before each request it stores a new random client_id. On success it
 * keeps the parsed user in MyApplication and saves the username and the raw response. It then
 * opens HomepageActivity and closes itself. The register link opens a web page in WebViewActivity,
 * and callDestroy sends the user back to WelcomeActivity.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;

import java.util.UUID;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.iv_logo)
    ImageView imgLogo;
    @BindView(R.id.et_name)
    EditText edUsername;
    @BindView(R.id.et_password)
    EditText edPassword;


    /**
     * Assigned in initViewData; requestLogin and onNetSuccess rely on that having run first.
     */
    private SharedPreUtil sharedPreUtil;

    /**
     * Captured when login is pressed, so onNetSuccess saves the username that was sent, not
     * whatever the field holds when the reply arrives.
     */
    private String username;
    private String password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_login;
    }

    @Override
    public void initViewData() {
        tvVersion.setText(AppUtils.getAppVersionName(this));
        sharedPreUtil = SharedPreUtil.instance();
        edUsername.setText(sharedPreUtil.get("user_username",""));
        // onNetSuccess here and PasswordActivity both put null under user_password, so this field
        // shows only what get returns for that key.
        edPassword.setText(sharedPreUtil.get("user_password",""));
    }

    @OnClick({R.id.iv_login,R.id.tv_zhuce})
    public void onViewClick(View v){
        switch (v.getId()){
            case R.id.iv_login:
                requestLogin();
                break;
            case R.id.tv_zhuce:
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("url","http://portal.example/device/register.do");
                intent.putExtra("title","注册账号");
                startActivity(intent);
                break;
            default:
                break;
        }
     }


    /**
     * 请求登录
     */
    void requestLogin(){
        // The loading text is set even when the check below fails and nothing is sent.
        getLoadingCustom().setMessage("正在登录...");
        username = edUsername.getText().toString();
        password = edPassword.getText().toString();
        // If the two-argument isEmpty check holds, only a toast is shown and no request is made.
        if (StringUtils.isEmpty(username,password)){
            ToastUtils.show("帐号密码不能为空！");
        } else {
            try {
                String uuid = UUID.randomUUID().toString();
                // Every login attempt replaces the stored client_id with a fresh random UUID
                // before the request parameters are built.
                sharedPreUtil.put("client_id",uuid);
                NetXutils.instance().post(HttpUrl.CODE_LOGIN,RequestParamsFactory.getLogin(username,password),this);
            } catch (Exception e) {
                // Exceptions while building or posting the request are only printed; the user sees
                // no message.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        if (result.requestCode == HttpUrl.CODE_LOGIN){
            LoginBean loginBean = GsonUtils.gson().fromJson(result.resultString,LoginBean.class);
            // The parsed user is stored before HomepageActivity starts. Other screens read it
            // through MyApplication, such as RecordActivity's user id and uuid.
            MyApplication.setUserLoginBean(loginBean);
            //保存登录信息
            sharedPreUtil.put("user_username",username);
            // The password is not kept on the device; null also removes one saved before.
            sharedPreUtil.put("user_password",null);
            // The raw JSON reply is saved unchanged under user_info.
            sharedPreUtil.put("user_info",result.resultString);
            startActivity(new Intent(this, HomepageActivity.class));
            // Finishing means pressing back on the home screen does not return here.
            finish();
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Errors are shown only for the login request, and the no-network code is skipped.
        if (resultError.errorCode != NetResultBean.CODE_ERROR_NONET && resultError.requestCode == HttpUrl.CODE_LOGIN){
            ToastUtils.show(resultError.resultMessage);
        }
    }

    @Override
    public void callDestroy() {
        super.callDestroy();
        // CLEAR_TOP brings an existing WelcomeActivity in the task forward and closes the
        // activities above it, with isFinish set to true.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("isFinish",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
