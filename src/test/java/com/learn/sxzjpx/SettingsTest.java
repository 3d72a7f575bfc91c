/*
 * Drives the settings screen through the app's UI. Each test logs in, opens settings from the home
 * tab's right icon, and follows the screen that a tapped row starts. Password checks are judged by
 * the toast each tap gives. They are then confirmed by logging in straight against the server,
 * using the same AES-encrypted form the app sends, so a change is shown to have reached the server
 * and not just the screen. The cache test seeds files in four app directories and checks that
 * clearing the cache removes each of them.
 */
package com.learn.sxzjpx;

import android.widget.EditText;
import android.widget.TextView;

import com.learn.sxzjpx.ui.activity.AboutActivity;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.PasswordActivity;
import com.learn.sxzjpx.ui.activity.SetActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings, opened from the recommend tab's right icon. */
public class SettingsTest extends AppTestBase {

    @Test
    public void changePasswordRefusesEachMissingOrUnequalFieldThenChangesItOnTheServer() throws Exception {
        // Uses learner2, so the password this test changes is not the one the other test here logs
        // in with.
        SetActivity set = openSettings("learner2", "654321");
        click(set.findViewById(R.id.tv_password));
        PasswordActivity pw = next(set, PasswordActivity.class);
        EditText current = pw.findViewById(R.id.et_current_password);
        EditText fresh = pw.findViewById(R.id.et_new_password);
        EditText confirm = pw.findViewById(R.id.et_confirm_password);

        // The fields are refused in screen order. With all three empty, the current-password
        // prompt comes first, and each later step fills one more field to reach the next refusal,
        // ending with unequal new and confirmed values.
        assertEquals("请输入当前密码", submit(pw));
        current.setText("654321");
        assertEquals("请输入新密码", submit(pw));
        fresh.setText("abc123");
        assertEquals("请再次输入新密码", submit(pw));
        confirm.setText("abc124");
        assertEquals("两次输入的新密码不一致", submit(pw));
        // Lets any request a refused tap might have started finish before the server is asked; the
        // old password still logging in shows that none was sent.
        settle();
        assertTrue("nothing was sent", login("learner2", "654321"));

        confirm.setText("abc123");
        // With matching fields the change succeeds: the screen closes, no password is written to
        // preferences, and the server then accepts only the new password.
        assertEquals("密码修改成功", submit(pw));
        assertTrue(pw.isFinishing());
        assertEquals("the password is not kept", "", SharedPreUtil.instance().get("user_password", ""));
        assertTrue(login("learner2", "abc123"));
        assertFalse(login("learner2", "654321"));
    }

    @Test
    public void aboutShowsTheLoginsSystemThenClearCacheAndLogout() throws Exception {
        SetActivity set = openSettings("learner", "123456");
        click(set.findViewById(R.id.tv_about));
        AboutActivity about = next(set, AboutActivity.class);
        assertEquals("示范市专业技术人员继续教育中心", text(about, R.id.tv_system_name));
        assertEquals("咨询QQ：800012345", text(about, R.id.tv_qq));
        assertEquals("咨询电话：400-123-4567", text(about, R.id.tv_tel));

        // One file in each place that clearing the cache must empty: the files dir, the cache dir,
        // the JSON dir and the webview data beside them. Parents are created first because those
        // directories need not exist yet.
        File[] cached = {new File(set.getFilesDir(), "a.txt"), new File(set.getCacheDir(), "b.txt"),
                new File(MyApplication.getJsonDir(), "c.json"), new File(set.getFilesDir().getParentFile(), "app_webview/d")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        // Drops earlier toasts so the one checked is the clear-cache result.
        ShadowToast.reset();
        click(set.findViewById(R.id.tv_cache));
        assertEquals("清除缓存成功", lastToast());
        for (File f : cached) assertFalse(f.getPath(), f.exists());

        // Logout goes through the welcome screen with both the saved user and the in-memory user
        // cleared, and the welcome screen then opens login.
        click(set.findViewById(R.id.tv_logout));
        WelcomeActivity welcome = next(set, WelcomeActivity.class);
        assertEquals("", SharedPreUtil.instance().get("user_info", ""));
        assertNull(MyApplication.getUserBean());
        next(welcome, LoginActivity.class);
    }

    private static SetActivity openSettings(String user, String password) {
        HomepageActivity home = login(startApp(LoginActivity.class), user, password);
        // Idles the main looper so the home tab's fragment has a view before its right icon is
        // looked up by the tab's tag.
        settle();
        click(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.tab_home))
                .getView().findViewById(R.id.iv_right));
        return next(home, SetActivity.class);
    }

    /** Taps "done" and returns the toast it gives. */
    private static String submit(PasswordActivity pw) {
        // Clears earlier toasts so a tap that shows none is not credited with a previous toast's
        // text.
        ShadowToast.reset();
        click(pw.tv_right);
        return lastToast();
    }

    private static String text(AboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the server takes this login (asked directly, AES wire). */
    private static boolean login(String user, String password) throws Exception {
        // Posts straight to the login call without the app. The body is param= followed by the
        // URL-encoded AES text of the credentials JSON, and the decrypted reply counts as accepted
        // only when it holds status 1.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.learning.example/device/login.do").openConnection();
        c.setDoOutput(true);
        String json = "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("param=" + URLEncoder.encode(AesUtil.encrypt(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return AesUtil.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8)).contains("\"status\":1");
        }
    }
}
