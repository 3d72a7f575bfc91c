/*
 * Payment activation tab whose page URL carries the logged-in user id, the current course_id and
 * the shared digest as query parameters.
 */
package com.learn.sxzjpx.ui.fragment;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;

/**
 * 支付激活
 */
public class ActivationPaymentFragment extends BaseWebFragment {

    @Override
    int getTitleId() {
        return R.string.tab_payment;
    }

    @Override
    String getUrl() {
        return HttpUrl.URL_COURSE_PAYMENT + "?user_id=" + MyApplication.getLoginUserId()
                + "&course_id=" + MyApplication.course_id + "&digest=" + getDigest();
    }
}
