/*
 * Main screen that hosts five fragments in a FragmentTabHost and sets up the face check for the
 * "app" channel. On init it prepares the database and download service, then builds one tab per
 * fragment, taking the icon and title at the same index. For the "app" channel it then picks three
 * random liveness actions and configures and initializes the face SDK with them; addActionLive
 * must run before initLicense because setFaceConfig passes MyApplication.livenessList into the
 * config. Each onStart refreshes status, switches to the payment tab once when the "jump_up"
 * preference is set, and for "app" asks the server whether a face has been collected. If no face
 * has been collected it offers the liveness screen. The SDK is released in onDestroy.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.JsonBaseBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.face.manager.QualityConfigManager;
import com.learn.sxzjpx.face.model.QualityConfig;
import com.learn.sxzjpx.face.utils.SharedPreferencesUtil;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.ui.fragment.ActivationPaymentFragment;
import com.learn.sxzjpx.ui.fragment.CourseOnlineCenterFragment;
import com.learn.sxzjpx.ui.fragment.ExamFragment;
import com.learn.sxzjpx.ui.fragment.MyCourseFragment;
import com.learn.sxzjpx.ui.fragment.RecommendFragment;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 主页面
 * FragmentTabHost+framents
 */
public class HomepageActivity extends BaseActivity {

    /**
     * Holds the five tabs. fragmentArray, iconArray and titleArrays are parallel arrays read with
     * the same index, so their lengths must match; the tab count comes from fragmentArray.
     */
    @BindView(R.id.tabhost)
    FragmentTabHost mTabHost;

    // fragment数组
    private Class fragmentArray[] = {RecommendFragment.class, CourseOnlineCenterFragment.class, ActivationPaymentFragment.class, MyCourseFragment.class, ExamFragment.class};
//                              推荐课程    在线选课                  支付激活                      我的课程      我的考试
    // tab icon数组
    private int iconArray[] = {R.drawable.tab_home, R.drawable.tab_course_center, R.drawable.tab_payment, R.drawable.tab_course, R.drawable.tab_exam};
//                              首页                 在线选课                  支付激活                  课程         考试

    // tab title数组
    private String[] titleArrays;


    @Override
    public int getLayoutId() {
        return R.layout.activity_homepage;
    }

    @Override
    public void initViewData() {
        DatabaseManage.getInstance();   //初始化数据库
        MyApplication.mApp.initDownloadService();
        // Titles must stay in fragmentArray order, because index 2 (payment) is used by the
        // tab-change listener and by setTab(2) in onStart.
        titleArrays = new String[]{getResources().getString(R.string.tab_home), getResources().getString(R.string.tab_course_center),
               getResources().getString(R.string.tab_payment), getResources().getString(R.string.tab_course),getResources().getString(R.string.tab_exam)};

        setupTabView(titleArrays);
        // Face verification is only set up for the "app" channel; the liveness list must be filled
        // before initLicense builds the face config from it.
        if (AppUtils.getChannelName().equals("app")) {
            addActionLive();
            initLicense();
        }
    }

    private void setupTabView(final String[] titleArray) {
        // setup must run before any addTab, and it binds the host to the realtabcontent container
        // where the fragments are shown.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // A null divider drawable removes the separators between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        int count = fragmentArray.length;
        // Each tab's tag is its title string, so tab ids seen in the listener below are titles and
        // should stay distinct.
        for (int i = 0; i < count; i++) {
            // 设置图标
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            // 添加fragment
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // tabId is the title given to newTabSpec, so comparing with titleArray[2] detects
                // the payment tab; switching to any other tab on the "hnzjapp" channel empties the
                // shared MyApplication.course_id.
                if (!tabId.equals(titleArray[2])) {
                    //切换不是支付激活页面的时候清空课程id
                    if (AppUtils.getChannelName().equals("hnzjapp")) {
                        MyApplication.course_id = "";
                    }
                }
            }
        });
    }

    private View getTabItemView(int index) {
        // A fresh indicator view is inflated for each tab; index must be below iconArray's length
        // (5), and titleArrays must already be set, which initViewData ensures.
        View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);

        ImageView imageView = view.findViewById(R.id.iv_icon);
        TextView tv_icon = view.findViewById(R.id.tv_icon);

        imageView.setImageResource(iconArray[index]);
        tv_icon.setText(titleArrays[index]);
        return view;
    }

    //某些不方便直接使用SetTab切换Fragment跳转的页面，通知Prefs跳转过来
    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, so the status request and the face check
        // repeat each time.
        super.onStart();
        appRequest.requestStatus();
        boolean jumpUp = SharedPreUtil.instance().get("jump_up", false);
        if (jumpUp){
            // The flag is reset before switching so the jump to tab 2 happens once per request,
            // not on every later start.
            SharedPreUtil.instance().put("jump_up",false);
            setTab(2);
        }
        //获取设备是否已经采集人脸
        if (AppUtils.getChannelName().equals("app")){
            getFaceSeted();
        }
    }


    //获取设备是否已经采集人脸
    void getFaceSeted(){
        // The response comes back through onNetSuccess or onNetError of this activity, tagged with
        // CODE_FACE_SETED.
        NetXutils.instance().post(HttpUrl.CODE_FACE_SETED, RequestParamsFactory.getFaceSeted(), this);
    }


    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // onNetSuccess receives results for every request made with this activity as callback, so
        // only the face-status code is handled here.
        if (result.requestCode == HttpUrl.CODE_FACE_SETED){
            JsonBaseBean jsonBaseBean = GsonUtils.gson().fromJson(result.resultString,JsonBaseBean.class);
            // Only a face_status of 0 shows the collection prompt; any other value shows nothing.
            if (jsonBaseBean.face_status == 0){
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("人脸采集提示");
                builder.setMessage("课程需要进行人脸识别后才能正常学习，请及时做采集");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // threeLivenessType is called before the liveness screen starts, and type
                        // 0 is passed to that screen as an extra.
                        threeLivenessType();
                        Intent intent = new Intent(HomepageActivity.this, FaceLivenessExpActivity.class);
                        intent.putExtra("type",0);
                        startActivity(intent);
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
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Only errors from the face-status request are shown, and the no-network error code is
        // skipped.
        if (resultError.errorCode != NetResultBean.CODE_ERROR_NONET && resultError.requestCode == HttpUrl.CODE_FACE_SETED) {
            ToastUtils.show(resultError.resultMessage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This release runs on every channel, including those where initLicense was never called.
        FaceSDKManager.getInstance().release();
    }


    /**
     * tab is a position in fragmentArray order, from 0 (recommend) to 4 (exam).
     */
    public void setTab(int tab) {
        mTabHost.setCurrentTab(tab);
    }

    // 随机选取三种活体动作
    private void addActionLive() {
        // The pool holds action codes 0 to 5. Each pass removes one at a random position, so the
        // three chosen actions are always distinct.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        // The shared list is cleared first so it holds exactly the three new actions, not ones
        // from an earlier run.
        MyApplication.livenessList.clear();
        for (int i = 0; i < 3; i++) {
            // nextInt returns a primitive int, so List.remove(int) removes by position and returns
            // the element. For example, nextInt(6)=4 takes code 4 (HeadUp) and leaves [0,1,2,3,5].
            // Then nextInt(5)=4 takes code 5 (HeadDown).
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
    }


    /**
     * Written only on the UI thread by the SDK init callbacks: true after success, false after
     * failure. It stays false until a callback arrives.
     */
    private boolean mIsInitSuccess;

    private void initLicense() {
        // When the quality config cannot be loaded, the SDK is not initialized and the failure is
        // only logged.
        boolean success = setFaceConfig();
        if(!success) {
            LogUtils.e("初始化失败 = json配置文件解析出错");
        } else {
            // The config has already been pushed by setFaceConfig. The callbacks post through
            // runOnUiThread, so mIsInitSuccess is only written on the main thread.
            FaceSDKManager.getInstance().initialize(this, "YOUR_FACE_LICENSE_ID", "idl-license.face-android", new IInitCallback() {
                @Override
                public void initSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsInitSuccess = true;
                        }
                    });
                }

                @Override
                public void initFailure(final int errCode, final String errMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsInitSuccess = false;
                        }
                    });
                }
            });
        }
    }

    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        SharedPreferencesUtil util = new SharedPreferencesUtil(this);
        // -1 marks "no level saved under quality_save", in which case MyApplication.qualityLevel
        // is used. The cast expects the stored value to be an Integer.
        int qualityLevel = (Integer) util.getSharedPreference("quality_save",-1);
        if (qualityLevel == -1){
            qualityLevel = MyApplication.qualityLevel;
        }
        QualityConfigManager manager = QualityConfigManager.getInstance();
        // The file for the chosen level is read into the manager, and getConfig then returns null
        // when it could not be loaded.
        manager.readQualityFile(getApplicationContext(),qualityLevel);

            // 根据质量配置文件，设置个性化参数
            QualityConfig qualityConfig = manager.getConfig();
            if (qualityConfig == null) {
                return false;
            }
            // 公共参数
            config.setBlurnessValue(qualityConfig.getBlur());
            // The brightness range, per-region occlusion limits and head pitch/yaw/roll limits all
            // come from the quality file.
            config.setBrightnessValue(qualityConfig.getMinIllum());
            config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
            config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
            config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
            config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
            config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
            config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
            config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
            config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
            config.setHeadPitchValue(qualityConfig.getPitch());
            config.setHeadYawValue(qualityConfig.getYaw());
            config.setHeadRollValue(qualityConfig.getRoll());

            // The values from here on are fixed in code and are not affected by the quality level.
            // Crop size is 480 wide by 640 high, and detection time is set to 15000L.
            config.setMinFaceSize(200);
            config.setNotFaceValue(0.6F);
            config.setEyeClosedValue(0.7F);
            config.setCacheImageNum(3);
            // These are the three actions chosen in addActionLive, which is why that method runs
            // first.
            config.setLivenessTypeList(MyApplication.livenessList);
            config.setLivenessRandom(MyApplication.isLivenessRandom);
            config.setSound(MyApplication.isOpenSound);
            config.setScale(1.0F);
            config.setCropHeight(640);
            config.setCropWidth(480);
            config.setEnlargeRatio(1.5F);
            config.setSecType(0);
            config.setTimeDetectModule(15000L);
            config.setFaceFarRatio(0.4F);
            config.setFaceClosedRatio(1.0F);

            // The modified config is handed back to the SDK, and true tells initLicense to go on
            // with initialization.
            FaceSDKManager.getInstance().setFaceConfig(config);
            return true;
    }

}
