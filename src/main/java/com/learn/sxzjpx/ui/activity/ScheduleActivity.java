/*
 * Shows the signed-in user's courses one year at a time, filtered by a course status passed in the
 * intent. initViewData registers with the event bus, builds the list and posts a course request.
 * onNetSuccess hands the reply to getParseData, which builds the year tabs on the first good
 * reply, saves the courses to the database and calls showCourseList. The tab listener sets
 * position and refilters, so list, years and position are state shared with showCourseList. A
 * sticky event subscriber keeps the latest EvsCourseRequest.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.CourseListBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;

/**
 * 我的课表
 */
public class ScheduleActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tl_top_indicator)
    TabLayout tlTopIndicator;
    @BindView(R.id.rl_tl_top)
    RelativeLayout rl_tl_top;
    /**
     * Year labels from the reply; tab i shows years[i], so position indexes this array. It stays
     * null until the first reply with status 1 and at least one year.
     */
    private String[] years;
    /**
     * All courses from the last good reply; each reply replaces it rather than merging into it.
     */
    private List<CourseBean> list = new ArrayList<>();
    /**
     * The same list object the adapter was given; showCourseList clears and refills it.
     */
    private List<CourseBean> showList = new ArrayList<>();
    private HomeAdapter homeAdapter;
    /**
     * Index of the selected year tab; it starts at 0, so the first year is shown before any tab is
     * selected.
     */
    private int position = 0;
    private CourseListBean courseListBean;
    private int courseStatus = 0;//决定显示 未学习(0) 或 已学习(1)

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_schedule;
    }

    @Override
    public void initViewData() {
        // Registration comes before initRecyclerView, so bus events can arrive while homeAdapter
        // is still null.
        Evs.reg(this);
        String title = getIntent().getStringExtra("title");
        // A missing extra defaults to 0, the unlearned view.
        courseStatus = getIntent().getIntExtra("courseStatus", 0);
        tv_navigation.setText(title);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        initRecyclerView();
        initdata();
    }

    @OnClick({R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }

    }

    void initTabLayout() {
        // Clearing first keeps tabs from doubling if this runs again; getParseData only calls it
        // while no tabs exist.
        tlTopIndicator.removeAllTabs();
        for (int i = 0; i < years.length; i++) {
            tlTopIndicator.addTab(tlTopIndicator.newTab().setText(years[i] + "年"));
        }
        // The listener is attached after the tabs are added, so the first year is displayed by the
        // showCourseList call in getParseData, not by this callback.
        tlTopIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                showCourseList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void initRecyclerView() {

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(divider);
        // The adapter holds showList itself, so whatever showList is refilled with is what the
        // list shows.
        homeAdapter = new HomeAdapter(this, showList, 3);
        homeAdapter.openLoadAnimation();
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Here position is the adapter position, which shadows the field; the clicked
                // course goes to DetailActivity as an extra.
                CourseBean course = (CourseBean) adapter.getItem(position);
                Intent intent = new Intent(ScheduleActivity.this, DetailActivity.class);
                intent.putExtra("course", course);
                startActivity(intent);
            }
        });

    }

    void initdata() {
        NetXutils.instance().post(HttpUrl.CODE_USER_COURSE, RequestParamsFactory.getUserCourse(), this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // Any reply hides the hint view; only the course request code is parsed.
        rlHintView.setVisibility(View.GONE);
        String json = result.resultString;
        switch (result.requestCode) {
            case HttpUrl.CODE_USER_COURSE://课程数据
                getParseData(json);
                break;

        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        showNoNetwork();
    }

    void getParseData(String json) {
        courseListBean = GsonUtils.gson().fromJson(json, CourseListBean.class);
        // Status 1 marks a good reply; anything else shows the server message and the empty view.
        if (courseListBean.status == 1) {
            // Tabs are built only on the first good reply; later replies keep the existing tabs
            // and years and only refresh the courses.
            if (tlTopIndicator.getTabCount() == 0) {
                // With no years there is nothing to filter by, so this returns before the courses
                // are stored or shown.
                if (courseListBean.years == null || courseListBean.years.size() <= 0) {
                    ToastUtils.show(courseListBean.message);
                    showNoData();
                    return;
                }
                years = new String[courseListBean.years.size()];
                courseListBean.years.toArray(years);
                initTabLayout();
            }
            list = courseListBean.courses;
            //存入数据库
            DatabaseManage dbManage = DatabaseManage.getInstance();
            // The whole course list is saved before filtering, not just the courses shown.
            dbManage.uploadCourseAll(list);
            showCourseList();
        } else {
            ToastUtils.show(courseListBean.message);
            showNoData();
        }
    }

    void showCourseList() {
        showList.clear();
        for (CourseBean course : list) {
            // Example: with courseStatus 1 and the second tab selected, position is 1, so only
            // courses whose create_time equals years[1] and whose status is 1 are kept. Courses
            // with a status other than 0 or 1 appear in neither view.
            if (courseStatus == 0 && course.create_time.equals(years[position]) && course.status == 0) {
                //未完成
                showList.add(course);
            }
            if (courseStatus == 1 && course.create_time.equals(years[position]) && course.status == 1) {
                //已完成
                showList.add(course);
            }
        }
        homeAdapter.setNewData(showList);
        // The empty view follows the filtered count, not the total, so a year with no matching
        // courses shows no data.
        if (showList.size() > 0) {
            dismissNoData();
        } else {
            showNoData();
        }
    }

    /**
     * 响应 整体刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsCourseListUpdate(IEventBus.EvsCourseListUpdate evs) {
        // This redraws the current rows only and neither refetches nor refilters. The null check
        // covers events that arrive before initRecyclerView.
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    private EvsCourseRequest mEvsCourseRequest;

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsCourseRequest(EvsCourseRequest evs) {
        mEvsCourseRequest = evs;
        // Removing the sticky event stops it from being delivered again to later subscribers.
        Evs.bus.removeStickyEvent(evs);
    }

    /**
     * Carries request parameters through the event bus; isSaveDatabase and type stay false and 0
     * unless the sender sets them.
     */
    public static class EvsCourseRequest {
        public RequestParams params;   //网络请求参数
        public boolean isSaveDatabase; //是否保存到数据库
        public int type;

        public EvsCourseRequest(RequestParams params) {
            this.params = params;
        }
    }

}
