/*
 * Password change form. The done button checks, in order, that the current, new and confirm fields
 * are non-empty and that confirm equals new. The first failing check shows its hint and stops.
 * Otherwise the current and new passwords are posted. A reply with status 1 shows the server
 * message, clears the saved password and closes the screen; any other status only shows the
 * message.
 */
package com.learn.sxzjpx.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.PasswordBean;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;

/**
 * 密码修改界面
 */

public class PasswordActivity extends BaseActivity {

    @BindView(R.id.et_current_password)
    EditText EtCurrentPassword;
    @BindView(R.id.et_new_password)
    EditText EtNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText EtConfirmPassword;

    /**
     * Re-read from the fields on every done click.
     */
    private String StrConfirmPassword;
    private String StrNewPassword;
    private String StrCurrentPassword;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_password;
    }

    @Override
    public void initViewData() {
        // The navigation views come from the base class; this screen shows the back icon and a
        // "done" text button.
        iv_left.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_navigation.setText(getResources().getString(R.string.str_activity_password));
        tv_right.setText(R.string.app_done);
        iv_left.setImageResource(R.mipmap.nav_back);
    }

    @OnClick({R.id.iv_left, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                StrNewPassword = EtNewPassword.getText().toString();
                StrConfirmPassword = EtConfirmPassword.getText().toString();
                StrCurrentPassword = EtCurrentPassword.getText().toString();

                // Each break leaves the switch, so a failed check skips the request.
                if (StringUtils.isEmpty(StrCurrentPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_current_password_hint));
                    break;
                }
                if (StringUtils.isEmpty(StrNewPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_new_password_hint));
                    break;
                }
                if (StringUtils.isEmpty(StrConfirmPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_confirm_password_hint));
                    break;
                }
                // The comparison is exact and case- and whitespace-sensitive: "abc " and "abc"
                // count as a mismatch.
                if (!StrConfirmPassword.equals(StrNewPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_confirm_password_error));
                    break;
                }

                // Only the current and new values are sent; the confirm field is checked locally
                // only.
                NetXutils.instance().post(HttpUrl.CODE_PASSWORD, RequestParamsFactory.getChangePassword(StrCurrentPassword,StrNewPassword), this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        String json = result.resultString;
        // Only the password-change reply is handled; a status of 1 counts as success.
        if (result.requestCode == HttpUrl.CODE_PASSWORD) {
            PasswordBean passwordBean = GsonUtils.gson().fromJson(json, PasswordBean.class);
            if (passwordBean.status == 1){
                ToastUtils.show(passwordBean.message);
                // Clears the saved password that LoginActivity uses to prefill its password field.
                SharedPreUtil.instance().put("user_password",null);
                finish();
            } else {
                ToastUtils.show(passwordBean.message);
            }
        }
    }


    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Every error is shown here, including no-network errors and any request code.
        ToastUtils.show(resultError.resultMessage);
    }
}
