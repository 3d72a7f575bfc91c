/*
 * Elective-center course list, filtered by a year tab and a public (0) or professional (1) radio
 * choice. initViewData calls initFirstdata, which requests CODE_FIRST_COURSE_YEAR with an empty
 * year. On the first response, getParseData builds the year tabs through initTabLayout and also
 * shows that response's courses. After that, a change of tab or radio calls initdata with
 * years[position] and rbChecked. Courses flow from list into showList, which the adapter holds,
 * and are saved through DatabaseManage. Electing a course asks for confirmation and posts
 * CODE_COURSE_ELECTIVE; the response decides whether the row is marked as elected.
 */
package com.learn.sxzjpx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.CourseListBean;
import com.learn.sxzjpx.bean.JsonBaseBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CourseOnlineCenterFragment extends BaseFragment {

    @BindView(R.id.tl_top_indicator)
    TabLayout tlTopIndicator;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private HomeAdapter homeAdapter;
    private CourseListBean courseListBean;


    /**
     * Holds the latest courses from the server. showList is the list the adapter holds.
     */
    private List<CourseBean> list = new ArrayList();
    /**
     * The same object is given to the adapter at creation and refilled by showCourseList.
     */
    private List<CourseBean> showList = new ArrayList<>();
    /**
     * The course whose election request is pending. The CODE_COURSE_ELECTIVE success handler
     * updates it.
     */
    private CourseBean electiveCourse;

    private String[] years;
    private int rbChecked = 0;// 选课中心默认显示0 公共课程 1专业课
    /**
     * Index into years of the selected tab. It survives a view rebuild, so the previous year is
     * reselected.
     */
    private int position = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_course;

    }

    public static CourseOnlineCenterFragment newInstance() {

        CourseOnlineCenterFragment fragmentCommon = new CourseOnlineCenterFragment();
        // 用于传参
        Bundle bundle = new Bundle();
        // The bundle is empty; no arguments are read back in this class.
        fragmentCommon.setArguments(bundle);
        return fragmentCommon;
    }


    @Override
    public void initViewData() {
        // radioGroup and tv_navigation are @Nullable in the base, but this layout must provide
        // them because they are used without checks.
        radioGroup.setVisibility(View.VISIBLE);
        tv_navigation.setVisibility(View.GONE);
        initRecyclerView();
        initFirstdata();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws rows from the current showList on each start. The adapter is null only before
        // the first view creation.
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    void initRecyclerView() {
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(divider);
        // The adapter shares showList, so later copies into showList reach it.
        homeAdapter = new HomeAdapter(getActivity(), showList, 2);
        homeAdapter.openLoadAnimation();
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's course is handed to DetailActivity as the "course" extra.
                CourseBean course = (CourseBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("course", course);
                startActivity(intent);
            }
        });
        homeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped course; checkCourse keeps the one requested for the code 8 success path,
                // so a later tap before the response does not replace it.
                final CourseBean course = (CourseBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_select_course:
                        // Only courses with is_elective 0 get the dialog; tapping an elected
                        // course does nothing.
                        if (course.is_elective == 0) {
                            CustomDialog customDialog =
                                    new CustomDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setMessage(course.elective_message)
                                            .setCancelColor(getResources().getColor(R.color.color_tagging))
                                            .setConfirmColor(getResources().getColor(R.color.sxzjpx_blue))
                                            .setPositiveButton("选课", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    checkCourse(course);
                                                }
                                            })
                                            .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })

                                            .create();
                            customDialog.setCancelable(false);
                            customDialog.show();
                        }
                        break;
                }
            }
        });


    }


    //选课
    public void checkCourse(CourseBean bean) {
        // Stored before posting so the success branch marks and saves this exact course.
        electiveCourse = bean;
        RequestParams requestParams = RequestParamsFactory.getElectiveCourse("" + bean.course_id);
        NetXutils.instance().post(HttpUrl.CODE_COURSE_ELECTIVE, requestParams, this);

        // Under channel hnzjapp, the pending course id is kept app-wide until a response or error
        // clears it.
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            MyApplication.course_id = "" + bean.course_id;
        }


    }

    void initTabLayout() {
        // Clearing first keeps the tab count equal to years.length.
        tlTopIndicator.removeAllTabs();
        for (int i = 0; i < years.length; i++) {
            // The tab at position is added as selected. For example, position 0 with years
            // ["2019","2020"] selects the "2019年" tab.
            tlTopIndicator.addTab(tlTopIndicator.newTab().setText(years[i] + "年"), i == position ? true : false);
        }
        // The listener is added after the tabs, so the selection made while adding does not fire
        // it. The first load's courses are shown by getParseData instead.
        tlTopIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                initdata();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Registered only after the first year response, so radio changes before then do not
        // reload and rbChecked stays 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedRadioButtonId) {
                switch (checkedRadioButtonId) {
                    case R.id.rb_01:
                        rb_public_course.setChecked(true);
                        rbChecked = 0;

                        break;
                    case R.id.rb_02:
                        rb_professional_course.setChecked(true);
                        rbChecked = 1;
                        break;
                }
                // Any radio change reloads the current year with the new course type.
                initdata();

            }
        });
    }




    void initdata() {
        // Precondition: years is non-null and position is within it, which holds only after
        // initTabLayout.
        RequestParams requestParams = RequestParamsFactory.getElectiveCenterCourse(years[position], "" + rbChecked);
        NetXutils.instance().post(HttpUrl.CODE_COURSE_YEAR, requestParams, this);
    }

    void initFirstdata() {
        // years is null on the first creation. On a view rebuild of the same instance it is kept,
        // so the year request goes out directly.
        if (years != null && years.length > 0) {
            initdata();
        } else {
            RequestParams requestParams = RequestParamsFactory.getElectiveCenterCourse("", "" + rbChecked);
            NetXutils.instance().post(HttpUrl.CODE_FIRST_COURSE_YEAR, requestParams, this);
        }


    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // Any success hides the empty or error hint before parsing.
        rlHintView.setVisibility(View.GONE);
        String json = result.resultString;
        int requestCode = result.requestCode;
        // The first load and year loads share one parser, which builds tabs only on the first.
        if (requestCode == HttpUrl.CODE_FIRST_COURSE_YEAR) {
            getParseData(json);
        } else if (requestCode == HttpUrl.CODE_COURSE_YEAR) {
            getParseData(json);
        } else if (requestCode == HttpUrl.CODE_COURSE_ELECTIVE) {
            JsonBaseBean jsonBaseBean = GsonUtils.gson().fromJson(json, JsonBaseBean.class);
            // Status 1 marks the course as elected, saves it and redraws. Status 2 switches the
            // host to tab 2 and leaves the hnzjapp course_id as set. Any other status only clears
            // it and shows the message.
            if (jsonBaseBean.status == 1) {
                if (AppUtils.getChannelName().equals("hnzjapp")) {
                    MyApplication.course_id = "";
                }

                DatabaseManage dbManage = DatabaseManage.getInstance();
                electiveCourse.is_elective = 1;
                dbManage.saveCourse(electiveCourse);
                homeAdapter.notifyDataSetChanged();
                ToastUtils.show(jsonBaseBean.message);
            } else if (jsonBaseBean.status == 2) {
                // The cast requires the host to be HomepageActivity.
                HomepageActivity activity = (HomepageActivity) getActivity();
                activity.setTab(2);
                ToastUtils.show(jsonBaseBean.message);
            } else {
                if (AppUtils.getChannelName().equals("hnzjapp")) {
                    MyApplication.course_id = "";
                }
                ToastUtils.show(jsonBaseBean.message);

            }

        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {

        super.onNetError(resultError);
        // The base has already shown a no-network toast; here the hint view is also shown.
        if (resultError.errorCode == NetResultBean.CODE_ERROR_NONET) {
            showNoNetwork();
        }
        // A failed election clears the pending hnzjapp course id, just as non-2 responses do.
        if (resultError.requestCode == HttpUrl.CODE_COURSE_ELECTIVE) {
            if (AppUtils.getChannelName().equals("hnzjapp")) {
                MyApplication.course_id = "";
            }
        }

        // Runs for every error, so the no-network case also shows resultMessage after the base
        // toast.
        ToastUtils.show(resultError.resultMessage);


    }

    void getParseData(String json) {
        courseListBean = GsonUtils.gson().fromJson(json, CourseListBean.class);
        if (courseListBean.status == 1) {
            // Tabs are built only when none exist, which means on the first response after each
            // view creation. Later year responses keep the existing tabs and listeners.
            if (tlTopIndicator.getTabCount() == 0) {
                if (courseListBean.years != null && courseListBean.years.size() > 0) {
                    years = new String[courseListBean.years.size()];
                    courseListBean.years.toArray(years);

                    initTabLayout();
                } else {
                    // A response without years shows no data and returns before any courses are
                    // read.
                    ToastUtils.show(courseListBean.message);
                    showNoData();
                    return;
                }
            }
            list = courseListBean.courses;
            DatabaseManage dbManage = DatabaseManage.getInstance();
            // The whole list is saved locally before it is displayed.
            dbManage.saveCourseAll(list);
            showCourseList();
        } else {
            ToastUtils.show(courseListBean.message);
            showNoData();
        }
    }

    void showCourseList() {
        // The list is copied into showList, so the adapter keeps the same list object.
        showList.clear();
        for (CourseBean item : list) {
            showList.add(item);
        }
        homeAdapter.setNewData(showList);

        if (showList.size() > 0) {
            dismissNoData();
        } else {
            // An empty result shows the no-data hint instead of an empty list.
            showNoData();
        }
    }

}
