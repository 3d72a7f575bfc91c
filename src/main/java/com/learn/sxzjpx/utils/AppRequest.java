/*
 * Runs two server checks on behalf of an Activity and reacts to their answers. requestStatus asks
 * whether the device's user is still valid; if the returned status is not 1, it shows the message
 * and logs the user out. requestVersion sends the app version; a status of 1 brings up an update
 * dialog. Both send only when a network is available, and both answer through this object's
 * onNetSuccess, which tells them apart by request code. Accepting the update downloads the APK
 * behind a progress dialog and installs it only if its package name and signature set match the
 * installed app.
 */
package com.learn.sxzjpx.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.JsonBaseBean;
import com.learn.sxzjpx.bean.JsonStatusBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IComponentInit;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.view.CustomDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Implements IComponentInit so it can serve as the network callback; the layout, view, dialog and
 * lifecycle methods are empty or return fixed values.
 */
public class AppRequest implements IComponentInit {
    private Activity mContext;

    public AppRequest(Activity context) {
        mContext = context;
    }

    public void requestStatus() {
        if (NetXutils.isNetworkAvailable()) {
            // Common request data plus the client id are encrypted together into a single "param"
            // parameter.
            Map<String, Object> map = RequestParamsFactory.getCommonData();
            map.put("client_id", MyApplication.getClientId());
            RequestParams requestParams = RequestParamsFactory.baseRequestParams();
            requestParams.setUri("http://api.learning.example/device/user_status.do");
            requestParams.addParameter("param", RequestParamsFactory.EncryptJsonStr(map));
            NetXutils.instance().httpRequestX(HttpMethod.POST, HttpUrl.CODE_USER_STATUS, requestParams, this);
        }
    }

    /**
     * type is passed to WelcomeActivity as "type"; a failed status check uses 1, while
     * RecommendFragment uses 0 for a missing user.
     */
    public void loginOut(int type) {
        if (mContext != null) {
            LogUtils.e("退出应用,重新登录");
            Evs.bus.removeAllStickyEvents();
            SharedPreUtil.instance().put("user_info", "");
            Intent intent = new Intent(mContext, WelcomeActivity.class);
            intent.putExtra("type", type);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the user cannot navigate back
            // into logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Drops the Activity reference. After this, loginOut does nothing and isSignedAsInstalledApp
     * returns false.
     */
    public void recycler(){
        mContext=null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void showWaitingDialog() {

    }

    @Override
    public void dismWaitingDialog() {

    }

    @Override
    public void callDestroy() {

    }

    @Override
    public void callStop() {

    }

    @Override
    public boolean isCallDestroy() {
        return false;
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {

        if (result.requestCode == HttpUrl.CODE_USER_STATUS) {
            // A body that is not JSON is ignored for both request codes.
            if (StringUtils.isJson(result.resultString)) {
                JsonStatusBean jsonStatusBean = GsonUtils.gson().fromJson(result.resultString, JsonStatusBean.class);
                // Any status other than 1 forces a logout with type 1 after a long centred toast.
                if (jsonStatusBean.status != 1) {
                    ToastUtils.showCenter(jsonStatusBean.message, Toast.LENGTH_LONG);
                    loginOut(1);
                }

            }
        }else if (result.requestCode == HttpUrl.CODE_VERSION) {
            if (StringUtils.isJson(result.resultString)) {
                JsonBaseBean jsonBaseBean = GsonUtils.gson().fromJson(result.resultString, JsonBaseBean.class);
                // For the version check, status 1 is the signal that an update is available.
                if (jsonBaseBean.status== 1) {
                    showDialogUpdate();
                }

            }
        }
    }

    /**
     * Errors from both requests are ignored; a failed check simply has no effect.
     */
    @Override
    public void onNetError(NetResultBean.ResultError resultError) {

    }

    public void requestVersion() {
        if (NetXutils.isNetworkAvailable()) {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("version", AppUtils.getAppVersionName(MyApplication.getContext()));
                map.put("device", "2");
                RequestParams requestParams = RequestParamsFactory.baseRequestParams();
                requestParams.setUri("http://api.learning.example/device/version_check.do");
                requestParams.addParameter("param", RequestParamsFactory.EncryptJsonStr(map));
                NetXutils.instance().httpRequestX(HttpMethod.POST, HttpUrl.CODE_VERSION, requestParams, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showDialogUpdate() {
        // The dialog is built on mContext, so this runs only while the Activity is still held.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("检测到有新版本更新");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadNewVersionProgress();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 下载新版本
     */

    protected void loadNewVersionProgress() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        // The dialog cannot be dismissed by the user; it closes only through the download
        // callbacks.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        final File file = new File(ManageFile.getSdcardCacheDir(), "app.apk");
        // A leftover file from an earlier download is removed before the new download writes to
        // the same path.
        if (file.exists()) {
            file.delete();
        }
        RequestParams params = new RequestParams("http://cdn.learning.example/apk/app.apk");
        params.setSaveFilePath(file.getAbsolutePath());
        NetXutils.instance().getHttp().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The downloaded APK is installed only after it passes the package and signature
                // comparison.
                if (isSignedAsInstalledApp(result)) {
                    AppUtils.installApk(mContext, result);
                } else {
                    progressDialog.cancel();
                    ToastUtils.showCenter("更新失败,请重试!", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.cancel();
                ToastUtils.showCenter("更新失败,请重试!", Toast.LENGTH_LONG);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progressDialog.cancel();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The maximum is taken from the reported total and cast to int, e.g. a total of
                // 5242880 bytes sets max 5242880; progress is then the bytes received.
                if (progressDialog.getMax() != total) {
                    progressDialog.setMax((int) total);
                }
                progressDialog.setProgress((int) current);
            }

        });
    }

    /**
     * Returns true only when the archive parses, both the archive and the installed app report
     * signatures, the package names match, and the two signature sets are equal.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        if (mContext == null || apk == null) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Comparing as sets ignores the order and any repeats of signatures.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
