/*
 * Shows a course's name, creation year and learning hours, reading the CourseBean that newInstance
 * stored in the fragment arguments.
 */
package com.learn.sxzjpx.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;

/**
 * 课程简介
 */
public class CourseIntroFragment extends BaseFragment {
    @BindView(R.id.tv_intro_name)
    TextView tvIntroName;
    @BindView(R.id.tv_intro_year)
    TextView tvIntroYear;
    @BindView(R.id.tv_intro_hours)
    TextView tvIntroHours;

    /**
     * Storing the course in the arguments lets the system restore it when it recreates the
     * fragment. Create the fragment through this method, because initViewData casts the "course"
     * entry without a null check.
     */
    public static CourseIntroFragment newInstance(CourseBean courseBean) {
        CourseIntroFragment fragment = new CourseIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", courseBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_intro;
    }

    @Override
    public void initViewData() {
        CourseBean course = (CourseBean) getArguments().getSerializable("course");
        tvIntroName.setText(course.course_name);
        // create_time and learning_time are filled into format resources rather than shown raw.
        tvIntroYear.setText(getString(R.string.str_intro_year, course.create_time));
        tvIntroHours.setText(getString(R.string.str_learning_time, String.valueOf(course.learning_time)));
    }
}
