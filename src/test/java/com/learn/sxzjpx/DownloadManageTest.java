/*
 * Exercises the download manager screen against real transfers. Each test logs in, uses a course
 * directory to create download records, returns home, and opens the manager from the my-course
 * tab. Before each test, DownloadTest's host setup provides temporary storage and the service
 * binder on Wi-Fi, and the storage is removed afterwards. Record states are read from the database
 * by status code: 3 is a paused item and 5 a finished one. The tests cover start all and pause
 * all, playing a finished file, select-all toggling, deleting only the checked items, and leaving
 * out a course whose records match no manifest item.
 */
package com.learn.sxzjpx;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.ui.activity.CoursePlayerActivity;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.view.MkPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static com.learn.sxzjpx.DownloadTest.COURSE;
import static com.learn.sxzjpx.DownloadTest.ITEMS;
import static com.learn.sxzjpx.DownloadTest.openCourse;
import static com.learn.sxzjpx.DownloadTest.row;
import static com.learn.sxzjpx.DownloadTest.statuses;
import static com.learn.sxzjpx.DownloadTest.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download manager, its select-all and delete. Helpers and host setup from DownloadTest. */
@Config(qualifiers = "w600dp-h1600dp")
public class DownloadManageTest extends AppTestBase {
    /**
     * Root of the temporary external storage for the current test, deleted after it.
     */
    private Path storage;

    @Before
    public void host() throws Exception {
        storage = DownloadTest.hostSetup();
        // On Wi-Fi, downloads start without the mobile-network prompt.
        onWifi();
    }

    @After
    public void removeStorage() throws Exception {
        DownloadTest.delete(storage);
    }

    @Test
    public void managerStartsPausesPlaysAndDeletesDownloads() throws Exception {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        // A download paused at once from the course directory, then back home.
        ActivityController<DetailActivity> detail = openCourse(home, COURSE);
        View button = row(detail.get().findViewById(R.id.ex_list), "1.1 基本概念").findViewById(R.id.rl_download_status);
        // The first tap starts the item; the second tap, after the button's throttle, pauses it
        // before the transfer finishes.
        click(button);
        Thread.sleep(200);
        button.performClick();
        settle();
        back(detail);
        String targ = ITEMS.get(0);
        // The item has a single record, saved as paused.
        assertEquals(List.of(3), statuses(targ));

        DownloadManageActivity manage = openManager(home);
        ExpandableListView list = manage.findViewById(R.id.expandList);
        TextView a = manage.findViewById(R.id.tv_a), b = manage.findViewById(R.id.tv_b);
        // The first laid-out child is the course's group header.
        assertEquals(COURSE, text(list.getChildAt(0), R.id.tv_name));
        View paused = row(list, "1.1 基本概念");
        assertEquals("暂停中", text(paused, R.id.tv_download_status));
        // Another item's row showing it finished leaves this row as it is.
        DownloadInfo other = new DownloadInfo();
        other.targ_id = ITEMS.get(1);
        other.status = 5;
        Evs.bus.post(new IEventBus.EvsCourseDownloadChange(other));
        assertEquals(View.VISIBLE, paused.findViewById(R.id.tv_download_status).getVisibility());
        settle();
        // With only a paused item present, the left button offers start all and the storage bar
        // stays hidden on the downloading page.
        assertEquals("全部开始", a.getText().toString());
        assertEquals(View.GONE, manage.findViewById(R.id.layout_progress).getVisibility());

        // Start all, and pause all while the item is in the service.
        click(a);
        // stepUntil runs main-thread tasks one at a time, so pause all is tapped while the item is
        // still queued in the service, before it can finish.
        stepUntil(() -> !MyApplication.getDownloadServiceBinder().findCourseTask("C2026001").isEmpty());
        b.performClick();
        // The paused status is saved at once, before any settling.
        assertEquals(List.of(3), statuses(targ));
        settle();
        // After settling, the service holds no task for the course.
        assertTrue(MyApplication.getDownloadServiceBinder().findCourseTask("C2026001").isEmpty());
        click(a);
        // Once the item finishes it leaves the downloading list, which is then left with no
        // groups.
        waitFor(() -> statuses(targ).equals(List.of(5)));
        settle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        manage.findViewById(R.id.radio_downloadfinish).performClick(); // a radio button: no click listener
        settle();
        // The finished page shows the storage bar with total and free space, and hides the button
        // bar.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_progress).getVisibility());
        waitFor(() -> text(manage.findViewById(R.id.layout_progress), R.id.tv_progress).matches("总空间：\\d.*/剩余：\\d.*"));
        assertEquals(View.GONE, manage.findViewById(R.id.layout_btn).getVisibility());
        // The finished file sits in the item's folder under the course's file directory;
        // registering it with the shadow media player lets the player prepare it.
        String file = new File(MyApplication.getDownloadCourseFileDir("C2026001"), targ + "/1.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(row(list, "1.1 基本概念"));
        // Tapping a finished row opens the course player on the local file.
        ActivityController<CoursePlayerActivity> playing = nextScreen(manage, CoursePlayerActivity.class);
        MkPlayerView player = playing.get().findViewById(R.id.player);
        waitFor(player::isPlaying);
        assertEquals(file, player.getPlayPath());
        playing.get().onBackPressed();
        playing.pause().stop().destroy();

        // Turns on edit mode, selects all, deletes, and confirms: the item's folder and its record
        // are gone, and the list is empty.
        click(manage.findViewById(R.id.tv_right));
        click(a);
        assertEquals("取消全选", a.getText().toString());
        click(b);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertFalse(new File(file).getParentFile().exists());
        assertTrue(statuses(targ).isEmpty());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void selectAllTogglesAndDeleteRemovesOnlyTheCheckedItems() throws Exception {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        ActivityController<DetailActivity> detail = openCourse(home, COURSE);
        // Downloads all four items and waits until each has one finished record.
        click(detail.get().findViewById(R.id.tv_download_all));
        waitFor(() -> ITEMS.stream().allMatch(t -> statuses(t).equals(List.of(5))));
        settle();
        back(detail);
        DownloadManageActivity manage = openManager(home);
        ExpandableListView list = manage.findViewById(R.id.expandList);
        TextView a = manage.findViewById(R.id.tv_a), b = manage.findViewById(R.id.tv_b);
        manage.findViewById(R.id.radio_downloadfinish).performClick(); // a radio button: no click listener
        settle();
        click(manage.findViewById(R.id.tv_right)); // edit

        click(b); // nothing checked: only a notice
        assertEquals("请选择需要删除的课程",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        // Dismissing the notice deletes nothing.
        assertTrue(ITEMS.stream().allMatch(t -> statuses(t).equals(List.of(5))));

        String[] titles = {"1.1 基本概念", "1.2 行为规范", "第二章 法律法规要点", "3.1 典型案例"};
        // The label stays on select all until the last of the four rows is checked, and then flips
        // to cancel select all.
        for (String title : titles) {
            assertEquals("全选", a.getText().toString());
            click(row(list, title));
        }
        assertEquals("取消全选", a.getText().toString());
        // With everything checked, tapping the label clears all rows; tapping again checks them
        // all. Each check image's enabled state flips accordingly.
        click(a);
        settle();
        assertEquals("全选", a.getText().toString());
        for (String title : titles) assertTrue(row(list, title).findViewById(R.id.img_check).isEnabled());
        click(a);
        settle();
        for (String title : titles) assertFalse(row(list, title).findViewById(R.id.img_check).isEnabled());
        click(row(list, "1.2 行为规范")); // unchecks one
        assertEquals("全选", a.getText().toString());

        click(b);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        settle();
        File course = MyApplication.getDownloadCourseFileDir("C2026001");
        // Only RES02, the item behind the unchecked row, keeps its file and its single finished
        // record.
        for (String t : ITEMS) {
            boolean kept = t.equals("C2026001_RES02");
            assertEquals(t, kept, new File(course, t + "/1.mp4").exists());
            assertEquals(t, kept ? List.of(5) : List.of(), statuses(t));
        }
        // The course group remains, holding only the one kept item.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aCourseWhoseDownloadsMatchNoItemOfItsManifestIsLeftOut() throws Exception {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        back(openCourse(home, COURSE)); // keeps the course's manifest
        // A paused record in the course's group whose target id matches no manifest item.
        DownloadInfo orphan = new DownloadInfo();
        orphan.targ_id = "C2026001_GONE";
        orphan.group_id = "C2026001";
        orphan.file_path = "/gone/1.mp4";
        orphan.status = 3;
        DatabaseManage.getInstance().saveOrUpdateDownloadInfo(orphan);
        DownloadManageActivity manage = openManager(home);
        ExpandableListView list = manage.findViewById(R.id.expandList);
        layoutRows(list);
        // The course gets no group at all, rather than an empty one.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        // Start all, with only the unmatched record in the database, must run through the settle
        // without failing.
        click(manage.findViewById(R.id.tv_a)); // 全部开始
        settle();
    }

    /** The title bar's back arrow. */
    private static void back(ActivityController<DetailActivity> detail) {
        // Taps the back arrow, then runs the detail screen's lifecycle down.
        click(detail.get().findViewById(R.id.iv_left));
        detail.pause().stop().destroy();
    }

    /** My course tab -> 下载列表. */
    private static DownloadManageActivity openManager(HomepageActivity home) {
        ((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Tab 3 is the my-course tab; settling lets its fragment attach before its view is read.
        settle();
        // The my-course fragment is found by its tag, and its download-list entry is tapped.
        click(home.getSupportFragmentManager().findFragmentByTag("我的课程").getView().findViewById(R.id.tv_study_downlaod));
        DownloadManageActivity manage = next(home, DownloadManageActivity.class);
        settle();
        return manage;
    }

}
