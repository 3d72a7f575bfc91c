/*
 * Shows the home recommendation screen for a logged-in user: a list of recommended courses topped
 * by a header with a banner carousel and the year's study-period totals. initViewData does one of
 * two things. If a user is logged in, it sets up the navigation bar, the adapter and the request.
 * If not, it clears sticky events and the stored user info and sends the user to the welcome
 * screen. The server answer goes through onNetSuccess into parseRecommendData. That method
 * replaces the course and banner lists, stores both locally and rebuilds the header from the new
 * userRecordBean. Tapping a list item or a banner slide opens the course detail screen.
 */
package com.learn.sxzjpx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.Recommend;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.SetActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.utils.DensityUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GlideImageLoader;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment {


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    HomeAdapter homeAdapter;
    private Recommend recommendBean;
    /**
     * Handed to the adapter in initRecyclerView. parseRecommendData later swaps in the server's
     * list and passes that same list to setNewData.
     */
    private List<CourseBean> list = new ArrayList<>();
    /**
     * Kept index-aligned with images: images[i] is the logo of bannerCourses[i]. The banner click
     * position relies on this to pick the matching course.
     */
    private List<CourseBean> bannerCourses = new ArrayList<>();
    private List<String> images = new ArrayList<>();

    /**
     * Assigned only on a successful parse, and getHeaderView reads it directly, so the header can
     * only be built after a successful response.
     */
    private Recommend.UserRecordBean userRecordBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sxzjpx_recommend;
    }

    /**
     * The arguments bundle is empty; the fragment carries no creation parameters.
     */
    public static RecommendFragment newInstance() {
        RecommendFragment fragmentCommon = new RecommendFragment();
        Bundle bundle = new Bundle();
        fragmentCommon.setArguments(bundle);
        return fragmentCommon;
    }

    @Override
    public void initViewData() {
        // Without a logged-in user no list or request is set up; the screen only redirects to the
        // welcome screen.
        if (MyApplication.getUserBean()!=null){
            // The real name is prefixed with a full-width comma before being placed into the
            // welcome format string.
            tv_navigation.setText(String.format(getResources().getString(R.string.tv_welcome_name),
                    "，" + MyApplication.getUserBean().user.realname));

            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.mipmap.nav_home_left_icon);
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(R.mipmap.nav_home_right_setting);
            initRecyclerView();

            initdata();
        }else {
            // Same clean-up as AppRequest.loginOut: sticky events and saved user info are cleared
            // so the welcome screen starts from a logged-out state, here with type 0.
            Evs.bus.removeAllStickyEvents();
            SharedPreUtil.instance().put("user_info","");
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra("type",0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }

    }

    void initRecyclerView() {
        //初始化RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the empty list; rows appear only after the recommend request
        // succeeds.
        homeAdapter = new HomeAdapter(getActivity(), list,1);
        homeAdapter.openLoadAnimation();
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole CourseBean travels in the "course" extra, so it has to be a type an
                // Intent extra can carry.
                CourseBean bean = (CourseBean) adapter.getItem(position);
                Intent intent= new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("course", bean);
                startActivity(intent);
            }
        });
    }


    /**
     * Builds a new header on every call; parseRecommendData calls it after each successful
     * response and replaces the previous header.
     */
    View getHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.recycle_sxzjpx_header_view, null);
        TextView tv_year = headerView.findViewById(R.id.tv_year);
        TextView tv_gxk_elective_period = headerView.findViewById(R.id.tv_gxk_elective_period);
        TextView tv_gxk_completed_period = headerView.findViewById(R.id.tv_gxk_completed_period);
        TextView tv_zyk_elective_period = headerView.findViewById(R.id.tv_zyk_elective_period);
        TextView tv_zyk_completed_period = headerView.findViewById(R.id.tv_zyk_completed_period);
        Banner banner = headerView.findViewById(R.id.banner);
        LinearLayout ll_study = headerView.findViewById(R.id.ll_study);
        // The study summary row is shown only when the course list has entries.
        if(list.size()>0){
            ll_study.setVisibility(View.VISIBLE);
        }else {
            ll_study.setVisibility(View.GONE);
        }
        tv_year.setText(userRecordBean.year + "年度");
        // Each count is turned into a string and coloured inside its template by addText, e.g. a
        // completed count of 12 becomes a yellow "12".
        addText(tv_gxk_completed_period, userRecordBean.common_course.completed + "",
                R.string.tv_completed_period);
        addText(tv_gxk_elective_period, userRecordBean.common_course.select_period + "",
                R.string.tv_elective_period);
        addText(tv_zyk_completed_period, userRecordBean.professional_course.completed + "",
                R.string.tv_completed_period);
        addText(tv_zyk_elective_period, userRecordBean.professional_course.select_period + "",
                R.string.tv_elective_period);

        int width = DensityUtil.getScreenWidth();
        // Banner height is 9/16 of the screen width with integer division, e.g. 1080 px wide gives
        // 9720 / 16 = 607 px high.
        banner.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播，默认为true
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.start();
        banner.setOnBannerListener(new BannerClickListener());
        return headerView;
    }

    private class BannerClickListener implements OnBannerListener {
        @Override
        public void OnBannerClick(int position) {
            // position indexes bannerCourses directly because images was filled from it in the
            // same order.
            CourseBean bean = bannerCourses.get(position);
            Intent intent= new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("course", bean);
            startActivity(intent);
        }
    }

    /**
     * Formats the template with period, then colours the first occurrence of period yellow. For a
     * formatted text "done 12 h" and period "12", start is 5 and end is 7. If the template text
     * itself contains period earlier, that earlier match is the one coloured.
     */
    void addText(TextView textView, String period, int textResId) {
        String text = String.format(getResources().getString(textResId), period);
        int start = text.indexOf(period);
        int end = start + period.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    void initdata() {
        // The fragment is its own callback; the answer comes back through onNetSuccess or
        // onNetError tagged with CODE_RECOMMEND.
        NetXutils.instance().post(HttpUrl.CODE_RECOMMEND, RequestParamsFactory.getRecommend(), this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        // The hint view is hidden on any success, before the request code is checked.
        rlHintView.setVisibility(View.GONE);
        super.onNetSuccess(result);
        String json = result.resultString;
        if (result.requestCode == HttpUrl.CODE_RECOMMEND) {
            parseRecommendData(json);
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Only a no-network error switches to the no-network view; every error still shows its
        // message as a toast.
        if (resultError.errorCode == NetResultBean.CODE_ERROR_NONET) {
            showNoNetwork();
        }
        ToastUtils.show(resultError.resultMessage);

    }

    void parseRecommendData(String json) {
        recommendBean = GsonUtils.gson().fromJson(json, Recommend.class);
        // Status 1 means success. Otherwise the server message is shown when the body parsed, and
        // the empty-data view is displayed either way.
        if (recommendBean != null && recommendBean.status == 1) {
            list = recommendBean.courses;
            bannerCourses = recommendBean.recommend_big;
            DatabaseManage dbManage = DatabaseManage.getInstance();
            // Both course lists are written to the local database before the UI is updated.
            dbManage.saveCourseAll(bannerCourses);
            dbManage.saveCourseAll(list);
            userRecordBean = recommendBean.user_record;
            homeAdapter.setNewData(list);
            // Cleared first so repeated responses replace the banner images instead of appending
            // to them.
            images.clear();
            for (CourseBean bean : bannerCourses) {
                images.add(bean.logo);
            }
            // The header is built only after userRecordBean and images are set, since it reads
            // both.
            View headerView = getHeaderView();
            homeAdapter.setHeaderView(headerView);
        } else {
            if (recommendBean != null) {
                ToastUtils.show(recommendBean.message);
            }
            showNoData();
        }
    }


    /**
     * The right navigation icon opens the settings screen.
     */
    @OnClick(R.id.iv_right)
    public void onClick() {
        Intent intent = new Intent(getActivity(), SetActivity.class);
        startActivity(intent);
    }


}
