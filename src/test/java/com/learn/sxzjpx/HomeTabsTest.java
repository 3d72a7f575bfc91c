/*
 * Robolectric tests of the home screen after login: the five tabs and the fragment behind each
 * one, the "jump_up" start on the payment tab, course lists on the recommend and course-center
 * tabs, the web tabs' signed URLs, and the logout when the same user signs in elsewhere. Helpers
 * carry the shared steps. `tab` waits for a tab's fragment to exist and have a view. `names` reads
 * the course names from the HomeAdapter data. `row` scrolls until a row is bound. `elect` taps a
 * row's elect button and confirms the dialog whose message matches. `webTab` checks the user id
 * and the MD5 digest in a web tab's URL, and checks that a wrong digest gets 403.
 */
package com.learn.sxzjpx;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.SetActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.ui.fragment.ActivationPaymentFragment;
import com.learn.sxzjpx.ui.fragment.CourseOnlineCenterFragment;
import com.learn.sxzjpx.ui.fragment.ExamFragment;
import com.learn.sxzjpx.ui.fragment.MyCourseFragment;
import com.learn.sxzjpx.ui.fragment.RecommendFragment;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its five tabs, and the signed-in-elsewhere check at its start. */
public class HomeTabsTest extends AppTestBase {
    /**
     * The per-user value that `webTab` hashes after "1001" to build the expected digest.
     */
    static final String UUID_1001 = "a7c2e9f0-3b5d-4c81-9e6a-0d4f2b8c1e37";

    @Test
    public void homeHasFiveTabsAndJumpUpOpensThePaymentTab() {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        FragmentTabHost host = home.findViewById(R.id.tabhost);
        // Robolectric's TabHost shadow keeps the indicators as the host's own children (no TabWidget clicks).
        List<String> titles = new ArrayList<>();
        // Host children without a `tv_icon` view are skipped, so only indicator views give titles.
        for (int i = 0; i < host.getChildCount(); i++) {
            TextView icon = host.getChildAt(i).findViewById(R.id.tv_icon);
            if (icon != null) titles.add(icon.getText().toString());
        }
        assertEquals(List.of("推荐课程", "在线选课", "支付激活", "我的课程", "我的考试"), titles);
        Class<?>[] kinds = {RecommendFragment.class, CourseOnlineCenterFragment.class, ActivationPaymentFragment.class,
                MyCourseFragment.class, ExamFragment.class};
        for (int i = kinds.length - 1; i >= 0; i--) {
            home.setTab(i);
            // Each tab's tag equals its indicator title, so the titles read above serve as the
            // expected tags.
            assertEquals(titles.get(i), host.getCurrentTabTag());
            assertTrue(kinds[i].isInstance(tab(home, i)));
        }
        assertEquals(home.getString(R.string.tab_home), host.getCurrentTabTag());
        // A screen that asks for the payment tab sets "jump_up"; the next start of home shows it and clears the flag.
        SharedPreUtil.instance().put("jump_up", true);
        // Starts home again without a login; the session from the login above is still in place.
        HomepageActivity again = startApp(HomepageActivity.class);
        FragmentTabHost host2 = again.findViewById(R.id.tabhost);
        assertEquals(home.getString(R.string.tab_payment), host2.getCurrentTabTag());
        assertTrue(tab(again, 2) instanceof ActivationPaymentFragment);
        // Reading with a default of true still yields false, so the flag was written as false, not
        // just removed.
        assertEquals(false, SharedPreUtil.instance().get("jump_up", true));
    }

    @Test
    public void recommendTabListsCoursesWithBannerAndPeriodsAndOpensDetailAndSettings() {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        View view = tab(home, 0).getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // The course data and the header (which holds `tv_year`) can arrive at different times, so
        // the test waits for both.
        waitFor(() -> names(list).size() == 3 && list.findViewById(R.id.tv_year) != null);
        assertEquals(List.of("职业道德与法律法规", "专业技术新进展", "安全生产专题讲座"), names(list));
        // Header: this year (the newest of the courses), learner elected the 2 h public course 101 (25% studied).
        assertEquals("2026年度", text(list, R.id.tv_year));
        assertEquals("已选2学时", text(list, R.id.tv_gxk_elective_period));
        assertEquals("已完成0学时", text(list, R.id.tv_gxk_completed_period));
        assertEquals("已选0学时", text(list, R.id.tv_zyk_elective_period));
        // The Banner's first child is its ViewPager, whose adapter count is checked as 2.
        ViewPager pager = (ViewPager) ((Banner) list.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the second row (adapter position 2, after the header) opens that course's detail.
        click(row(list, 2));
        // Reads the intent home tried to start without running that activity.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, ((CourseBean) detail.getSerializableExtra("course")).course_id);
        // The right icon in the tab's bar opens SetActivity.
        click(view.findViewById(R.id.iv_right));
        next(home, SetActivity.class);
    }

    @Test
    public void courseCenterListsByYearAndTypeAndElectsOrSendsToPayment() {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        FragmentTabHost host = home.findViewById(R.id.tabhost);
        home.setTab(1);
        View view = tab(home, 1).getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        TabLayout years = view.findViewById(R.id.tl_top_indicator);
        // First load (no year yet): the newest year's public courses, and the year tabs.
        waitFor(() -> names(list).equals(List.of("职业道德与法律法规")));
        assertEquals(2, years.getTabCount());
        assertEquals("2026年", years.getTabAt(0).getText().toString());
        assertEquals("2025年", years.getTabAt(1).getText().toString());
        // Lets the first load finish so that the type switch below is not overtaken by it.
        settle();
        view.findViewById(R.id.rb_02).performClick(); // a radio button has no click listener: its check does the work
        waitFor(() -> names(list).equals(List.of("专业技术新进展", "安全生产专题讲座")));
        // Switching to 2025 with the professional type still selected lists that year's course;
        // switching back restores the two 2026 ones.
        years.getTabAt(1).select();
        waitFor(() -> names(list).equals(List.of("行业标准解读")));
        years.getTabAt(0).select();
        waitFor(() -> names(list).equals(List.of("专业技术新进展", "安全生产专题讲座")));
        // Elect the free course: confirm in the dialog; the course is elected and saved.
        assertNull(DatabaseManage.getInstance().getCourse(102));
        elect(list, 0, "本课程为专业课，共1学时，确定选修吗？");
        waitFor(() -> DatabaseManage.getInstance().getCourse(102) != null);
        assertEquals("选课成功", lastToast());
        // The row's elect button changes to "已选" once the course is elected.
        assertEquals("已选", text(row(list, 0), R.id.iv_select_course));
        // Electing the paid course answers status 2: home switches to the payment tab.
        elect(list, 1, "本课程为付费专业课（30元），共1.5学时，缴费后方可学习。");
        waitFor(() -> home.getString(R.string.tab_payment).equals(host.getCurrentTabTag()));
        assertEquals("该课程需缴费后方可选课，请先缴费", lastToast());
        // The paid course is sent to payment and never stored.
        assertNull(DatabaseManage.getInstance().getCourse(103));
    }

    @Test
    public void paymentTabLoadsTheUsersPaymentPage() throws Exception {
        // The page must name the course that is unpaid for this user.
        String page = fetch(webTab(2, HttpUrl.URL_COURSE_PAYMENT));
        assertTrue(page, page.contains("安全生产专题讲座"));
    }

    @Test
    public void examTabLoadsTheUsersExamPage() throws Exception {
        String page = fetch(webTab(4, HttpUrl.URL_USER_EXAM));
        assertTrue(page, page.contains("沟通与协作能力</td><td>86"));
    }

    @Test
    public void signedInElsewhereLogsOutAtTheNextHomeStart() throws Throwable {
        login(startApp(LoginActivity.class), "learner", "123456");
        // The client id of this first login, which the second login must replace.
        String first = MyApplication.getUserBean().user.client_id;
        // The same user logs in on another device, as the app does it.
        String answer = AesUtil.decrypt(x.http().postSync(RequestParamsFactory.getLogin("learner", "123456"), String.class));
        assertTrue(answer, answer.contains("\"status\":1") && !answer.contains(first));
        ShadowToast.reset();
        // This start checks the user status with the stale client id.
        HomepageActivity home = startApp(HomepageActivity.class);
        // The status answer sends the user back to the start with type 1 (screens may start others meanwhile).
        waitFor(() -> {
            Intent out = shadowOf(home).getNextStartedActivity();
            return out != null && out.getComponent().getClassName().equals(WelcomeActivity.class.getName())
                    && out.getIntExtra("type", 0) == 1;
        });
        // The default "x" would come back if the key were gone, so the stored user info was set to
        // empty.
        assertEquals("", SharedPreUtil.instance().get("user_info", "x"));
        assertEquals("您的账号已在其他设备登录", lastToast());
        // The toast is shown centred on screen.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    /** Logs in, opens the web tab and checks its URL (user id, digest = MD5(id + uuid)); 403 for a wrong digest. */
    private String webTab(int index, String page) throws Exception {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        home.setTab(index);
        WebView web = tab(home, index).getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Example: the digest is the MD5 of the UTF-8 bytes of "1001" followed by UUID_1001,
        // written as 32 lowercase hex digits, two per byte.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("1001" + UUID_1001).getBytes(StandardCharsets.UTF_8));
        StringBuilder digest = new StringBuilder();
        for (byte b : md5) digest.append(String.format("%02x", b));
        // Allows other parameters between `user_id` and the trailing digest, or exactly those two
        // parameters.
        assertTrue(url, url.startsWith(page + "?user_id=1001&") && url.endsWith("&digest=" + digest)
                || url.equals(page + "?user_id=1001&digest=" + digest));
        // Swaps in a different 32-hex value; `getResponseCode` sends the request, and the server
        // must refuse it with 403.
        assertEquals(403, connect(url.replace(digest, "0123456789abcdef0123456789abcdef")).getResponseCode());
        return url;
    }

    private static HttpURLConnection connect(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static Fragment tab(HomepageActivity home, int index) {
        String[] tags = {home.getString(R.string.tab_home), home.getString(R.string.tab_course_center),
                home.getString(R.string.tab_payment), home.getString(R.string.tab_course), home.getString(R.string.tab_exam)};
        // A one-element array lets the lambda hand the found fragment back out.
        Fragment[] f = new Fragment[1];
        // Waits until the fragment is attached under its tag and has created its view.
        waitFor(() -> (f[0] = home.getSupportFragmentManager().findFragmentByTag(tags[index])) != null && f[0].getView() != null);
        return f[0];
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // With no adapter yet the list is empty, so `waitFor` polls on `names` keep going instead
        // of failing.
        if (list.getAdapter() != null) {
            for (CourseBean c : ((HomeAdapter) list.getAdapter()).getData()) out.add(c.course_name);
        }
        return out;
    }

    /** The row view at this adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolls first so that the holder at this position gets bound; the loop then waits for
        // it.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor(() -> (h[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return h[0].itemView;
    }

    /** Taps a row's elect button and confirms the dialog that shows the course's elective message. */
    private static void elect(RecyclerView list, int position, String message) {
        click(row(list, position).findViewById(R.id.iv_select_course));
        Dialog dialog = null;
        // Old dialogs can stay in the shown list, so the last one that is showing with the
        // expected message wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && message.equals(text(d.getWindow().getDecorView(), R.id.tv_dialog_message))) dialog = d;
        }
        assertNotNull(message, dialog);
        // Cleared just before confirming, so `lastToast` reports the election's result.
        ShadowToast.reset();
        click(dialog.findViewById(R.id.tv_dialog_confirm));
    }
}
