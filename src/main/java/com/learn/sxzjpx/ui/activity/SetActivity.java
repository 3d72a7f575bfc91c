/*
 * Settings screen where each row click opens another screen, logs out through
 * appRequest.loginOut(0), starts the face liveness check or clears cached files. The face liveness
 * row is shown only when the channel name is exactly "app". Clearing the cache deletes files on an
 * IO thread and reports back on the main thread.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 设置中心
 */
public class SetActivity extends BaseActivity {

    @BindView(R.id.tv_faceliveness)
    TextView tvFaceLiveness;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_set;
    }

    @Override
    public void initViewData() {
        tv_navigation.setText(R.string.str_activity_set);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tvFaceLiveness.setVisibility(AppUtils.getChannelName().equals("app") ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_password, R.id.tv_logout, R.id.tv_about, R.id.tv_faceliveness, R.id.iv_left, R.id.tv_cache})
    public void onClick(View view) {
        // One intent is built for every click, and only the cases that start a screen use it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_password:
                intent.setClass(this, PasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                appRequest.loginOut(0);
                break;
            case R.id.tv_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            //人脸识别检测
            case R.id.tv_faceliveness:
                // threeLivenessType() runs before the liveness screen starts; the type extra
                // passed to it is 0.
                threeLivenessType();
                intent.setClass(this, FaceLivenessExpActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            //清除缓存
            case R.id.tv_cache:
                clearCache();
                break;
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // The four targets are deleted in list order by one background task.
        File dir = ManageFile.getAppDir();
        final ArrayList<File> list = new ArrayList<>();
        list.add(new File(dir, "app_webview"));
        list.add(new File(dir, "cache"));
        list.add(new File(dir, "files"));
        list.add(MyApplication.getJsonDir());
        // The waiting dialog stays up until the deletion ends and the subscriber runs on the main
        // thread.
        showWaitingDialog();
        // map does the deletion on the Schedulers.io() thread chosen by subscribeOn; its null
        // result only signals that the work is done.
        Observable.just(list).map(new Func1<ArrayList<File>, Object>() {
            @Override
            public Object call(ArrayList<File> files) {
                for (File f : files) {
                    ManageFile.deleteFile(f);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // This runs on the main thread because of observeOn, so the dialog and
                        // toast can be touched here.
                        dismWaitingDialog();
                        ToastUtils.showCenter("清除缓存成功", Toast.LENGTH_SHORT);
                    }
                });

    }
}
