/*
 * Shows one course's detail screen: a title header, an embedded player fragment, and tabs built
 * from the course's chapter manifest. On start it takes the course from the intent, treats it as
 * elected if the local database holds it, and downloads the manifest to a file; on success it
 * parses that file into scormBean, posts sticky course data and a default chapter selection, and
 * builds the pager. The elect button sends an election request whose success saves the course
 * locally and marks it elected. Elected state and course data reach other subscribers as sticky
 * events on the shared bus, and onEvsClickItemChange can stop play events before they reach them.
 * On destroy it drops the player fragment and the sticky course events.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.DetailFragmentPageAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.ui.fragment.CoursePlayerFragment;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.DensityUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;

/**
 * 课程详情<br>
 * 1、数据获取统一通过Evs<br>
 * 2、章节详情通过{@link ParseUtil}解析<br>
 * 3、player检测通过本地，思路见<p>
 * {@link #setIsCourseCheck}<br>
 * {@link #initCheckScormDefault}<br>
 */
public class DetailActivity extends BaseActivity implements CoursePlayerFragment.OnCallBackListener {
    /**
     * These request codes are not referenced below; the network callbacks switch on
     * HttpUrl.CODE_COURSE_ELECTIVE and HttpUrl.CODE_DOWNLOAD_IMSMANIFEST.
     */
    private static final int CODE_DOWNLOAD_IMSMANIFEST = 0;//請求學習目錄
    private static final int CODE_CHECK_COURSE         = 1;//選課
    private static final int CODE_UNCHECK_COURSE       = 2;//退選
    private static final int CODE_COURSE_DETAIL        = 3;//课程详情

    /*======== base ========*/
    @BindView(R.id.root_title)
    View          rootTitle;
    @BindView(R.id.rl_fragment)
    RelativeLayout rl_fragment;

    /*======== header ========*/
    @BindView(R.id.tv_course_title)
    TextView     tvCourseTitle;
    @BindView(R.id.rl_right)
    RelativeLayout rlRight;

    /*======== content ========*/
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.page_content)
    ViewPager mViewPage;

    /*======== bottom ========*/
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;

    /*======== status & bean ========*/
    public CoursePlayerFragment mCoursePlayerFragment;
    private   CourseBean        courseBean;
    private   ScormBean         scormBean;
    /**
     * Assign only through setIsCourseCheck, so the sticky EvsIsCourseCheck event on the bus always
     * matches this field.
     */
    private   boolean           isCourseCheck;//状态判定：是否选课
    private   DatabaseManage    dbManage = DatabaseManage.getInstance();
    private   boolean     isFaceMatch = false; // 是否进行人脸验证


    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void initViewData() {
        // Registering makes onEvsClickItemChange receive directory clicks, including a sticky one
        // already on the bus.
        Evs.reg(this);
        // Resets the stored face_match flag each time the screen is built.
        SharedPreUtil.instance().put("face_match", false);
        //head
        tv_navigation.setText("课程信息");
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getResources().getString(R.string.tv_elective_course));

        //fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mCoursePlayerFragment = new CoursePlayerFragment(DetailActivity.this, CoursePlayerFragment.TYPE_DETAIL);
        fragmentTransaction.replace(R.id.rl_fragment, mCoursePlayerFragment);

        //data
        courseBean = (CourseBean) getIntent().getSerializableExtra("course");
        // Only presence in the local database decides the initial elected state, not
        // courseBean.is_elective.
        final CourseBean course = dbManage.getCourse(courseBean.course_id);
        fragmentTransaction.commit();
        //check && init
        setIsCourseCheck(course != null);
        initData();
    }

    /**
     * 根据当前方向重置
     */
    @Override
    public void setScreenOrientation() {
        // Toggles orientation: from landscape it returns to portrait and shows the title and
        // bottom bar; from portrait it hides them and goes landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || DensityUtil.isLandscape()) {
            layoutBottom.setVisibility(View.VISIBLE);
            rootTitle.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            layoutBottom.setVisibility(View.GONE);
            rootTitle.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    void initData() {
        initCourseDetailData();
    }

    void initCourseDetailData() {
        refreshCourseHead();
        requestImsmanifest();
    }

    void refreshCourseHead() {
        tvCourseTitle.setText(courseBean.course_name);
        // Once the course is elected the elect button is hidden for good on this screen.
        if (isCourseCheck) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取课程id，调用接口获取章节信息
     */
    void requestImsmanifest() {
        // The request code is matched in onNetSuccess and onNetError. The manifest is saved to a
        // file and not returned as a string.
        NetXutils.instance().requestSave(HttpUrl.CODE_DOWNLOAD_IMSMANIFEST, RequestParamsFactory.downloadImsmanifest(courseBean), this);
    }

    @Override
    public void onNetSuccess(final NetResultBean.Result result) {
        super.onNetSuccess(result);
        try {
            switch (result.requestCode) {
                case HttpUrl.CODE_COURSE_ELECTIVE:
                    final String json = result.resultString;
                    final GsonUtils.JsonValue gresult = GsonUtils.build(json);
                    // Status 1: mark the course elected and save it, so the next visit finds it in
                    // the database and starts elected, then re-post the default selection. Any
                    // other status besides 2 changes nothing.
                    if (1 == gresult.get("status").getInt()) {
                        final String message = gresult.get("message").getString();
                        courseBean.is_elective = 1;
                        tv_right.setVisibility(View.GONE);
                        dbManage.saveCourse(courseBean);
                        setIsCourseCheck(true);
                        ToastUtils.show(message);
                        initCheckScormDefault();
                        refreshCourseHead();
                    }else if(2 == gresult.get("status").getInt()){
                        SharedPreUtil.instance().put("jump_up", true);
                        ToastUtils.show(gresult.get("message").getString());
                        finish();
                    }
                    break;

                case HttpUrl.CODE_DOWNLOAD_IMSMANIFEST: {
                    rlHintView.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    // The params are rebuilt only to get the same save path the download wrote to
                    // in requestImsmanifest.
                    final RequestParams requestParams = RequestParamsFactory.downloadImsmanifest(courseBean);
                    final ParseUtil parse = new ParseUtil();
                    scormBean = parse.parseCourseManifestList(requestParams.getSaveFilePath());
                    rl_fragment.setVisibility(View.VISIBLE);
                    // Sticky, so fragments the pager creates later still receive the course and
                    // its parsed chapters.
                    Evs.bus.postSticky(new IEventBus.EvsCourseData(courseBean, scormBean));
                    initCheckScormDefault();

                    final DetailFragmentPageAdapter pageAdapter = new DetailFragmentPageAdapter(getSupportFragmentManager(), courseBean, scormBean);
                    // Keeps every tab alive, so none is destroyed and rebuilt while swiping.
                    mViewPage.setOffscreenPageLimit(pageAdapter.getCount());
                    mViewPage.setAdapter(pageAdapter);
                    mTabLayout.setupWithViewPager(mViewPage);
                    // Opens the second tab (index 1), so the adapter must have at least two pages.
                    mViewPage.setCurrentItem(1);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // A no-network error shows the no-network view whatever request failed.
        if (resultError.errorCode == NetResultBean.CODE_ERROR_NONET)
            showNoNetwork();
        else {
            switch (resultError.requestCode) {
                case HttpUrl.CODE_DOWNLOAD_IMSMANIFEST:
                    showNoData();
                    break;
                case HttpUrl.CODE_COURSE_ELECTIVE:
                    ToastUtils.show(resultError.resultMessage);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Picks the first chapter group: child 0 if it has children, otherwise -1, which
     * onEvsClickItemChange reads as the group itself. isPlayer is false, so the interceptor never
     * blocks it. scormBean must be parsed and have at least one group.
     */
    private void initCheckScormDefault() {
        int group = 0;
        int child = scormBean.childList.get(group).childList.size() > 0 ? 0 : -1;
        Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(group, child, false));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as rotation, is forwarded to the player as
        // onSingleClick(true).
        if (mCoursePlayerFragment != null) {
            mCoursePlayerFragment.onSingleClick(true);
        }
    }

    public void setIsCourseCheck(boolean check) {
        isCourseCheck = check;
        // Clears the old sticky value before posting, so subscribers that register later see only
        // the current state.
        Evs.bus.removeStickyEvent(IEventBus.EvsIsCourseCheck.class);
        Evs.bus.postSticky(new IEventBus.EvsIsCourseCheck(isCourseCheck));
    }

    public void removePlayFragment() {
        if (mCoursePlayerFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(mCoursePlayerFragment);
            ft.remove(mCoursePlayerFragment);
            // The screen is going away, also when torn down after its state was saved.
            ft.commitAllowingStateLoss();
            // Cleared, so a second call and onConfigurationChanged skip the gone fragment.
            mCoursePlayerFragment = null;
        }
    }

    @Override
    public void callStop() {
        super.callStop();
        // Runs on every stop, after the base class's stop handling.
        CourseStudyUtil.sendSyncJson();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait instead of leaving the screen.
        if (DensityUtil.isLandscape()) {
            setScreenOrientation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void callDestroy() {
        removePlayFragment();
        // Removing these sticky events stops the next detail screen from getting this course's
        // data or selection.
        Evs.bus.removeStickyEvent(IEventBus.EvsCourseData.class);
        Evs.bus.removeStickyEvent(IEventBus.EvsCourseDirItemClick.class);
        super.callDestroy();
    }

    @OnClick({R.id.iv_left,R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:{
                finish();
            }
            break;
            case R.id.tv_right:
                // The dialog cannot be cancelled, so the user must pick elect or leave; only elect
                // sends the request.
                CustomDialog dialog = new CustomDialog.Builder(DetailActivity.this).setTitle("提示")
                        .setMessage(courseBean.elective_message)
                        .setCancelColor(getResources().getColor(R.color.color_tagging))
                        .setConfirmColor(getResources().getColor(R.color.sxzjpx_blue))
                        .setPositiveButton("选课", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkCourse();//选课
                            }
                        })
                        .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    /**
     * 选课
     */
    public void checkCourse() {
        RequestParams params = RequestParamsFactory.getElectiveCourse("" + courseBean.course_id);
        // The reply arrives in onNetSuccess or onNetError under CODE_COURSE_ELECTIVE.
        NetXutils.instance().post(HttpUrl.CODE_COURSE_ELECTIVE, params, this);
    }

    /**
     * Evs优先级2
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING, priority = 2)
    public void onEvsClickItemChange(final IEventBus.EvsCourseDirItemClick event) {
        try {
            if (!isCourseCheck) {//1、没有选课，点击播放，消费掉
                if (event.isPlayer) {
                    ToastUtils.show("请先参加课程！");
                    Evs.bus.cancelEventDelivery(event);
                    Evs.bus.removeStickyEvent(event);
                }
            } else {//2、选课：1）有网；2）无网但是本地缓存好了；
                if (event.isPlayer) {
                    // child -1 means the group itself was chosen, as posted by
                    // initCheckScormDefault when a group has no children.
                    final ScormBean data = event.child == -1 ? scormBean.childList.get(event.group) : scormBean.childList.get(event.group).childList.get(event.child);
                    // Blocked only when offline and the item's files are not all cached; online
                    // play always passes.
                    if (!NetXutils.isNetworkAvailable() && !isCourseFileCache(data)) {//若有网络 || 本地缓存好了，则放行
                        ToastUtils.show("网络连接不可用！");
                        Evs.bus.cancelEventDelivery(event);
                        Evs.bus.removeStickyEvent(event);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Evs.bus.cancelEventDelivery(event);
            Evs.bus.removeStickyEvent(event);
        }
    }

    /**
     * player缓存文件
     */
    boolean isCourseFileCache(final ScormBean data) {
        final DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseBean, data);
        final List<DownloadInfo> downloadInfos = downloadInfoBuild.getDownloadInfos();
        for (DownloadInfo info : downloadInfos) {
            if (!new File(info.file_path).exists() && !(info.file_path.endsWith(".zip"))) {//文件判断
                return false;
            }
        }
        return true;
    }

}
