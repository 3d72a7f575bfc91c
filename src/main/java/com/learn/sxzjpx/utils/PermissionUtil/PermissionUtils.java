/*
 * Guards an activity behind camera and external-storage permissions and reports success to the
 * caller's callback. The activity forwards its permission results and activity results here;
 * requestPermiss either reports success at once or asks permissionRequest for the missing
 * permissions. A refusal reaches the inner onError, whose dialog leads back into requestPermiss or
 * out to the settings screen. Each pass through requestPermiss counts as an attempt, including the
 * return from a settings screen, and the third attempt closes the activity instead of asking
 * again.
 */
package com.learn.sxzjpx.utils.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * 权限管理
 */
public class PermissionUtils {
    private Activity activity;
    /**
     * One request code serves the runtime request, the permission settings screen and the
     * unknown-sources settings screen, so a return from either screen lands in the same branch of
     * onActivityResult.
     */
    public final static int REQUEST_CODE_PERMS = 0x501;
    private final PermissionRequest permissionRequest;
    // 必须要有的权限
    String[] perms = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final PermissionRequest.ResultCallBack callBack;
    //请求次数，超过两次则关闭页面
    private int requestPermsCount;


    public PermissionUtils(Activity activity, PermissionRequest.ResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        // The wrapped callback decides what a refusal means here; a success is passed straight on
        // through requestOk.
        permissionRequest = new PermissionRequest(activity, new PermissionRequest.ResultCallBack() {
            @Override
            public void onSuccess(int requestCode) {
                requestOk();
            }

            @Override
            public void onError(int requestCode) {
                // Refusals under any other request code are dropped without a dialog or a retry.
                if (REQUEST_CODE_PERMS == requestCode) {
                    new AlertDialog.Builder(PermissionUtils.this.activity)
                                  .setCancelable(false)
                                  .setTitle("权限请求")
                                  .setMessage("App需要授予特定权限，否则无法正常使用")
                                  .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                          // 不需要再提示使用系统设置也得授权
                                          if (permissionRequest.shouldShowRequestPermissionRationales(perms)) {
                                              permissionRequest.requestSettingPermissions(REQUEST_CODE_PERMS);
                                          } else {
                                              requestPermiss();
                                          }
                                      }
                                  })
                                  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                          // Cancelling does not end the flow: it spends another
                                          // attempt, so a user who keeps refusing reaches the
                                          // limit and the activity closes.
                                          requestPermiss();
                                      }
                                  }).show();
                }
            }
        });
    }


    public void requestPermiss() {
        // The count only rises and is never reset. Worked case: the first call makes it 1, a
        // refusal and a retry make it 2, and the next retry makes it 3, which is greater than 2,
        // so the activity finishes without checking permissions again.
        requestPermsCount += 1;
        if (requestPermsCount > 2) {
            activity.finish();
        } else if (permissionRequest.hasPermission(perms)) {
            requestOk();
        } else {
            permissionRequest.requestPermissions(perms, REQUEST_CODE_PERMS);
        }
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 从设置页返回后重新请求权限
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the settings screens are matched only by request code; resultCode and data
        // are ignored, and the permissions are checked again from scratch.
        if (REQUEST_CODE_PERMS == requestCode) {
            requestPermiss();
        }
    }


    /**
     * 检查安装未知应用
     */
    boolean isOPermission() {
        boolean allowed = true;
        // Before Android O there is no per-app unknown-sources switch, so the method reports true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                new android.support.v7.app.AlertDialog.Builder(activity)
                              .setTitle("权限请求")
                              .setCancelable(false)
                              .setMessage("App需要允许 \"安装未知应用程序\" 权限 否则无法正常使用")
                              .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                      Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                                      // Opening the settings screen with the shared request code
                                      // means that coming back from it runs requestPermiss, which
                                      // also uses up one attempt.
                                      activity.startActivityForResult(intent, REQUEST_CODE_PERMS);
                                  }
                              })
                              .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                      activity.finish();
                                  }
                              }).show();
                // The dialog does not block, so false is returned right away and the user's choice
                // has its effect later.
                allowed = false;
            }
        }
        return allowed;
    }


    private void requestOk() {
        if (callBack != null) {
            // The caller is always told REQUEST_CODE_PERMS, whether success came from an existing
            // grant or from a fresh one.
            callBack.onSuccess(REQUEST_CODE_PERMS);
        }
    }
}
