/*
 * Shows a mobile-network warning as a dialog-only activity, chosen by the int "type" extra. Both
 * known types show the same text; confirming stores mobile_download or mobile_play as true, while
 * cancelling stores nothing. Any dismissal clears the static statusDownload flag and finishes the
 * activity, and an unknown type finishes at once.
 */
package com.learn.sxzjpx.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.view.CustomDialog;

public class DialogActivity extends Activity {
    public static final int TYPE_DOWNLOAD = 501;
    public static final int TYPE_PLAY = 502;

    /**
     * Shared by all instances; read and written only through the synchronized static methods
     * below.
     */
    private static boolean statusDownload = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1 and falls to the default branch, which finishes with no dialog.
        int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case TYPE_DOWNLOAD:
                show("现在是2G/3G/4G网络，请到设置中修改是否允许播放/下载！", type);
                break;
            case TYPE_PLAY:
                show("现在是2G/3G/4G网络，请到设置中修改是否允许播放/下载！", type);
                break;
            default:
                finish();
                break;
        }
    }

    private void show(String message, final int type) {
        CustomDialog dialog = new CustomDialog.Builder(this).setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case TYPE_DOWNLOAD:
                                // Only the confirm button records the choice; cancelling leaves
                                // the stored values unchanged.
                                SharedPreUtil.instance().put("mobile_download", true);

                                break;
                            case TYPE_PLAY:
                                SharedPreUtil.instance().put("mobile_play", true);

                                break;
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();
        // Back and outside taps cannot close it, so the user must press a button.
        dialog.setCancelable(false);
        // Runs after either button's dismiss, so both paths clear the flag and close the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setStatusDownload(false);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static synchronized, so both methods lock on the class and never read or write the flag at
     * the same time.
     */
    public static synchronized void setStatusDownload(boolean statusDownload) {
        DialogActivity.statusDownload = statusDownload;
    }

    public static synchronized boolean getStatusDownload() {
        return statusDownload;
    }
}
