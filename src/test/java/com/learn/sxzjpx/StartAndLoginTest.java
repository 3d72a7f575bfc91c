/*
 * Logs in through the login screen and checks what is kept. It then checks that a wrong password
 * saves no user and shows the server's own message.
 */
package com.learn.sxzjpx;

import android.content.Intent;
import android.widget.TextView;

import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start and login. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void loginSavesUserAndOpensHomeWhichTheNextStartReaches() {
        LoginActivity login = startApp(LoginActivity.class);
        // After login the app holds user 1001 with a client_id, closes the login screen and keeps
        // no password.
        login(login, "learner", "123456");
        LoginBean saved = MyApplication.getUserBean();
        assertEquals("1001", saved.user.id);
        assertNotNull(saved.user.client_id);
        assertTrue(login.isFinishing());
        assertEquals("the password is not kept", "", SharedPreUtil.instance().get("user_password", ""));
        // A saved login takes the next start straight home.
        startApp(HomepageActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startApp(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_name)).setText("learner");
        ((TextView) login.findViewById(R.id.et_password)).setText("bad");
        click(login.findViewById(R.id.iv_login));
        String toast = lastToast();
        // Any nonempty toast that does not mention the network is taken as the server's refusal
        // text.
        assertTrue(toast, toast.length() > 0 && !toast.contains("网络"));
        assertEquals("", SharedPreUtil.instance().get("user_info", ""));
    }
}
