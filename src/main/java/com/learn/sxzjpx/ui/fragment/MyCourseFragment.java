/*
 * Shows the My Courses tab: sets the navigation title and opens an activity for each tapped entry.
 * ScheduleActivity serves both unfinished and finished courses, and a courseStatus extra tells the
 * two apart.
 */
package com.learn.sxzjpx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.ui.activity.RecordActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;

public class MyCourseFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sxzjpx_my_course;
    }

    /**
     * Attaches an empty Bundle, so the fragment has an arguments object but no values in it.
     */
    public static MyCourseFragment newInstance() {
        MyCourseFragment fragmentCommon = new MyCourseFragment();
        Bundle bundle = new Bundle();
        fragmentCommon.setArguments(bundle);
        return fragmentCommon;
    }

    @Override
    public void initViewData() {
        tv_navigation.setText(getResources().getString(R.string.tab_course));
    }

    @OnClick({
            R.id.tv_study_record,//学习记录
            R.id.rl_unfinish,//未完成课程
            R.id.tv_study_downlaod,//下载列表
            R.id.tv_study_finish,//已完成课程
    })
    public void onClick(View view) {
        Intent intent = new Intent();
        // Both ScheduleActivity cases pass a title string and a courseStatus, 0 for unfinished and
        // 1 for finished; the record and download entries pass no extras.
        switch (view.getId()) {
            case R.id.rl_unfinish:
                intent.setClass(getActivity(), ScheduleActivity.class);
                intent.putExtra("title", getResources().getString(R.string.study_course_unfinish));
                intent.putExtra("courseStatus", 0);
                break;
            case R.id.tv_study_record:
                intent.setClass(getActivity(), RecordActivity.class);
                break;
            case R.id.tv_study_finish:
                intent.setClass(getActivity(), ScheduleActivity.class);
                intent.putExtra("title", getResources().getString(R.string.study_course_finish));
                intent.putExtra("courseStatus", 1);
                break;
            case R.id.tv_study_downlaod:
                intent.setClass(getActivity(), DownloadManageActivity.class);
                break;
        }
        startActivity(intent);
    }
}
