/*
 * Base screen lifecycle: onCreate forces portrait for most screens, builds the content view from
 * getContentView or getLayoutId, binds views with ButterKnife, prepares the loading dialog and
 * then calls initViewData. Teardown goes through callDestroy, run at onPause when isCallDestroy
 * reports true or else at onDestroy. isDestroyCalled keeps onDestroy from repeating it. callStop
 * stands in for onStop, which subclasses cannot override.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IComponentInit;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.LoadingCustom;

// 基类Activity,主要功能有：
//              1.关联布局和activity,子activity只需要实现IComponentInit接口的方法即可；
//              2.根据网络回调,返回值和修改界面;
//              3.内存回收,防止内构泄露，减少资源占用;
public abstract class BaseRootActivity extends AppCompatActivity implements IComponentInit {
    private LoadingCustom loadingCustom;
    private View mContentView;
    /**
     * Set just before callDestroy so that onDestroy skips a teardown that onPause already ran.
     */
    private boolean isDestroyCalled;
    public Unbinder unbinder;
    /**
     * Nullable bindings stay null when a layout lacks the view, so one base serves layouts with
     * and without a title bar, tabs or hint panel.
     */
    @Nullable
    @BindView(R.id.tv_right)
    public TextView tv_right;
    @Nullable
    @BindView(R.id.tv_navigation)
    public TextView tv_navigation;
    @Nullable
    @BindView(R.id.iv_left)
    public ImageView iv_left;
    @Nullable
    @BindView(R.id.iv_right)
    public ImageView iv_right;
    @Nullable
    @BindView(R.id.rb_02)
    public RadioButton rb_professional_course;
    @Nullable
    @BindView(R.id.rb_01)
    public RadioButton rb_public_course;
    @Nullable
    @BindView(R.id.radioGroup)
    public RadioGroup radioGroup;

    @Nullable
    @BindView(R.id.iv_hint)
    public ImageView ivHint;

    @Nullable
    @BindView(R.id.tv_hint)
    public TextView tvHint;

    @Nullable
    @BindView(R.id.rl_hint_view)
    public RelativeLayout rlHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; the detail and course player screens are
        // left unlocked.
        if (!(this instanceof DetailActivity) && !(this instanceof CoursePlayerActivity))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //强制为竖屏
        super.onCreate(savedInstanceState);
        // mContentView is still null here unless a subclass overrides getContentView, so the
        // layout is normally inflated from getLayoutId when it is positive.
        mContentView = getContentView();
        if (mContentView == null && getLayoutId() > 0) {
            mContentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        }
        setContentView(mContentView);
        // Binding must follow setContentView, because ButterKnife looks the views up in the
        // content just set.
        unbinder = ButterKnife.bind(this);
        loadingCustom = new LoadingCustom(this);
        loadingCustom.setMessage(getResources().getString(R.string.dialog_loading));
        // Called last, so subclasses see bound views and a ready loading dialog.
        initViewData();

    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public void showWaitingDialog() {
        loadingCustom.showprogress();
    }

    public LoadingCustom getLoadingCustom() {
        return loadingCustom;
    }

    @Override
    public void dismWaitingDialog() {
        loadingCustom.dismissprogress();
    }

    // 成功回调的统一处理接口
    @Override
    public void onNetSuccess(NetResultBean.Result result) {

    }

    // 错误回调的统一处理接口
    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        // Only the no-network code gets a toast; other errors are left to subclasses.
        switch (resultError.errorCode) {
            case NetResultBean.CODE_ERROR_NONET:
                ToastUtils.show("网络连接不可用!");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the default isCallDestroy, a finishing screen tears down at pause rather than
        // waiting for stop and destroy.
        if (isCallDestroy()) {
            isDestroyCalled = true;
            callStop();
            callDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finishing at its pause (recreated by the system, or finished
        // while stopped) is torn down here.
        if (!isDestroyCalled) {
            isDestroyCalled = true;
            callDestroy();
        }
    }

    // 是否应该调用destroy方法,通常要配合callDestroy使用,默认为isFinishing()
    @Override
    public boolean isCallDestroy() {
        return isFinishing();
    }


    @Override
    @Deprecated
    protected final void onStop() {
        super.onStop();
        if (!isFinishing()) {
            callStop();
        }
    }

    // 此方法内实现moudle的stop方法,少用
    @Override
    public void callStop() {

    }

    // 只在界面销毁的时候调用此方法
    @Override
    public void callDestroy() {
        // Overrides must call super: after this the dialog is recycled, the screen is unregistered
        // from Evs and bound views are released.
        loadingCustom.recycler();
        Evs.unreg(this);
        unbinder.unbind();
    }
}
