/*
 * Runs a camera screen that either registers the user's face or checks it against the registered
 * one, depending on the type extra. initViewData builds the action prompt from
 * MyApplication.livenessList and hooks the surface callbacks. onResume opens the front camera, and
 * the preview starts once both the camera and the surface exist. A tap takes one JPEG, which is
 * Base64-encoded and posted to the setup or match endpoint through NetXutils, with this activity
 * receiving the result. Success updates stored state and closes the screen; failure re-enables the
 * button and restarts the preview for another try.
 */
package com.learn.sxzjpx.ui.activity.face;

import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.ui.activity.BaseActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;

/**
 * 人脸采集（extra "type" 0）/ 人脸比对（1）：相机预览，提示活体动作，拍一张照片上传
 */
public class FaceLivenessExpActivity extends BaseActivity implements SurfaceHolder.Callback {

    @BindView(R.id.surface_view)
    SurfaceView surfaceView;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.btn_take_picture)
    Button btnTakePicture;

    /**
     * 0 means collection and any other value means matching, as checked in initViewData and
     * sendPicture.
     */
    private int type;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; together with a non-null camera it decides
     * whether startPreview may run.
     */
    private boolean surfaceReady;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_liveness;
    }

    @Override
    public void initViewData() {
        // A missing extra defaults to 0, so the screen falls back to collection.
        type = getIntent().getIntExtra("type", 0);
        tv_navigation.setText(type == 0 ? R.string.str_face_collect : R.string.str_face_match);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        StringBuilder actions = new StringBuilder();
        // Names are joined with the enumeration comma: a list of Eye then Mouth gives two names
        // with one mark between them. An empty list selects the prompt with no actions.
        for (LivenessTypeEnum liveness : MyApplication.livenessList) {
            if (actions.length() > 0) {
                actions.append("、");
            }
            actions.append(actionName(liveness));
        }
        tvPrompt.setText(actions.length() == 0 ? getString(R.string.str_face_prompt_none)
                : getString(R.string.str_face_prompt, actions.toString()));
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Maps each liveness action to a short instruction label; every value other than the five
     * named cases gets the default label.
     */
    private String actionName(LivenessTypeEnum liveness) {
        switch (liveness) {
            case Eye:
                return "眨眨眼";
            case Mouth:
                return "张张嘴";
            case HeadRight:
                return "向右转头";
            case HeadLeft:
                return "向左转头";
            case HeadUp:
                return "抬头";
            default:
                return "低头";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here and released in onPause, so it is held only while the screen
        // is in front.
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    // 优先打开前置摄像头，打开失败只提示
    private void openCamera() {
        // Guards against opening a second camera if onResume runs while one is still held.
        if (camera != null) {
            return;
        }
        try {
            // Scans all cameras and stops at the first front-facing one; -1 means none was found.
            // In that case Camera.open() picks the first back-facing camera, or returns null when
            // there is none.
            int frontId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontId = i;
                    break;
                }
            }
            camera = frontId >= 0 ? Camera.open(frontId) : Camera.open();
            if (camera != null) {
                // Rotates the preview by a fixed 90 degrees for portrait display, whatever the
                // sensor orientation.
                camera.setDisplayOrientation(90);
            }
        } catch (RuntimeException e) {
            LogUtils.e("相机打开失败: " + e);
            // Clears any partly opened reference, so the null check below shows the error.
            camera = null;
        }
        if (camera == null) {
            ToastUtils.show(getString(R.string.str_camera_error));
            return;
        }
        // Starts the preview only if the surface already exists; otherwise surfaceCreated starts
        // it later.
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated, so whichever of the two comes last
        // actually starts the preview; setPreviewDisplay needs a created surface.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e("预览失败: " + e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and the field is cleared so the next openCamera
            // opens a fresh camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览已在 surfaceCreated 中开始，尺寸变化无需处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open but stops drawing to the surface that is going away. The flag
        // blocks startPreview until a new surface is created.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @OnClick({R.id.iv_left, R.id.btn_take_picture})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_take_picture:
                takePicture();
                break;
        }
    }

    private void takePicture() {
        if (camera == null) {
            ToastUtils.show(getString(R.string.str_camera_error));
            return;
        }
        // Stays disabled until the upload finishes or fails, so one tap sends at most one picture;
        // the error paths below turn it back on.
        btnTakePicture.setEnabled(false);
        try {
            // Only the JPEG callback is given, so data holds compressed JPEG bytes; taking a
            // picture also stops the preview.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    sendPicture(data);
                }
            });
        } catch (RuntimeException e) {
            LogUtils.e("拍照失败: " + e);
            btnTakePicture.setEnabled(true);
            ToastUtils.show(getString(R.string.str_picture_error));
        }
    }

    private void sendPicture(byte[] jpeg) {
        if (jpeg == null) {
            btnTakePicture.setEnabled(true);
            ToastUtils.show(getString(R.string.str_picture_error));
            startPreview();
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the request
        // parameter.
        String base64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        showWaitingDialog();
        // Same type rule as the title: 0 posts to face setup, anything else to face match. The
        // request code tells the callbacks below which request answered.
        if (type == 0) {
            NetXutils.instance().post(HttpUrl.CODE_FACE_SETUP, RequestParamsFactory.getFaceSetUp(base64), this);
        } else {
            NetXutils.instance().post(HttpUrl.CODE_FACE_MATCH, RequestParamsFactory.getFaceMatch(base64), this);
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        if (result.requestCode == HttpUrl.CODE_FACE_SETUP) {
            dismWaitingDialog();
            // Reads the saved login JSON, sets face_status to 1 and writes it back, so the stored
            // user reflects the new registration without a fresh login. A missing or empty
            // user_info parses to null and leaves storage unchanged.
            LoginBean loginBean = GsonUtils.gson().fromJson(SharedPreUtil.instance().get("user_info", ""), LoginBean.class);
            if (loginBean != null && loginBean.user != null) {
                loginBean.user.face_status = 1;
                SharedPreUtil.instance().put("user_info", GsonUtils.gson().toJson(loginBean));
            }
            ToastUtils.show(getString(R.string.str_face_setup_success));
            finish();
        } else if (result.requestCode == HttpUrl.CODE_FACE_MATCH) {
            dismWaitingDialog();
            // Records a passed match, then posts EvsIsPlayCourse so a listening player can
            // continue.
            SharedPreUtil.instance().put("face_match", true);
            Evs.bus.post(new IEventBus.EvsIsPlayCourse());
            ToastUtils.show(getString(R.string.str_face_match_success));
            finish();
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Only this screen's two uploads are handled here; other request codes are left to the
        // base class.
        if (resultError.requestCode == HttpUrl.CODE_FACE_SETUP || resultError.requestCode == HttpUrl.CODE_FACE_MATCH) {
            dismWaitingDialog();
            btnTakePicture.setEnabled(true);
            // 101 已由基类提示
            if (resultError.errorCode != NetResultBean.CODE_ERROR_NONET) {
                ToastUtils.show(resultError.resultMessage);
            }
            // 拍照后预览已停止，重新开始以便再拍
            startPreview();
        }
    }
}
