/*
 * My exams tab, loading the exam page with the logged-in user id and the shared digest as query
 * parameters.
 */
package com.learn.sxzjpx.ui.fragment;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;

/**
 * 我的考试
 */
public class ExamFragment extends BaseWebFragment {

    @Override
    int getTitleId() {
        return R.string.tab_exam;
    }

    @Override
    String getUrl() {
        return HttpUrl.URL_USER_EXAM + "?user_id=" + MyApplication.getLoginUserId() + "&digest=" + getDigest();
    }
}
