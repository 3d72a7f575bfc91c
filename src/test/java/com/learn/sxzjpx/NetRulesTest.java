package com.learn.sxzjpx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.NetResultBean.Result;
import com.learn.sxzjpx.bean.NetResultBean.ResultError;
import com.learn.sxzjpx.component.IComponentInit;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.NetXutils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetXutils' status and error mapping, and AesUtil against the server. */
public class NetRulesTest extends AppTestBase {

    @Test
    public void netXutilsMapsStatusAndFailures() throws Exception {
        // No network: 101 at once, nothing sent (the password change below never reaches the server).
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Rec offline = new Rec();
        NetXutils.instance().post(HttpUrl.CODE_PASSWORD, params(HttpUrl.URL_PASSWORD, "user_id", "1001", "old_password", "123456",
                "new_password", "changed"), offline);
        assertEquals(1, offline.got.size());
        assertError(offline.got.get(0), HttpUrl.CODE_PASSWORD, NetResultBean.CODE_ERROR_NONET);
        assertEquals(0, offline.waiting);
        settle();
        assertEquals(1, offline.got.size());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Status 1: success with the decrypted JSON (the old password still works).
        Result ok = send(params(HttpUrl.URL_LOGIN, "username", "learner", "password", "123456"));
        assertFalse(ok instanceof ResultError);
        assertEquals(1, ok.requestCode);
        assertTrue(ok.resultString, ok.resultString.contains("\"id\":\"1001\"") && ok.resultString.contains("\"status\":1"));
        // Any other non-zero status is a success too (here 2: an old client id).
        Result other = send(params(HttpUrl.URL_USER_STATUS, "user_id", "1001", "client_id", "old"));
        assertFalse(other instanceof ResultError);
        assertEquals("您的账号已在其他设备登录", other.resultMessage);
        assertTrue(other.resultString, other.resultString.contains("\"status\":2"));
        // Status 0: 103 with the server's message.
        Result refused = send(params(HttpUrl.URL_LOGIN, "username", "learner", "password", "bad"));
        assertError(refused, 1, NetResultBean.CODE_ERROR_DATA_FAIL);
        assertEquals("用户名或密码错误", refused.resultMessage);
        // An answer that is not encrypted JSON (datetime.do answers plain text): 104.
        assertError(send(RequestParamsFactory.createUrlParams(HttpUrl.URL_DATETIME)), 1, NetResultBean.CODE_ERROR_DATA_PARASE_FAIL);
        // Transport failures: an HTTP error (404), and a refused connection (loopback bypasses the proxy).
        assertError(send(RequestParamsFactory.createUrlParams(HttpUrl.URL_HTTP + "/images/none.png")), 1, NetResultBean.CODE_ERROR_NET_FAIL);
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertError(send(RequestParamsFactory.createUrlParams("http://127.0.0.1:" + closed + "/device/login.do")), 1, NetResultBean.CODE_ERROR_NET_FAIL);
    }

    @Test
    public void aesRoundTripsThroughTheServer() throws Throwable {
        // The server decrypts the app's param and answers encrypted JSON the app decrypts (UTF-8 both ways).
        String answer = AesUtil.decrypt(x.http().postSync(params(HttpUrl.URL_LOGIN, "username", "learner",
                "password", "123456"), String.class));
        assertTrue(answer, answer.contains("\"realname\":\"张学员\"") && answer.contains("\"status\":1"));
        // A long multi-block text with Chinese: the server must decrypt it to accept it ("参数错误" otherwise).
        StringBuilder trace = new StringBuilder();
        for (int i = 0; i < 40; i++) trace.append("异常 at com.learn.sxzjpx.Line").append(i).append('\n');
        String pushed = AesUtil.decrypt(x.http().postSync(params(HttpUrl.URL_EXCEPTION, "exception", trace.toString(),
                "device", "2"), String.class));
        assertTrue(pushed, pushed.contains("\"status\":1") && pushed.contains("已收到"));
        String garbled = AesUtil.decrypt(x.http().postSync(RequestParamsFactory.createParams(HttpUrl.URL_LOGIN,
                "not-aes"), String.class));
        assertTrue(garbled, garbled.contains("参数错误"));
    }

    private static RequestParams params(String url, String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return RequestParamsFactory.createParams(url, RequestParamsFactory.EncryptJsonStr(map));
    }

    private static Result send(RequestParams p) {
        Rec rec = new Rec();
        NetXutils.instance().post(1, p, rec);
        waitFor(() -> rec.got.size() > 0);
        assertEquals(1, rec.waiting);
        return rec.got.get(0);
    }

    private static void assertError(Result r, int code, int errorCode) {
        assertTrue(String.valueOf(r), r instanceof ResultError);
        assertEquals(code, r.requestCode);
        assertEquals(errorCode, ((ResultError) r).errorCode);
    }

    /** A screen stand-in for the listener: records what NetXutils reports. */
    static class Rec implements IComponentInit {
        final List<Result> got = new ArrayList<>();
        int waiting;

        public int getLayoutId() { return 0; }
        public View getContentView() { return null; }
        public void initViewData() { }
        public void showWaitingDialog() { waiting++; }
        public void dismWaitingDialog() { }
        public void callDestroy() { }
        public void callStop() { }
        public boolean isCallDestroy() { return false; }
        public void onNetSuccess(Result r) { got.add(r); }
        public void onNetError(ResultError e) { got.add(e); }
    }
}
