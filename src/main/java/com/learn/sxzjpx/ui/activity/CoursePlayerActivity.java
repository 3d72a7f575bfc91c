/*
 * Hosts the course player fragment for offline playback and pushes the study record to the server
 * whenever the activity stops.
 */
package com.learn.sxzjpx.ui.activity;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.ui.fragment.CoursePlayerFragment;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.Evs;

/**
 * 离线课程播放，播放数据来自下载管理发送的粘性{@link IEventBus.EvsCoursePlayList}
 */
public class CoursePlayerActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_player;
    }

    @Override
    public void initViewData() {
        // 已下载的课程视为已选课，须在播放器注册前发送，粘性的播放列表才会播放
        Evs.bus.postSticky(new IEventBus.EvsIsCourseCheck(true));
        // The fragment gets no course and the single mode, so what it plays comes only from the
        // sticky playlist event.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_player, new CoursePlayerFragment(null, CoursePlayerFragment.TYPE_SINGLE))
                .commit();
    }

    @Override
    public void callStop() {
        super.callStop();
        // Runs after the base stop handling on every stop, not only when the screen closes.
        CourseStudyUtil.sendSyncJson();
    }
}
