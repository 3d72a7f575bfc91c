/*
 * Wraps Android runtime permission handling for one activity. hasPermission checks the current
 * grants and requestPermissions shows the system prompt. The activity must forward its own
 * onRequestPermissionsResult to this class, which then reports the outcome to ResultCallBack as
 * success or error under the same request code. When the system will no longer prompt,
 * shouldShowRequestPermissionRationales reports it, and requestSettingPermissions opens the app's
 * settings page instead.
 */
package com.learn.sxzjpx.utils.PermissionUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限请求，结果经 ResultCallBack 返回
 */
public class PermissionRequest {
    private final Activity activity;
    private final ResultCallBack callBack;

    public interface ResultCallBack {
        void onSuccess(int requestCode);

        void onError(int requestCode);
    }

    public PermissionRequest(Activity activity, ResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * An empty list returns true; otherwise this returns false at the first permission not
     * granted.
     */
    public boolean hasPermission(String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] perms, int requestCode) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied. Otherwise every entry must be granted; one
        // denial turns the result to error.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onSuccess(requestCode);
        } else {
            callBack.onError(requestCode);
        }
    }

    /**
     * 系统不再弹出请求框时为 true：有未授予的权限且不再需要说明（已选“不再询问”），只能去设置页授权
     */
    public boolean shouldShowRequestPermissionRationales(String... perms) {
        for (String perm : perms) {
            // Granted permissions are skipped. shouldShowRequestPermissionRationale is also false
            // before a permission was ever requested, so this answer is meaningful only after a
            // denial.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** 打开本应用的设置页，返回时经 onActivityResult(requestCode) */
    public void requestSettingPermissions(int requestCode) {
        // The package URI makes the system open this app's details page rather than the general
        // settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
