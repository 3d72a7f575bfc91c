/*
 * Base screen fragment that builds its view from a supplied view or a layout id, binds the
 * optional ButterKnife views, creates a loading dialog and an AppRequest, then hands off to the
 * subclass through initViewData. Release is tied to the lifecycle. When the fragment is leaving
 * for good, onPause runs callStop and then callDestroy. Otherwise onStop runs callStop and
 * onDestroyView runs callDestroy. The isDestroyCalled flag keeps callDestroy to one run per
 * created view. Helpers show error or empty states in rl_hint_view, and the liveness helpers pick
 * random face actions into the shared MyApplication.livenessList and the face SDK config.
 */
package com.learn.sxzjpx.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IComponentInit;
import com.learn.sxzjpx.utils.AppRequest;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.LoadingCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseFragment extends Fragment implements IComponentInit {
    /**
     * Unless a subclass overrides getContentView, this keeps the view from an earlier onCreateView
     * of the same instance, and that view is reused instead of inflating again.
     */
    private View mContentView;

    public LayoutInflater mInflater;

    private LoadingCustom loadingCustom;

    @Nullable
    @BindView(R.id.iv_hint)
    public ImageView ivHint;

    @Nullable
    @BindView(R.id.iv_left)
    public ImageView iv_left;

    @Nullable
    @BindView(R.id.tv_right)
    public TextView tv_right;

    @Nullable
    @BindView(R.id.iv_right)
    public ImageView iv_right;

    @Nullable
    @BindView(R.id.tv_hint)
    public TextView tvHint;

    @Nullable
    @BindView(R.id.rl_hint_view)
    public RelativeLayout rlHintView;


    @Nullable
    @BindView(R.id.tv_navigation)
    public TextView tv_navigation;

    @Nullable
    @BindView(R.id.radioGroup)
    public RadioGroup radioGroup;

    @Nullable
    @BindView(R.id.rb_01)
    public RadioButton rb_public_course;

    @Nullable
    @BindView(R.id.rb_02)
    public RadioButton rb_professional_course;

    /**
     * Set in onCreateView and released in callDestroy.
     */
    public Unbinder unbinder;

    public AppRequest appRequest;

    /**
     * True once callDestroy has run for the current view. It is reset on each onCreateView.
     */
    private boolean isDestroyCalled;

    @Override
    @Nullable
    final public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        isDestroyCalled = false;
        mContentView = getContentView();
        // A layout id of 0 or less with no content view leaves mContentView null. Inflating with a
        // null root drops the root's layout params.
        if (mContentView == null && getLayoutId() > 0) {
            mContentView = inflater.inflate(getLayoutId(), null);
        }
        // Binding must come before initViewData, because subclasses use the bound views there.
        unbinder=ButterKnife.bind(this,mContentView);
        loadingCustom = new LoadingCustom(getContext());
        // initViewData runs before appRequest is created on the next line, so appRequest is still
        // null inside it on the first creation.
        initViewData();
        appRequest = new AppRequest(getActivity());

        return mContentView;
    }

    /**
     * 获取该fragment显示的视图
     */
    @Override
    public View getContentView() {
        return mContentView;
    }

    public LoadingCustom getLoadingCustom() {
        return loadingCustom;
    }

    @Override
    public void showWaitingDialog() {
        loadingCustom.showprogress(getResources().getString(R.string.dialog_loading), true);
    }

    @Override
    public void dismWaitingDialog() {
        loadingCustom.dismissprogress();
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {

    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        // Only the no-network code gets feedback here; subclasses handle every other error.
        if (resultError.errorCode == NetResultBean.CODE_ERROR_NONET) {
            ToastUtils.show("网络连接不可用!");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // When the fragment is being removed or its host is finishing, release happens here,
        // earlier than onStop. The flag makes onDestroyView skip a second callDestroy.
        if (isCallDestroy()) {
            isDestroyCalled = true;
            callStop();
            callDestroy();
        }

    }

    @Override
    public boolean isCallDestroy() {
        // && binds tighter than ||, so this is true if the activity is finishing, or if the
        // fragment is detached or being removed.
        return getActivity() != null && getActivity().isFinishing() || isDetached() || isRemoving();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. It needs appRequest, which callDestroy sets to null.
        CourseStudyUtil.sendSyncJson();
        appRequest.requestVersion();

    }

    @Override
    public void callDestroy() {
        // The null check makes a repeated call skip recycling. Nulling the field marks it as
        // released.
        if(null!=appRequest){
            appRequest.recycler();
            appRequest=null;
        }
        // Drops this fragment's registration with Evs before unbinding the views.
        Evs.unreg(this);
        unbinder.unbind();
    }

    @Override
    public void callStop() {

    }

    final public void onStop() {
        super.onStop();
          // When destroy is pending, onPause has already called callStop, so it is skipped here to
          // avoid a second call.
          if(!isCallDestroy()){
              callStop();
          }
    }

    @Override
    final public void onDestroyView() {
        super.onDestroyView();
        // A view torn down while its host was not finishing (the host destroyed by the system) is
        // released here.
        if (!isDestroyCalled) {
            isDestroyCalled = true;
            callDestroy();
        }
    }

    @Override
    final public void onDestroy() {
        super.onDestroy();

    }

    /**
     * txtHint is shown when it has content and defaultStr otherwise. ivHint and tvHint are
     * expected wherever rl_hint_view exists.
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
        return null != str && !TextUtils.isEmpty(str);
    }

    public void showErrorView() {
        // Unlike showNoNetwork, this also closes the loading dialog before showing the
        // network-error image.
        dismWaitingDialog();
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }

    public void showNoNetwork() {
        setHintView(R.mipmap.document_ico_noconnection, null, getResources().getString(R.string.error_network));
    }


    public void dismissNoData() {
        // Precondition: the layout has rl_hint_view, because rlHintView is used here without a
        // null check.
        rlHintView.setVisibility(View.GONE);
    }

    public void showNoData() {
        // error_data is passed as the hint text and "" as the default, so the error_data text is
        // shown unless that string resource is empty.
        setHintView(R.mipmap.document_ico_nodata, getResources().getString(R.string.error_data), "");
    }

    /**
     * 随机指定三个活体动作
     */
    public void threeLivenessType() {
        // 候选动作编号 0-5
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        // Clears the shared static list first, so earlier picks do not pile up across calls.
        MyApplication.livenessList.clear();
        // 不重复地随机取出三个动作
        for (int i = 0; i < 3; i++) {
            // nextInt gives an int, so remove(int) takes out an index and returns its value, which
            // prevents repeats. Example: from [0..5], nextInt(6)=2 removes 2 (HeadRight); the next
            // draw is nextInt(5) over [0,1,3,4,5].
            Integer action = list.remove(new Random().nextInt(list.size()));
            switch (action) {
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
                default:
                    break;
            }
        }
        // 写入人脸SDK配置
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // The list must be complete before it goes into the config. The same static list is passed
        // that the loop just filled.
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);

    }

    /**
     * 随机指定一个活体动作
     */
    public void oneLivenessType() {
        // 候选动作编号 0-5
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        // Same shared list as threeLivenessType; it ends with exactly one of the six actions, each
        // with chance 1/6.
        MyApplication.livenessList.clear();
        // 随机取出一个动作
        for (int i = 0; i < 1; i++) {
            // The loop body runs once, so a single random index is drawn from the six candidates.
            Integer action = list.remove(new Random().nextInt(list.size()));
            switch (action) {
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
                default:
                    break;
            }
        }
        // 写入人脸SDK配置
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(MyApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);

    }
}
