/*
 * Robolectric test of the my-course tab and the screens its entries open. It selects the tab by
 * tag, then uses the tab's view for every tap. The unfinished and finished schedules split
 * learner's courses by year and progress, and the record page's URL carries the chosen year. The
 * download entry opens the download screen. The `rows` helper reads course names from the list's
 * laid-out rows, so it shows only what is on screen.
 */
package com.learn.sxzjpx;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.RecordActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-course tab and the screens it opens. learner elected 101 (2026, 25%), 201 (2025, done), 202 (2025, 0%). */
public class MyCourseTest extends AppTestBase {

    @Test
    public void myCourseTabOpensScheduleByYearRecordPageAndDownloads() throws Exception {
        // Binds the download service before any screen starts; the last step opens the download
        // screen.
        bindDownloadService();
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        // Robolectric's TabHost keeps no indicator views: select the tab as its indicator's click does.
        TabHost tabs = home.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag(home.getString(R.string.tab_course));
        // Lets the tab change finish so that the fragment exists before it is looked up by tag.
        settle();
        assertEquals(home.getString(R.string.tab_course), tabs.getCurrentTabTag());
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.tab_course));
        View my = tab.getView();

        // The unfinished entry opens ScheduleActivity titled "未完成课程".
        click(my.findViewById(R.id.rl_unfinish));
        ScheduleActivity unfinished = next(home, ScheduleActivity.class);
        assertEquals("未完成课程", unfinished.tv_navigation.getText().toString());
        TabLayout years = unfinished.findViewById(R.id.tl_top_indicator);
        // The year tabs come from loaded data, so the test waits for both of them.
        waitFor(() -> years.getTabCount() == 2);
        assertEquals("2026年", years.getTabAt(0).getText().toString());
        assertEquals("2025年", years.getTabAt(1).getText().toString());
        // In 2026 only course 101 (25% studied) is unfinished.
        assertEquals(List.of("职业道德与法律法规"), rows(unfinished.findViewById(R.id.recyclerView)));
        years.getTabAt(1).select();
        // Course 202 (0%) is 2025's unfinished course; the completed course 201 appears only in
        // the finished list.
        assertEquals(List.of("行业标准解读"), rows(unfinished.findViewById(R.id.recyclerView)));

        click(my.findViewById(R.id.tv_study_finish));
        ScheduleActivity finished = next(home, ScheduleActivity.class);
        assertEquals("已完成课程", finished.tv_navigation.getText().toString());
        TabLayout fYears = finished.findViewById(R.id.tl_top_indicator);
        waitFor(() -> fYears.getTabCount() == 2);
        // No 2026 course is finished, so the list is empty and the hint view shows.
        assertEquals(List.of(), rows(finished.findViewById(R.id.recyclerView)));
        assertEquals(View.VISIBLE, finished.rlHintView.getVisibility());
        fYears.getTabAt(1).select();
        assertEquals(List.of("沟通与协作能力"), rows(finished.findViewById(R.id.recyclerView)));

        click(my.findViewById(R.id.tv_study_record));
        RecordActivity record = next(home, RecordActivity.class);
        WebView web = record.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The record page's URL carries the user, the first tab's year (2026) and a digest.
        assertTrue(url, url.startsWith("http://portal.example/device/user_record.do?user_id=1001&year=2026&digest="));
        String page = fetch(url);
        assertTrue(page, page.contains("2026年度学习统计") && page.contains("职业道德与法律法规"));
        ((TabLayout) record.findViewById(R.id.tl_top_indicator)).getTabAt(1).select();
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&year=2025&"));
        page = fetch(url);
        assertTrue(page, page.contains("2025年度学习统计") && page.contains("沟通与协作能力"));

        // The view id is spelled this way in the layout.
        click(my.findViewById(R.id.tv_study_downlaod));
        DownloadManageActivity downloads = next(home, DownloadManageActivity.class);
        assertEquals("下载管理", downloads.tv_navigation.getText().toString());
    }

    /** The course names of the rows the list shows. */
    private static List<String> rows(RecyclerView list) {
        // Rows without a `tv_course_name` view are skipped, so only course rows give names.
        List<String> names = new ArrayList<>();
        for (View row : layoutRows(list)) {
            if (row.findViewById(R.id.tv_course_name) != null) names.add(text(row, R.id.tv_course_name));
        }
        return names;
    }
}
