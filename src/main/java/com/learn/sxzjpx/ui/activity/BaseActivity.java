/*
 * Adds behaviour shared by most screens on top of BaseRootActivity: each screen gets its own
 * AppRequest, pushes study progress on creation (except the login screen) and asks for a version
 * check on every start. It also fills the optional hint panel for network-error and no-data
 * states. It picks random face-liveness actions into the shared MyApplication.livenessList and
 * then hands that list to the face SDK configuration.
 */
package com.learn.sxzjpx.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.utils.AppRequest;
import com.learn.sxzjpx.utils.CourseStudyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseActivity extends BaseRootActivity {
    public AppRequest appRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns, so appRequest is still null while
        // initViewData runs inside it; subclasses must not use it there.
        appRequest = new AppRequest(this);
        if (!(this instanceof LoginActivity)) {
            // 发送学习进度信息
            CourseStudyUtil.sendSyncJson();
        }
    }

    @Override
    protected void onStart() {
        // onStart fires on every return to the foreground, so the version request repeats each
        // time the screen becomes visible again.
        super.onStart();
        // 版本检查
        appRequest.requestVersion();
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
    }

    @Override
    public void callDestroy() {
        super.callDestroy();
        // Runs after the base has recycled its dialog, unregistered from Evs and unbound views,
        // releasing the request helper last.
        appRequest.recycler();
    }

    /**
     * Does nothing when the layout has no rl_hint_view, since that binding is nullable. A
     * non-empty txtHint wins over defaultStr; for example, showNoData passes its text as txtHint
     * with an empty default.
     */
    void setHintView(int defaultImage, String txtHint, String defaultStr) {

        if (rlHintView != null) {
            rlHintView.setVisibility(View.VISIBLE);
            ivHint.setImageResource(defaultImage);
            if (isNotEmpty(txtHint)) {
                tvHint.setText(txtHint);
            } else {
                tvHint.setText(defaultStr);
            }
            rlHintView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNotEmpty(String str) {
        if (str != null && !TextUtils.isEmpty(str)) {
            return true;
        }
        return false;
    }

    /**
     * Also closes any loading dialog so it does not cover the error panel.
     */
    public void showErrorView() {
        dismWaitingDialog();
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }

    public void showNoNetwork() {
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }

    public void dismissNoData() {
        rlHintView.setVisibility(View.GONE);
    }

    public void showNoData() {
        setHintView(R.mipmap.document_ico_nodata, getResources().getString(R.string.error_data), "");
    }

    /**
     * Draws three distinct actions from six by removing a random position from the list 0..5 on
     * each pass. Example: nextInt(6)=2 removes value 2 (HeadRight), leaving [0,1,3,4,5];
     * nextInt(5)=2 then removes value 3 (HeadLeft). The shared list is cleared first, so earlier
     * choices never carry over, and the draw order becomes the list order.
     */
    public void threeLivenessType() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        MyApplication.livenessList.clear();
        for (int i = 0; i < 3; i++) {
            int index = list.remove(new Random().nextInt(list.size()));

            switch (index) {
                case 0:
                    MyApplication.livenessList.add(LivenessTypeEnum.Eye);
                    break;
                case 1:

                    MyApplication.livenessList.add(LivenessTypeEnum.Mouth);
                    break;
                case 2:

                    MyApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                    break;
                case 3:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                    break;
                case 4:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                    break;
                case 5:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                    break;
            }
        }
        // Only the liveness list is replaced on the fetched config before it is set back; its
        // other fields are left as they were.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 设置活体动作，通过设置list，LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth,
        // LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
        // LivenessTypeEnum.HeadRight
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * Same draw as threeLivenessType but with a single pass, so the list holds exactly one of the
     * six actions, each equally likely.
     */
    public void oneLivenessType(){
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        MyApplication.livenessList.clear();
        for (int i = 0; i < 1; i++) {
            int index = list.remove(new Random().nextInt(list.size()));

            switch (index) {
                case 0:
                    MyApplication.livenessList.add(LivenessTypeEnum.Eye);
                    break;
                case 1:

                    MyApplication.livenessList.add(LivenessTypeEnum.Mouth);
                    break;
                case 2:

                    MyApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                    break;
                case 3:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                    break;
                case 4:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                    break;
                case 5:
                    MyApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                    break;
            }
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 设置活体动作，通过设置list，LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth,
        // LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
        // LivenessTypeEnum.HeadRight
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }



}
