/*
 * Drives the course detail screen under Robolectric: each test logs in, taps a course on the home
 * screen's recommend list, and builds DetailActivity from the intent the home screen started. The
 * helpers find list rows by their shown text after a layout pass, find dialogs by their message,
 * and wait for the second tab to know the manifest is parsed. The tests cover electing a course,
 * the play gate for unelected courses and for a missing network, and the release of event
 * subscriptions and the player when the screen is destroyed. They also cover the mobile-network
 * prompt that DialogActivity shows for downloads and for play.
 */
package com.learn.sxzjpx;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.view.MkPlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course detail opened from a recommend row, its play gate; the mobile-network prompt. */
public class DetailTest extends AppTestBase {
    @Test
    public void detailParsesManifestShowsTabsAndDirectoryAndElects() throws Exception {
        HomepageActivity home = loginHome();
        DetailActivity detail = openFromRecommend(home, "专业技术新进展").get(); // 102, not elected
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        // The second tab appears only after the manifest is parsed, so the manifest file check
        // that follows depends on this wait.
        waitFor(() -> tabs.getTabCount() == 2);
        assertTrue(new File(MyApplication.getDownloadCourseDir("C2026002"), "imsmanifest.xml").isFile());
        assertEquals("简介", tabs.getTabAt(0).getText().toString());
        assertEquals("目录", tabs.getTabAt(1).getText().toString());
        // The pager opens on the directory page, index 1, rather than the intro.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.page_content)).getCurrentItem());
        // Chapters and their sub-items come out flattened in layout order: chapter one, its two
        // sub-items, then chapter two.
        assertEquals(List.of("第一章 新技术综述", "1.1 发展现状", "1.2 应用前景", "第二章 实践要点"),
                directory(detail));

        assertEquals(View.VISIBLE, detail.tv_right.getVisibility());
        // Tapping the elect control asks for confirmation, and the dialog names the course's
        // category and hours.
        click(detail.tv_right);
        Dialog dialog = dialogWith("本课程为专业课，共1学时，确定选修吗？");
        click(dialog.findViewById(R.id.tv_dialog_confirm));
        waitFor(() -> "选课成功".equals(ShadowToast.getTextOfLatestToast()));
        // The elect control hides once the election succeeds; the course is then stored locally
        // and also on the server.
        assertEquals(View.GONE, detail.tv_right.getVisibility());
        assertNotNull(DatabaseManage.getInstance().getCourse(102));
        // This queries the server directly rather than through the app, so it proves the election
        // reached the server for user 1001.
        assertTrue(api("user_course.do", "{\"user_id\":\"1001\"}").contains("\"course_id\":102"));
    }

    @Test
    public void playGateAsksToJoinFirstAndRefusesUncachedItemsOffline() {
        HomepageActivity home = loginHome();
        ActivityController<DetailActivity> screen = openFromRecommend(home, "安全生产专题讲座");
        DetailActivity paid = screen.get(); // 103, not elected
        // Toasts left over from opening the screen are cleared, so lastToast reflects only the
        // tap.
        ShadowToast.reset();
        tapItem(paid, "2.1 隐患排查");
        assertEquals("请先参加课程！", lastToast());
        // An empty play path shows that the player was never handed the item.
        assertTrue(TextUtils.isEmpty(((MkPlayerView) paid.findViewById(R.id.player)).getPlayPath()));
        // Closes the first detail screen and runs its lifecycle down, so only one detail screen is
        // live when the next one opens.
        click(paid.iv_left);
        screen.pause().stop().destroy();

        DetailActivity elected = openFromRecommend(home, "职业道德与法律法规").get(); // 101
        MkPlayerView player = elected.findViewById(R.id.player);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the item has no cached file, so
        // play is refused.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        tapItem(elected, "1.1 基本概念");
        assertEquals("网络连接不可用！", lastToast());
        assertTrue(TextUtils.isEmpty(player.getPlayPath()));

        String url = "http://cdn.learning.example/courseware/C2026001/sco01/1.mp4";
        // The shadow media player prepares only data sources registered with media info: a 60000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(cm).setActiveNetworkInfo(online);
        tapItem(elected, "1.1 基本概念");
        // With the network restored, the item plays from the courseware URL: course number, then
        // the sco folder, then the file name.
        assertEquals(url, player.getPlayPath());
    }

    /** The system destroys the screen without finishing it: the screen, its fragments and its player are released. */
    @Test
    public void aDetailScreenDestroyedWithoutFinishingReleasesItsEventsAndPlayer() {
        ActivityController<DetailActivity> screen = openFromRecommend(loginHome(), "职业道德与法律法规");
        DetailActivity detail = screen.get();
        // Waiting for the directory makes sure the fragments are attached before their list is
        // taken.
        directory(detail);
        // Captured while the screen is alive, so the same fragment instances can be checked after
        // it is destroyed.
        List<Fragment> fragments = detail.getSupportFragmentManager().getFragments();
        MkPlayerView player = detail.findViewById(R.id.player);
        // Destroying without finishing mimics the system reclaiming the screen.
        screen.pause().stop().destroy();
        assertFalse(Evs.bus.isRegistered(detail));
        for (Fragment f : fragments) assertFalse(f.toString(), Evs.bus.isRegistered(f));
        // A null media player shows the player view let go of its native player.
        assertNull(player.getMediaPlayer());
    }

    /** The download prompt (DialogActivity.TYPE_DOWNLOAD): started as the download service starts it on a mobile network (flag set first). */
    @Test
    public void mobileDownloadPromptAllowsOnlyOnConfirmAndClosesEitherWay() {
        // Cancel runs first, while the preference still holds its default; confirm runs second.
        for (boolean confirm : new boolean[]{false, true}) {
            DialogActivity.setStatusDownload(true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", DialogActivity.TYPE_DOWNLOAD);
            answer(start(DialogActivity.class, intent), confirm);
            assertEquals(confirm, SharedPreUtil.instance().get("mobile_download", false));
        }
    }

    /** The play prompt (DialogActivity.TYPE_PLAY): the detail player on a mobile network (Robolectric's default) without "mobile_play". */
    @Test
    public void mobilePlayPromptPausesAndAsksOnceUntilAllowed() {
        DetailActivity detail = openFromRecommend(loginHome(), "职业道德与法律法规").get(); // 101, elected
        // Status 2 is the mobile network that makes the player prompt when mobile_play is unset.
        assertEquals(2, NetXutils.getNetWorkStatus()); // Robolectric's default network is mobile
        String url = "http://cdn.learning.example/courseware/C2026001/sco01/1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MkPlayerView player = detail.findViewById(R.id.player);
        for (boolean confirm : new boolean[]{false, true}) {
            // The prepared item is paused and the prompt asked, once while it is open.
            tapItem(detail, "1.1 基本概念");
            Intent[] intent = new Intent[1];
            // The one-element array lets the lambda hand back the intent it found.
            waitFor(() -> (intent[0] = shadowOf(detail).getNextStartedActivity()) != null);
            assertEquals(DialogActivity.TYPE_PLAY, intent[0].getIntExtra("type", 0));
            assertFalse(player.isPlaying());
            // A second tap while the prompt is open must not start another prompt.
            tapItem(detail, "1.1 基本概念");
            settle();
            assertNull("one prompt at a time", shadowOf(detail).getNextStartedActivity());
            // Builds the prompt from the captured intent, the way the system would start it.
            answer(start(DialogActivity.class, intent[0]), confirm);
            assertEquals(confirm, SharedPreUtil.instance().get("mobile_play", false));
        }
        // After the confirm round mobile_play is true, so this tap plays without a prompt.
        tapItem(detail, "1.1 基本概念");
        waitFor(player::isPlaying);
        // Settling after play starts confirms that nothing later pauses the item or raises a
        // prompt.
        settle();
        assertTrue(player.isPlaying());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Confirms or cancels the prompt; either way its dismissal resets the flag and closes it. */
    private static void answer(DialogActivity prompt, boolean confirm) {
        // The download and play prompts share this one message.
        Dialog dialog = dialogWith("现在是2G/3G/4G网络，请到设置中修改是否允许播放/下载！");
        click(dialog.findViewById(confirm ? R.id.tv_dialog_confirm : R.id.tv_dialog_cancel));
        assertFalse(dialog.isShowing());
        settle(); // the dismiss listener runs from a message
        // The download flag is cleared on dismissal, whichever button was used.
        assertFalse(DialogActivity.getStatusDownload());
        assertTrue(prompt.isFinishing());
    }

    private static HomepageActivity loginHome() {
        // Binds the download service, then logs in as the test learner and returns the home
        // screen.
        bindDownloadService();
        return login(startApp(LoginActivity.class), "learner", "123456");
    }

    /** Taps the recommend row of that course and builds the detail screen from the intent the app sends. */
    private ActivityController<DetailActivity> openFromRecommend(HomepageActivity home, String course) {
        tapRow(home.findViewById(R.id.recyclerView), R.id.tv_course_name, course);
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Checks that the row opened the detail screen, not some other screen, before building it.
        assertEquals(DetailActivity.class.getName(), intent[0].getComponent().getClassName());
        return screen(DetailActivity.class, intent[0]);
    }

    /** The directory's row titles, once the manifest is parsed. */
    private static List<String> directory(DetailActivity detail) {
        // Two tabs mean the manifest is parsed and the directory list has its data.
        waitFor(() -> ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabCount() == 2);
        List<String> titles = new ArrayList<>();
        // Only laid-out rows are read, and rows without a title view are skipped, so this returns
        // what is on screen.
        for (View row : layoutRows(detail.findViewById(R.id.ex_list))) {
            TextView t = row.findViewById(R.id.tv_directory_name);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    private static void tapItem(DetailActivity detail, String title) {
        // Waiting for the directory first keeps the tap from landing before any rows exist.
        directory(detail);
        tapRow(detail.findViewById(R.id.ex_list), R.id.tv_directory_name, title);
    }

    /** Taps the row showing text right after laying the list out (a later layout may rebind the row). */
    private static void tapRow(ViewGroup list, int id, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (View row : layoutRows(list)) {
                TextView t = row.findViewById(id);
                // The last matching row wins; the array carries it out of the lambda.
                if (t != null && text.contentEquals(t.getText())) found[0] = row;
            }
            return found[0] != null;
        });
        // performClick returns true only if a click listener ran, so a row without a listener
        // fails here.
        assertTrue(found[0].performClick());
    }

    private static Dialog dialogWith(String message) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Robolectric keeps dismissed dialogs in its shown list, so only dialogs still showing
            // are matched.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(R.id.tv_dialog_message);
                if (d.isShowing() && m != null && message.contentEquals(m.getText())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Asks the server directly (AES wire), to check what it holds. */
    private static String api(String name, String json) throws Exception {
        // Posts the JSON, AES-encrypted and URL-encoded, as the form field param to the named
        // device endpoint; the reply body is AES text and is decrypted back to JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.learning.example/device/" + name).openConnection();
        c.setDoOutput(true);
        // The output stream is closed before the response is read, which sends the request body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("param=" + URLEncoder.encode(AesUtil.encrypt(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return AesUtil.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
