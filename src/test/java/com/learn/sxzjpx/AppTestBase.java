package com.learn.sxzjpx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadService;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.utils.Evs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import devserver.DeviceServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its start under Robolectric against the device-server stand-in, which the JVM uses as
 * its HTTP proxy. The host's part (granting permissions) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static DeviceServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = DeviceServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Closes the screens built here (a player's timer would tick on into the next test), then resets statics. */
    @After
    public void closeScreensAndResetStatics() {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) {
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        screens.clear();
        Evs.unAllClassEvent(Object.class);
        Evs.bus.removeAllStickyEvents();
        DatabaseManage.recycler();
        DialogActivity.setStatusDownload(false);
    }

    /** Host's part: the download service's binder, which Robolectric hands to the app's bindService. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    /** Host's part: the active network is wifi (Robolectric's default is mobile). */
    public static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Lets pending work run for a while: the main looper, delayed tasks and the request threads. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void settle() {
        for (int i = 0; i < 30; i++) idle();
    }

    /** Waits for the activity the given one starts and builds it from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextScreen(from, expected).get();
    }

    /** Like next(), keeping the controller (to drive the screen's lifecycle). */
    public static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue("started " + intent[0].getComponent(), intent[0].getComponent().getClassName().equals(expected.getName()));
        return screen(expected, intent[0]);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return screen(cls, intent).get();
    }

    /** Builds and starts the screen; it is closed after the test. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c;
    }

    /** Starts the app from its launcher screen and follows it to the screen it opens. */
    public static <T extends Activity> T startApp(Class<T> expected) {
        Activity welcome = start(WelcomeActivity.class, null);
        return next(welcome, expected);
    }

    /** From the login screen: types the name and password and taps login; returns the home screen. */
    public static HomepageActivity login(Activity loginScreen, String user, String password) {
        ((EditText) loginScreen.findViewById(R.id.et_name)).setText(user);
        ((EditText) loginScreen.findViewById(R.id.et_password)).setText(password);
        click(loginScreen.findViewById(R.id.iv_login));
        return next(loginScreen, HomepageActivity.class);
    }

    /** ButterKnife's click listeners drop a click that follows another too closely; this waits them out. */
    public static void click(View view) {
        settle();
        assertTrue(view.performClick());
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    public static List<View> layoutRows(ViewGroup list) {
        settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The page as the server serves it (the JVM's proxy is the stand-in); fails on an error status. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String lastToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
