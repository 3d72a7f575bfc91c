/*
 * Launch screen that asks for permissions, then resets the session and routes the user. Once
 * permissions succeed, initData stops the download service, clears the login bean and recycles the
 * database. It then either finishes at once when isFinish is set or, after a short post, opens the
 * login or home screen depending on whether the stored user_info is JSON. Back presses are
 * ignored, and permission and activity results are passed on to PermissionUtils.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.PermissionUtil.PermissionRequest;
import com.learn.sxzjpx.utils.PermissionUtil.PermissionUtils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;

public class WelcomeActivity extends BaseRootActivity {

    private PermissionUtils permissionUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViewData() {
        permissionUtils = new PermissionUtils(this, new PermissionRequest.ResultCallBack() {
            @Override
            public void onSuccess(int requestCode) {
                initData();
            }

            @Override
            public void onError(int requestCode) {

            }
        });
        permissionUtils.requestPermiss();
    }

    void initData() {
        // The reset runs before any routing, so this screen always continues with no user held in
        // memory.
        MyApplication.mApp.unDownloadService();
        MyApplication.setUserLoginBean(null);
        DatabaseManage.recycler();
        boolean isFinish = getIntent().getBooleanExtra("isFinish", false);
        int type = getIntent().getIntExtra("type", 0);

        // isFinish closes this screen without routing; a nonzero type only adds the notice about
        // another device.
        if (isFinish) {
            finish();
        } else {
            if (type != 0) {
                ToastUtils.showCenter("您的账号已在其他设备登录", Toast.LENGTH_LONG);
            }
            // Starting the next screen is posted to the content view with a 10 ms delay rather
            // than run inline.
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAppActivity();
                }
            }, 10);
        }

    }

    void startAppActivity() {
        Intent intent;
        // When the stored user_info is not JSON, the login screen opens; otherwise it is parsed
        // into the app-wide login bean and the home screen opens.
        String json = SharedPreUtil.instance().get("user_info", "");
        if (!StringUtils.isJson(json)) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            LoginBean loginBean = GsonUtils.gson().fromJson(json, LoginBean.class);
            MyApplication.setUserLoginBean(loginBean);
            intent = new Intent(this, HomepageActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so pressing back from the next one does not return here.
        finish();
    }

    /**
     * An empty override, so back does nothing while this screen is up.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to PermissionUtils, which owns the request started in initViewData.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to PermissionUtils as well, alongside the permission results above.
        permissionUtils.onActivityResult(requestCode, resultCode, data);
    }
}
