/*
 * Tests item downloads from the course directory, and the file lists DownloadInfoBuild makes for
 * each courseware type. Each test gets fresh temporary external storage and a bound download
 * service from hostSetup, and the storage is removed afterwards. DownloadManageTest reuses the
 * static helpers here for opening a course, finding a row, reading statuses and stepping the main
 * looper. Progress is observed in two ways: Events records the DownloadInfo summaries posted on
 * the event bus, and statuses reads the database records for a target id, one status per file
 * record.
 */
package com.learn.sxzjpx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Item download from the course directory; also DownloadInfoBuild's files, type 3 through the service.
 * A tall (tablet) screen, so every directory row is laid out.
 */
@Config(qualifiers = "w600dp-h1600dp")
public class DownloadTest extends AppTestBase {
    static final String COURSE = "职业道德与法律法规"; // C2026001: items RES01..RES04, type 1, definition 1
    /**
     * Target ids in directory order; each is the course number and the manifest resource id joined
     * by an underscore.
     */
    static final List<String> ITEMS = List.of("C2026001_RES01", "C2026001_RES02", "C2026001_RES03", "C2026001_RES04");

    private Path storage;

    @Before
    public void host() throws Exception {
        storage = hostSetup();
    }

    @After
    public void removeStorage() throws Exception {
        delete(storage);
    }

    @Test
    public void anItemDownloadsPausesResumesAndIsDeletedFromTheDirectory() throws Exception {
        onWifi();
        DetailActivity detail = openCourse(login(startApp(LoginActivity.class), "learner", "123456"), COURSE).get();
        Supplier<View> row = () -> row(detail.findViewById(R.id.ex_list), "1.1 基本概念");
        Supplier<View> button = () -> row.get().findViewById(R.id.rl_download_status);
        String targ = ITEMS.get(0);
        // Each item's files go in a folder named by its target id under the course's file
        // directory.
        File dir = new File(MyApplication.getDownloadCourseFileDir("C2026001"), targ);
        Events events = new Events();
        // Registered before the first tap, so every posted summary is caught.
        Evs.reg(events);

        click(button.get());
        // A tap posts status 1 for the item right away.
        assertEquals(1, events.last().status);
        Thread.sleep(200); // past the button's throttle, before any transfer result reaches the app
        button.get().performClick();
        assertEquals(3, events.last().status);
        settle();
        assertEquals(List.of(3), statuses(targ));
        assertEquals("暂停中", text(row.get(), R.id.tv_download_status));

        // Cleared so that only the resume's sequence is checked.
        events.list.clear();
        click(button.get());
        waitFor(() -> statuses(targ).equals(List.of(5)));
        settle();
        // distinct collapses repeated posts: the resumed item goes to 1, then 2 while
        // transferring, then 5.
        assertEquals(List.of(1, 2, 5), events.list.stream().map(i -> i.status).distinct().collect(Collectors.toList()));
        assertEquals(100, events.last().progress);
        // The downloaded bytes must match the served file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/1.mp4")),
                Files.readAllBytes(new File(dir, "1.mp4").toPath()));
        // A finished item's control offers to delete.
        assertEquals("删除", text(row.get(), R.id.tv_download_status));

        // A tap on a finished item asks to delete; confirming removes the folder and every record.
        click(button.get());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        waitFor(() -> !dir.exists());
        assertTrue(statuses(targ).isEmpty());
    }

    /** A row view reused for another chapter, as the list reuses it while scrolling. */
    @Test
    public void aReusedChapterRowPlaysAndDownloadsOnlyWhenTheChapterIsAnItem() throws Exception {
        onWifi();
        DetailActivity detail = openCourse(login(startApp(LoginActivity.class), "learner", "123456"), COURSE).get();
        ExpandableListView list = detail.findViewById(R.id.ex_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Simulates convertView reuse: the row is bound to group 1, rebound to group 0, then bound
        // to group 1 again.
        View row = adapter.getGroupView(1, true, null, list); // 第二章, an item: plays and downloads
        row = adapter.getGroupView(0, true, row, list); // 第一章, with sub-items
        // Binding a chapter that has sub-items must clear the listener left from the earlier item
        // binding.
        assertFalse("a chapter with sub-items plays nothing", row.hasOnClickListeners());
        row = adapter.getGroupView(1, true, row, list);
        View button = row.findViewById(R.id.rl_download_status);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        View shown = row;
        waitFor(() -> "删除".contentEquals(((TextView) shown.findViewById(R.id.tv_download_status)).getText()));
        // Group 1 is the third item, RES03: chapter one's two sub-items hold RES01 and RES02.
        assertEquals(List.of(5), statuses(ITEMS.get(2)));
    }

    @Test
    public void downloadAllIsRefusedOnMobileThenOnWifiDownloadsPausesAndFinishesEveryItem() throws Exception {
        assertEquals(2, NetXutils.getNetWorkStatus()); // Robolectric's default network: mobile
        DetailActivity detail = openCourse(login(startApp(LoginActivity.class), "learner", "123456"), COURSE).get();
        TextView all = detail.findViewById(R.id.tv_download_all);
        File courseDir = MyApplication.getDownloadCourseFileDir("C2026001");
        assertEquals("全部下载", all.getText().toString());
        click(all);
        // On mobile, download all saves each item as paused (3) and transfers nothing, so the
        // course folder stays empty.
        waitFor(() -> ITEMS.stream().allMatch(t -> statuses(t).equals(List.of(3))));
        settle();
        assertEquals(0, ManageFile.getFileSize(courseDir));
        // Drains every activity started from the app context; although four items were queued,
        // only one prompt was started.
        List<Intent> prompts = Stream.generate(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity)
                .takeWhile(i -> i != null).filter(i -> i.getComponent().getClassName().equals(DialogActivity.class.getName()))
                .collect(Collectors.toList());
        assertEquals(1, prompts.size());
        assertEquals(DialogActivity.TYPE_DOWNLOAD, prompts.get(0).getIntExtra("type", 0));
        // The learner cancels the prompt (which lets the next one show); mobile downloads stay off.
        start(DialogActivity.class, prompts.get(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel));
        // Cancelling leaves mobile downloads off.
        assertFalse(SharedPreUtil.instance().get("mobile_download", false));

        onWifi();
        Thread.sleep(1000); // the header button takes one click a second
        all.performClick();
        stepUntil(() -> "全部暂停".contentEquals(all.getText())); // the items are still in the service
        Thread.sleep(1000);
        all.performClick();
        settle();
        assertTrue(MyApplication.getDownloadServiceBinder().findCourseTask("C2026001").isEmpty());
        // Pause all stops whatever is unfinished, so each item is either paused or already
        // finished, and at least one is paused.
        List<List<Integer>> paused = ITEMS.stream().map(DownloadTest::statuses).collect(Collectors.toList());
        assertTrue(paused.toString(), paused.contains(List.of(3)) && Set.of(List.of(3), List.of(5)).containsAll(paused));
        // With nothing running, the header button reads download all again.
        assertEquals("全部下载", all.getText().toString());

        Thread.sleep(1000);
        all.performClick();
        waitFor(() -> ITEMS.stream().allMatch(t -> statuses(t).equals(List.of(5))));
        settle();
        for (String t : ITEMS) assertTrue(t, new File(courseDir, t + "/1.mp4").isFile());
        // The header button hides once every item is finished.
        assertEquals(View.GONE, all.getVisibility());
    }

    @Test
    public void itemFilesFollowTheCoursewareTypeAndTheZipIsUnpackedIntoTheItemFolder() throws Exception {
        onWifi();
        login(startApp(LoginActivity.class), "learner", "123456");
        ScormBean sco = new ScormBean();
        sco.identifierref = "RES01";
        sco.href = "sco01/index.html";
        sco.title = "第一讲 安全生产责任";
        assertEquals(List.of("1.mp4 100"), files(course(1, 1), sco)); // download_limpid unset: 2
        SharedPreUtil.instance().put("download_limpid", 1);
        // With download_limpid 1 the file takes the _L suffix, and with 3 the _H suffix; with
        // definition 0 the setting is ignored and the plain name is used.
        assertEquals(List.of("1_L.mp4 100"), files(course(1, 1), sco));
        SharedPreUtil.instance().put("download_limpid", 3);
        assertEquals(List.of("1_H.mp4 100"), files(course(1, 1), sco));
        assertEquals(List.of("1.mp4 100"), files(course(1, 0), sco));
        // Type 2 yields a pdf and type 5 an index page, each weighted 100.
        assertEquals(List.of("1.pdf 100"), files(course(2, 0), sco));
        assertEquals(List.of("index.htm 100"), files(course(5, 0), sco));
        // Type 3 yields two files, the zip weighted 1 and the audio 99, which sum to 100 like the
        // single-file types.
        assertEquals(List.of("data.zip 1", "1.mp3 99"), files(course(3, 0), sco));
        // A type none of these handle gives no files: a tap on its download control starts nothing.
        assertEquals(List.of(), files(course(4, 0), sco));
        // Unregistered from the bus so no events reach it; clickDownload with no files records
        // nothing.
        DownloadViewRefresh none = new DownloadViewRefresh(new DownloadInfoBuild(course(4, 0), sco));
        Evs.unreg(none);
        none.clickDownload();
        assertTrue(statuses("C2026003_RES01").isEmpty());

        // Type 3 through the service, with the course as the server gave it (C2026003 is type 3).
        waitFor(() -> DatabaseManage.getInstance().getCourseNo("C2026003") != null);
        CourseBean audio = DatabaseManage.getInstance().getCourseNo("C2026003");
        Events events = new Events();
        Evs.reg(events);
        MyApplication.getDownloadServiceBinder().addDownloadTask(new DownloadInfoBuild(audio, sco).getDownloadInfos());
        // Two records, the zip and the audio, both finished.
        waitFor(() -> statuses("C2026003_RES01").equals(List.of(5, 5)));
        List<Integer> progress = events.list.stream().map(i -> i.progress).distinct().collect(Collectors.toList());
        // Progress must pass 1, the zip's weight, before reaching 100.
        assertTrue(progress.toString(), progress.contains(1) && progress.indexOf(1) < progress.indexOf(100));
        assertEquals(5, events.last().status);
        File dir = new File(MyApplication.getDownloadCourseFileDir("C2026003"), "C2026003_RES01");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get("stubs/server/data/files/data.zip")))) {
            String entry = zip.getNextEntry().getName();
            // The folder holds exactly the zip's first entry and the audio, so the zip itself is
            // not kept after unpacking.
            assertEquals(Set.of(entry, "1.mp3"), Set.of(dir.list()));
            assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(new File(dir, entry).toPath()));
        }
        // Saved entries now take priority over a fresh list.
        assertEquals(List.of(5, 5), new DownloadInfoBuild(audio, sco).getDownloadInfos().stream()
                .map(i -> i.status).collect(Collectors.toList()));
    }

    /** The files built for an item: "name percentage", each from the sco folder's URL into the item folder. */
    private static List<String> files(CourseBean course, ScormBean sco) {
        // Every path is built under the RES01 item folder of course C2026003, so the file name is
        // whatever follows this prefix.
        String dir = MyApplication.getDownloadCourseFileDir(course.course_no) + "/C2026003_RES01/";
        return new DownloadInfoBuild(course, sco).getDownloadInfos().stream().map(i -> {
            String name = i.file_path.substring(dir.length());
            // The download URL is the courseware URL, then the sco folder taken from the href,
            // then the same file name.
            assertEquals(course.courseware_url + "/sco01/" + name, i.download_url);
            assertEquals("C2026003_RES01", i.targ_id);
            return name + " " + i.percentage;
        }).collect(Collectors.toList());
    }

    /**
     * The course number is fixed, so each file list lands in the same item folder and only type
     * and definition vary.
     */
    private static CourseBean course(int type, int definition) {
        CourseBean c = new CourseBean();
        c.course_no = "C2026003";
        c.course_name = "安全生产专题讲座";
        c.courseware_url = "http://cdn.learning.example/courseware/C2026003";
        c.courseware_type_mobile = type;
        c.definition = definition;
        return c;
    }

    /**
     * The host's part: the download service's binder, and a short (device-like) external storage path: under
     * Robolectric's long temp paths xUtils3's lock-file names of all item files hash alike (FileLockedException).
     */
    static Path hostSetup() throws Exception {
        // A new directory on every call; delete removes it after the test.
        Path storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        bindDownloadService();
        return storage;
    }

    /** Runs the main thread's tasks one at a time until the condition holds (so no more of them run after). */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The wait is capped at ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When the looper is idle, sleeping 2 ms gives background threads time to post;
            // otherwise exactly one task runs before the recheck.
            if (looper.isIdle()) Thread.sleep(2); else looper.runOneTask();
        }
    }

    static void delete(Path dir) throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each directory is already
            // empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Taps the course in the recommend tab and waits for the detail's directory. */
    static ActivityController<DetailActivity> openCourse(HomepageActivity home, String name) {
        // The recommend fragment is found by its tag.
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("推荐课程").getView()
                .findViewById(R.id.recyclerView);
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        waitFor(() -> adapter.getData().stream().anyMatch(c -> c.course_name.equals(name)));
        // Adapter positions run one ahead of data indexes, so the first course in the data is at
        // position 1.
        int position = 1 + adapter.getData().stream().map(c -> c.course_name).collect(Collectors.toList()).indexOf(name);
        // Scrolling and settling bind a view holder at that position before it is clicked.
        list.scrollToPosition(position);
        settle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
        ActivityController<DetailActivity> detail = nextScreen(home, DetailActivity.class);
        ExpandableListView directory = detail.get().findViewById(R.id.ex_list);
        // Waits until more than two directory rows are laid out.
        waitFor(() -> directory.getChildCount() > 2);
        settle();
        return detail;
    }

    /** The list row showing that item title. */
    static View row(ExpandableListView list, String title) {
        // Searches only the laid-out children; get() throws if no child shows the title.
        return Stream.iterate(0, i -> i + 1).limit(list.getChildCount()).map(list::getChildAt)
                .filter(v -> v.findViewById(R.id.tv_directory_name) != null
                        && title.contentEquals(((TextView) v.findViewById(R.id.tv_directory_name)).getText()))
                .findFirst().get();
    }

    static List<Integer> statuses(String targId) {
        // One status per stored file record, so an item with two files gives two entries and an
        // unsaved item gives an empty list.
        return DatabaseManage.getInstance().getDownloadInfo(targId).stream().map(i -> i.status).collect(Collectors.toList());
    }

    /** Records the item summaries the download service posts. */
    public static class Events {
        /**
         * A copy-on-write list, because summaries are added on the posting thread while the test
         * reads the list.
         */
        final List<DownloadInfo> list = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DownloadInfo info) {
            list.add(info);
        }

        DownloadInfo last() {
            // Throws if nothing has been posted yet.
            return list.get(list.size() - 1);
        }
    }
}
