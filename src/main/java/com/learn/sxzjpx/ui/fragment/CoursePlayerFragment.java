/*
 * Plays one lesson video of a course and drives its overlay controls. Course data and the chosen
 * lesson arrive as sticky event-bus events: the course data is stored, and a lesson selection sets
 * indexGroup and indexChild and, when asked to play, goes through startPlayer, which may ask for a
 * face check before playCourse picks a local file or a streaming URL for the stored quality. While
 * a lesson plays, the player callbacks feed a CourseStudyUtil with study time and position and
 * save it. On completion the position is reset, and moveNextPlayer posts a selection for the next
 * lesson, which comes back through the same subscriber.
 */
package com.learn.sxzjpx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.adapter.MenuPopupwindowAdapter;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;
import com.learn.sxzjpx.view.MkPlayerTouch;
import com.learn.sxzjpx.view.MkPlayerView;

import java.io.File;
import java.util.Formatter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint check is suppressed because the only constructor takes arguments, while the platform
 * uses a no-argument constructor when it recreates fragments.
 */
@SuppressLint("ValidFragment")
public class CoursePlayerFragment extends BaseFragment implements MkPlayerTouch.OnVideoTouchListener {
    public final static int TYPE_DETAIL = 0;
    public final static int TYPE_SINGLE = 1;
    @BindView(R.id.player)
    MkPlayerView player;
    private final int startType;
    @BindView(R.id.ll_progress)
    View ll_progress;
    @BindView(R.id.img_player)
    ImageView imgPlayer;
    @BindView(R.id.seek)
    SeekBar seek;
    @BindView(R.id.tv_limpid)
    TextView tvLimpid;
    @BindView(R.id.tv_pro_timer)
    TextView tvProTimer;
    @BindView(R.id.tv_pro_timer2)
    TextView tvProTimer2;
    @BindView(R.id.img_fullwindow)
    ImageView imgFullwindow;
    @BindView(R.id.ll_limpid_selected)
    ViewGroup llLimpidSelected;
    @BindView(R.id.tv_video_title)
    TextView tv_video_title;
    // 顶部视图
    @BindView(R.id.video_top_layout)
    View videoTopLayout;
    //底部视图
    @BindView(R.id.video_bottom_layout)
    View videoBottomLayout;
    //触摸视图
    @BindView(R.id.touchView)
    MkPlayerTouch touchView;
    @BindView(R.id.rl_play)
    RelativeLayout rlPlay;
    // 菜单
    @BindView(R.id.video_img_menu)
    ImageView videoImgMenu;
    /**
     * Created on the first menu open and reused after that, so its size is measured only once.
     */
    private PopupWindow menuPopupWindow;
    /**
     * Position of the current lesson in courseDetailBean.scormBean.childList. indexChild -1 means
     * the group entry itself is the lesson; for example group 1, child -1 plays childList[1], and
     * group 1, child 2 plays childList[1].childList[2].
     */
    private int indexGroup = -1, indexChild = -1;
    /**
     * Filled by a sticky event, and it must be set before playCourse or the menu popup reads it.
     */
    private IEventBus.EvsCourseData courseDetailBean;
    private Activity mActivity;
    private OnCallBackListener mCallBack;
    /**
     * Replaced for each lesson in playCourse; the player callbacks use it, so they rely on
     * playCourse having run first.
     */
    private CourseStudyUtil courseStudyUtil;
    private MenuPopupwindowAdapter menuPopupwindowAdapter;
    /**
     * Starts as the bound standard-quality view, so refreshLimpidUi keeps that choice when the
     * stored quality matches none of its cases.
     */
    @BindView(R.id.tv_limpid_bq)
    TextView currentLimpid;
    private IEventBus.EvsIsCourseCheck isCourseCheck;

    /**
     * A null listener makes initViewData hide the fullscreen button and the rlPlay overlay.
     */
    public CoursePlayerFragment(OnCallBackListener listener, int startType) {
        this.startType = startType;
        this.mCallBack = listener;
    }

    @Override
    public int getLayoutId() {
        // The activity is cached here; the back button and the orientation check in onSingleClick
        // use it later.
        mActivity = getActivity();
        return R.layout.layout_course_player;
    }

    @Override
    public void initViewData() {
        player.initPlayer();
        // Registering delivers any pending sticky events at once, and those handlers touch the
        // player and rlPlay, so the player is initialised before this call.
        Evs.reg(this);
        if (mCallBack == null) {
            imgFullwindow.setVisibility(View.GONE);
            rlPlay.setVisibility(View.GONE);
        }
        // While rlPlay is visible it consumes every touch, so the video and controls under it get
        // none.
        rlPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        refreshLimpidUi();
        touchView.setOnVideoTouchListener(this);
        player.setSeekBar(seek);
        player.setOnStatusListener(new MkPlayerView.OnPlayerListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }

            @Override
            public void onPlayerTimer(int time) {
                // Runs on each player tick: it adds one unit of study time and saves the current
                // position, but only while a source is loaded.
                if (CoursePlayerFragment.this.isDetached())
                    return;
                if (!player.isLoad())
                    return;
                courseStudyUtil.addStudyTime(1);
                courseStudyUtil.setStudyPlayLocation(player.getPlayerProgress());
                courseStudyUtil.saveData();
            }

            @Override
            public void onTimer() {

                if (isDetached())
                    return;


            }

            @Override
            public void onCompletion() {
                // The saved position goes back to 0, so reopening a finished lesson starts from
                // the beginning; the lesson is marked finished and saved before moving on.
                courseStudyUtil.setStudyPlayLocation(0);
                courseStudyUtil.studyFinish();
                courseStudyUtil.saveData();
                moveNextPlayer();
            }

            @Override
            public void onUpdatePlayerStatus(boolean isPlaying) {

                // Each play or pause change saves the position, so a stop in between keeps the
                // latest point.
                if (player.isLoad()) {
                    courseStudyUtil.setStudyPlayLocation(player.getPlayerProgress());
                    courseStudyUtil.saveData();
                }
                if (isPlaying) {
                    imgPlayer.setImageResource(R.drawable.btn_pause_blue);
                } else {
                    imgPlayer.setImageResource(R.drawable.btn_play_blue);
                }
            }

            @Override
            public void onLoadingStart() {
                ll_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingEnd() {
                ll_progress.setVisibility(View.GONE);
            }

            @Override
            public void onPrepared() {
                // The saved position is restored and the duration is recorded before start, so
                // playback resumes where the learner left off.
                if (player.isLoad()) {
                    player.setPlayerProgress(courseStudyUtil.getStudyPlayLocation());
                    courseStudyUtil.setStudyPlayDuration(player.getMaxPlayerProgress());
                    courseStudyUtil.saveData();
                }

                player.start();
                // On a mobile network without permission to play, this pauses and asks once.
                onRefreshNetStatus();
            }

        });

        player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchView.callDelayStart();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchView.callStart();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Both values are treated as milliseconds and clamped to 0 when negative. For max
                // 754000 and progress 65000 this gives 754 s and 65 s, shown as "01:05/12:34".
                // Minutes are not folded into hours, so 3725 s shows as 62:05.
                int totalProgress = seekBar.getMax();
                if (totalProgress < 0) {
                    totalProgress = 0;
                }
                int curProgress = progress;
                if (curProgress < 0) {
                    curProgress = 0;
                }
                totalProgress /= 1000;
                curProgress /= 1000;
                // A new Formatter per change, because its output accumulates across format calls.
                Formatter formatter = new Formatter();
                String timeText = formatter.format("%02d:%02d/%02d:%02d", curProgress / 60, curProgress % 60, totalProgress / 60, totalProgress % 60).toString();
                tvProTimer.setText(timeText);
                tvProTimer2.setText(timeText);
            }
        });

        player.getMediaPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // The overlay hide countdown starts once setup is done, and again on each resume.
        touchView.callDelayStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        touchView.callDelayStart();
    }

    @Override
    public void callStop() {
        // Leaving the screen ends the control overlay and pauses playback, but keeps the player
        // for a later resume.
        super.callStop();
        if (touchView != null)
            touchView.callEnd();
        if (player != null && player.isPlaying())
            player.pause();
    }

    @Override
    public void callDestroy() {
        // The last lesson selection is removed, so it is not delivered again to a later
        // subscriber, and the menu adapter is unregistered before the player is released.
        Evs.bus.removeStickyEvent(IEventBus.EvsCourseDirItemClick.class);
        Evs.unreg(menuPopupwindowAdapter);
        if (player != null)
            player.release();
        if (touchView != null)
            touchView.callRemove();
        super.callDestroy();
    }

    @OnClick({R.id.tv_limpid_lc, R.id.tv_limpid_gq, R.id.tv_limpid_bq, R.id.ll_limpid_selected})
    public void onLimpidClick(View view) {
        touchView.callDelayStart();
        llLimpidSelected.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.tv_limpid_lc:
            case R.id.tv_limpid_gq:
            case R.id.tv_limpid_bq:
                if (currentLimpid != null && currentLimpid != view)
                    currentLimpid.setSelected(false);
                if (currentLimpid != view) {
                    currentLimpid = (TextView) view;
                    currentLimpid.setSelected(true);
                    tvLimpid.setText(currentLimpid.getText());
                }

                SharedPreUtil.instance().put("play_limpid", Integer.valueOf(currentLimpid.getTag().toString()).intValue());
                startPlayer();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.img_backgroup_play, R.id.img_fullwindow, R.id.img_player, R.id.tv_limpid, R.id.video_img_menu, R.id.video_btn_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_backgroup_play://后台播放
                // Posts the current position with play set, which goes back through
                // onEvsClickItemChange and restarts the lesson.
                Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                break;
            case R.id.img_fullwindow: // 横竖屏切换
                if (mCallBack != null)
                    mCallBack.setScreenOrientation();
                touchView.callDelayStart();
                break;
            case R.id.img_player: //播放和暂停
                touchView.callDelayStart();
                if (player.isPlaying())
                    player.pause();
                else
                    player.start();
                break;
            case R.id.tv_limpid://清晰度切换
                llLimpidSelected.setVisibility(View.VISIBLE);
                touchView.callStart();
                break;


            case R.id.video_btn_back://退出视频
                // The back press goes to the activity; the overlay is then ended.
                mActivity.onBackPressed();
                touchView.callEnd();
                break;
            case R.id.video_img_menu://展开列表
                touchView.callStart();
                showMenuPopupwindow();
                break;
        }
    }

    void showMenuPopupwindow() {
        if (menuPopupWindow == null) {
            View viewLayout = View.inflate(mActivity, R.layout.layout_popupwindow_menu, null);
            // The popup is 30% of the top bar's width and fills the gap between the top and bottom
            // bars. For example, a 1920 px wide bar gives 576 px.
            menuPopupWindow = new PopupWindow(viewLayout, (int) (videoTopLayout.getWidth() * 0.3), videoBottomLayout.getTop() - videoTopLayout.getBottom(), false);
            menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    touchView.callDelayStart();
                }
            });
            menuPopupWindow.setFocusable(true);
            // A background together with focusable lets an outside touch or the back key dismiss
            // the popup, which then restarts the hide countdown.
            menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            menuPopupWindow.setAnimationStyle(R.style.PopuAnimation);
            ExpandableListView expandableMenuListView = menuPopupWindow.getContentView().findViewById(R.id.exp_menu_list);
            menuPopupwindowAdapter = new MenuPopupwindowAdapter(courseDetailBean.courseBean, courseDetailBean.scormBean);
            // The adapter is registered on the bus here and unregistered in callDestroy.
            Evs.reg(menuPopupwindowAdapter);
            expandableMenuListView.setAdapter(menuPopupwindowAdapter);
            // Consuming group clicks keeps every group open, and the loop below expands all of
            // them, so the whole lesson tree is always visible.
            expandableMenuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < menuPopupwindowAdapter.getGroupCount(); i++) {
                expandableMenuListView.expandGroup(i);
            }
        }
        menuPopupWindow.showAsDropDown(videoImgMenu);
    }

    /**
     * The face check only applies on the "app" channel. When getUserFaceStatus() is 0, the user is asked
     * to set up a face first. Otherwise a match is needed unless "face_match" is already true.
     */
    void startPlayer() {
        if(AppUtils.getChannelName().equals("app")){
            if(MyApplication.getUserFaceStatus() == 0)
                faceSetup();
            else if(!SharedPreUtil.instance().get("face_match", false))
                faceMatch();
            else
                playCourse();
        }else
            playCourse();
    }

    /**
     * Agreeing opens face capture with type 0, and cancelling only closes the dialog, so the
     * lesson does not start from here in either case.
     */
    void faceSetup(){//设置人脸
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("课程需要进行人脸识别后才能正常学习，请及时做采集");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                threeLivenessType();
                Intent intent = new Intent(getContext(), FaceLivenessExpActivity.class);
                intent.putExtra("type", 0);
                getContext().startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builder.create().show();
    }

    /**
     * Same flow as faceSetup, but it opens the face screen with type 1 for matching.
     */
    void faceMatch(){//人脸识别
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("课程需要进行人脸识别成功后才能正常学习，请识别");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                oneLivenessType();
                Intent intent = new Intent(getContext(), FaceLivenessExpActivity.class);
                intent.putExtra("type", 1);
                getContext().startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * indexGroup must already be a valid index; indexChild -1 selects the group entry itself. The
     * streaming URL for the stored quality is used unless the first download file exists on disk.
     * A new CourseStudyUtil is made before the source is set, so the callbacks from that source
     * see it.
     */
    void playCourse() {
        rlPlay.setVisibility(View.GONE);
        ScormBean scormBean;

        if (indexChild == -1)
            scormBean = courseDetailBean.scormBean.childList.get(indexGroup);
        else
            scormBean = courseDetailBean.scormBean.childList.get(indexGroup).childList.get(indexChild);
        DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseDetailBean.courseBean, scormBean);
        DownloadInfo downloadInfo = downloadInfoBuild.getDownloadInfos().get(0);
        tv_video_title.setText(scormBean.title);
        String playerPath = downloadInfoBuild.getPlayUrl(SharedPreUtil.instance().getPlayLimpid());
        File vFile = new File(downloadInfo.file_path);
        if (vFile.exists()) {
            playerPath = downloadInfo.file_path;
        }
        courseStudyUtil = new CourseStudyUtil(courseDetailBean.courseBean, scormBean);
        player.setSourcePath(playerPath);
    }

    /**
     * Returns true only if every download file exists, ignoring entries ending in ".zip". An empty
     * list also gives true.
     */
    boolean isCourseFileCache(ScormBean scormBean) {
        DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseDetailBean.courseBean, scormBean);
        boolean ret = true;
        for (DownloadInfo info : downloadInfoBuild.getDownloadInfos()) {
            File vFile = new File(info.file_path);
            if (!vFile.exists() && !info.file_path.endsWith(".zip")) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Goes to the next child in the current group, or else to the next group. Example: group 0 has
     * 3 children and indexChild is 2, so 3 < 3 fails and indexGroup becomes 1 with indexChild -1.
     * If that group has children, the recursion then picks child 0. When offline, lessons without
     * a full cache are skipped by recursing. After the last lesson nothing is posted. The toast
     * appears on every call, recursive ones included.
     */
    void moveNextPlayer() {
        int groupSize, childSize;
        ToastUtils.show("开始播放下一集");
        groupSize = courseDetailBean.scormBean.childList.size();
        if (indexGroup < groupSize) {
            childSize = courseDetailBean.scormBean.childList.get(indexGroup).childList.size();
            if (childSize > 0 && indexChild + 1 < childSize) {
                indexChild++;
                ScormBean scormBean;
                if (indexChild == -1)
                    scormBean = courseDetailBean.scormBean.childList.get(indexGroup);
                else
                    scormBean = courseDetailBean.scormBean.childList.get(indexGroup).childList.get(indexChild);
                if (!NetXutils.isNetworkAvailable()) {
                    if (isCourseFileCache(scormBean)) {
                        // The sticky post reaches onEvsClickItemChange, which starts the chosen
                        // lesson.
                        Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                    } else
                        moveNextPlayer();
                } else {
                    Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                }
            } else {
                if (indexGroup + 1 < groupSize) {
                    indexGroup++;
                    indexChild = -1;
                    // A group with children is only a title: recursing plays its first child.
                    if (courseDetailBean.scormBean.childList.get(indexGroup).childList.size() > 0) {
                        moveNextPlayer();
                        return;
                    }
                    ScormBean scormBean;
                    if (indexChild == -1)
                        scormBean = courseDetailBean.scormBean.childList.get(indexGroup);
                    else
                        scormBean = courseDetailBean.scormBean.childList.get(indexGroup).childList.get(indexChild);
                    if (!NetXutils.isNetworkAvailable()) {
                        if (isCourseFileCache(scormBean)) {
                            Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                        } else
                            moveNextPlayer();
                    } else {
                        Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                    }
                }
            }
        }
    }

    /**
     * Maps the stored quality 1, 2 or 3 to its view, marks that view selected and copies its label
     * to the quality button.
     */
    public void refreshLimpidUi() {
        Integer playLimpid = SharedPreUtil.instance().getPlayLimpid();
        switch (playLimpid) {
            case 1:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_lc);
                break;
            case 2:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_bq);
                break;
            case 3:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_gq);
                break;
            default:
                break;
        }
        currentLimpid.setSelected(true);
        tvLimpid.setText(currentLimpid.getText());
    }

    @Override
    public void onSingleClick(boolean show) {
        // The bars are shown or hidden together with the touch overlay. When hiding, both bars go
        // regardless of orientation.
        if (isDetached())
            return;
        if (show) {
            // In landscape, the top bar, second timer and quality label are shown. In portrait, the top bar and
            // quality label are hidden. The bottom bar shows in both.
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setViewDisplay(tvProTimer, false);
                setViewDisplay(tvProTimer2, true);
                setViewDisplay(tvLimpid, true);
                imgFullwindow.setImageResource(R.drawable.btn_closesrc_blue);
                setViewDisplay(videoTopLayout, true);
            } else {
                setViewDisplay(tvProTimer, true);
                imgFullwindow.setImageResource(R.drawable.btn_fullsrc_blue);
                setViewDisplay(tvProTimer2, false);
                setViewDisplay(tvLimpid, false);
                setViewDisplay(videoTopLayout, false);
            }
            setViewDisplay(videoBottomLayout, true);
        } else {
            setViewDisplay(videoTopLayout, false);
            setViewDisplay(videoBottomLayout, false);
        }
    }

    /**
     * Null views are skipped, and hidden views use GONE, so they take up no layout space.
     */
    void setViewDisplay(View view, boolean show) {
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick bean) {
        Evs.bus.removeStickyEvent(this);
        indexGroup = bean.group;
        indexChild = bean.child;
        if (bean.isPlayer) {
            startPlayer();
        }
    }


    @Subscribe(sticky = true)
    public void onEvsCourseDetailData(IEventBus.EvsCourseData bean) {
        this.courseDetailBean = bean;
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs) {
        // When the flag is false, playback is reset and the touch-blocking overlay is shown over
        // the player.
        this.isCourseCheck = evs;
        if (!isCourseCheck.object) {
            player.reset();
            rlPlay.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseList(IEventBus.EvsCoursePlayList evsList){
        Evs.bus.removeStickyEvent(evsList);
        onEvsCourseDetailData(evsList.evsCourseData);
        Evs.bus.postSticky(evsList.evsCourseDirItemClick);
    }

    public void onRefreshNetStatus() {
        if (isMobilePlayBlocked()) {
            // Only a non-existent path pauses playback, so local files keep playing. The
            // DialogActivity flag keeps a second dialog from opening while one is already shown.
            if (!new File(player.getPlayPath()).exists()) {
                player.pause();
                if (!DialogActivity.getStatusDownload()) {
                    DialogActivity.setStatusDownload(true);
                    Intent intent = new Intent(getContext(), DialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", DialogActivity.TYPE_PLAY);
                    startActivity(intent);
                }
            }
        }
    }


    // true when on a mobile network and mobile playback has not been allowed
    boolean isMobilePlayBlocked() {

        // A missing preference instance is treated as mobile playback not allowed.
        SharedPreUtil sharedPre = SharedPreUtil.instance();
        boolean mobilePlayAllowed = false;
        if (sharedPre != null) {
            mobilePlayAllowed = sharedPre.get("mobile_play", false);
        }
        if (NetXutils.getNetWorkStatus() == 2) {

            if (!mobilePlayAllowed) {
                return true;

            }
        }
        return false;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsIsPlayCourse(IEventBus.EvsIsPlayCourse info){
        playCourse();
    }


    //横竖屏切换回调
    public interface OnCallBackListener {
        void setScreenOrientation();
    }

}
