package com.learn.sxzjpx;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.view.MkPlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player inside the detail screen of an elected video course (101 of learner). */
public class PlayerTest extends AppTestBase {
    private static final String BASE = "http://cdn.learning.example/courseware/C2026001/";

    @Test
    public void directoryTapPlaysAndThePlayerControlsWork() {
        // Host's part: the download service binder, a wifi network and media info for every item's videos.
        bindDownloadService();
        onWifi();
        for (String sco : new String[]{"sco01", "sco02", "sco03", "sco04"}) {
            for (String f : new String[]{"1_L.mp4", "1.mp4", "1_H.mp4"}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + sco + "/" + f), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        // The header fills the small screen: scroll the recommend list to its first course.
        android.support.v7.widget.RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(1);
        waitFor(() -> find(home.getWindow().getDecorView(), "职业道德与法律法规") != null);
        click(clickable(find(home.getWindow().getDecorView(), "职业道德与法律法规")));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailActivity> screen = screen(DetailActivity.class, intent);
        DetailActivity detail = screen.get();
        waitFor(() -> find(detail.findViewById(R.id.page_content), "1.1 基本概念") != null);

        // Tapping the directory row plays its item at the saved quality (default 2 -> 1.mp4).
        click(clickable(find(detail.findViewById(R.id.page_content), "1.1 基本概念")));
        MkPlayerView player = detail.findViewById(R.id.player);
        MediaPlayer mp = player.getMediaPlayer();
        waitFor(mp::isPlaying);
        assertEquals(DataSource.toDataSource(BASE + "sco01/1.mp4"), shadowOf(mp).getDataSource());

        // Pause and resume.
        click(detail.findViewById(R.id.img_player));
        assertFalse(mp.isPlaying());
        click(detail.findViewById(R.id.img_player));
        assertTrue(mp.isPlaying());

        // Study time is counted every second while playing and saved in scorm_study.
        waitFor(() -> study("ITEM1_1") != null && study("ITEM1_1").session_time >= 2);

        // Quality: tv_limpid_gq (tag 3) saves play_limpid 3 and replays the item from 1_H.mp4.
        click(detail.findViewById(R.id.tv_limpid));
        click(detail.findViewById(R.id.tv_limpid_gq));
        assertEquals(3, SharedPreUtil.instance().get("play_limpid", 0));
        waitFor(mp::isPlaying);
        assertEquals(DataSource.toDataSource(BASE + "sco01/1_H.mp4"), shadowOf(mp).getDataSource());

        // Fullscreen: landscape is requested and the top bar with the menu button shows.
        click(detail.findViewById(R.id.img_fullwindow));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        rotate(screen, "+land"); // the host follows the requested orientation
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_top_layout).getVisibility());

        // The menu popup lists the items; its row plays that item.
        click(detail.findViewById(R.id.video_img_menu));
        ShadowWindowManagerImpl wm = Shadow.extract(detail.getSystemService(WindowManager.class));
        View menu = null;
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.exp_menu_list) != null) menu = v;
        }
        assertNotNull(menu);
        View popupRoot = menu;
        waitFor(() -> find(popupRoot, "第二章 法律法规要点") != null);
        click(clickable(find(popupRoot, "第二章 法律法规要点")));
        waitFor(() -> mp.isPlaying() && shadowOf(mp).getDataSource().equals(DataSource.toDataSource(BASE + "sco03/1_H.mp4")));
        // Leaving fullscreen requests portrait again.
        click(detail.findViewById(R.id.img_fullwindow));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        rotate(screen, "+port");

        // Seeking near the end: the item completes and the next one (3.1) plays.
        SeekBar seek = detail.findViewById(R.id.seek);
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        seek.setProgress(59000);
        l.onStopTrackingTouch(seek);
        waitFor(() -> mp.getCurrentPosition() >= 59000);
        waitFor(() -> shadowOf(mp).getDataSource().equals(DataSource.toDataSource(BASE + "sco04/1_H.mp4")) && mp.isPlaying());
        assertEquals("开始播放下一集", lastToast());
        assertEquals(0, study("ITEM2").lesson_location);
        assertEquals(1, study("ITEM2").scorm_status);
    }

    @Test
    public void thePlayerViewReportsOnlyErrorsAndEndsLoadingOnASourceItCannotOpen() {
        MkPlayerView view = new MkPlayerView(RuntimeEnvironment.getApplication());
        view.initPlayer();
        List<String> calls = new ArrayList<>();
        view.setOnStatusListener((MkPlayerView.OnPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MkPlayerView.OnPlayerListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        shadowOf(view.getMediaPlayer()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertFalse(calls.toString(), calls.contains("onError"));

        String path = "/sdcard/missing/1.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("cannot open"));
        calls.clear();
        view.setSourcePath(path);
        assertEquals(List.of("onUpdatePlayerStatus", "onLoadingStart", "onError", "onLoadingEnd"), calls);
        view.release();
    }

    private static void rotate(ActivityController<?> screen, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        screen.configurationChange();
        settle();
    }

    private static ScormStudy study(String scoId) {
        return DatabaseManage.getInstance().getScormStudy(scoId, 101);
    }

    /** The first TextView under root showing the text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The view itself or its nearest ancestor with a click listener (the row the user taps). */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }
}
