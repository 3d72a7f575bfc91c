/*
 * Sends xUtils HTTP requests for a screen implementing IComponentInit and routes results to its
 * onNetSuccess and onNetError. ready checks connectivity first, then either shows the waiting
 * dialog or reports the no-network error without sending. Back wraps each xUtils callback, closing
 * the dialog and dropping the result when the screen is already destroyed. Text responses are
 * decrypted with AesUtil and checked for a status field before success is reported; downloads
 * report the saved file path instead.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.NetResultBean.Result;
import com.learn.sxzjpx.bean.NetResultBean.ResultError;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IComponentInit;

import java.io.File;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：经 x.http() 发送，解密结果后在主线程回调（已销毁的界面不回调）
 */
public class NetXutils {
    /**
     * Eager singleton holding no per-request state, so one instance serves every screen.
     */
    private static final NetXutils INSTANCE = new NetXutils();

    public static NetXutils instance() {
        return INSTANCE;
    }

    public HttpManager getHttp() {
        return x.http();
    }

    public void post(int code, RequestParams params, IComponentInit l) {
        httpRequestX(HttpMethod.POST, code, params, l);
    }

    public void httpRequestX(HttpMethod method, final int code, RequestParams params, final IComponentInit l) {
        if (ready(code, l)) {
            // The request code travels with the callback, so the screen can tell which request
            // answered.
            getHttp().request(method, params, new Back<String>(code, l) {
                @Override
                void deliver(String result) {
                    handleResult(code, result, l);
                }
            });
        }
    }

    /** 下载到 params.getSaveFilePath()，成功时 resultString 为该路径 */
    public void requestSave(final int code, final RequestParams params, final IComponentInit l) {
        if (ready(code, l)) {
            getHttp().get(params, new Back<File>(code, l) {
                @Override
                void deliver(File file) {
                    Result r = new Result(code, "ok");
                    // Falls back to the requested save path when xUtils hands back no file.
                    r.resultString = file != null ? file.getAbsolutePath() : params.getSaveFilePath();
                    l.onNetSuccess(r);
                }
            });
        }
    }

    /** 有网络时显示等待框；无网络时回调 101，不发送 */
    private boolean ready(int code, IComponentInit l) {
        // A destroyed screen gets no dialog and no error, but the request is still sent when the
        // network is up; Back then drops the result.
        boolean available = isNetworkAvailable();
        if (!l.isCallDestroy()) {
            if (available) {
                l.showWaitingDialog();
            } else {
                l.onNetError(new ResultError(code, "网络连接不可用!", NetResultBean.CODE_ERROR_NONET));
            }
        }
        return available;
    }

    /** 解密；非 JSON -> 104，status 为 0 -> 103，否则成功 */
    private static void handleResult(int code, String result, IComponentInit l) {
        String json = null;
        try {
            // A failed decrypt leaves json null and logs the raw response.
            json = AesUtil.decrypt(result);
        } catch (RuntimeException e) {
            LogUtils.e("解密失败: " + result);
        }
        if (!StringUtils.isJson(json)) {
            l.onNetError(new ResultError(code, "数据解析异常", NetResultBean.CODE_ERROR_DATA_PARASE_FAIL));
            return;
        }
        JsonElement root = new JsonParser().parse(json);
        // A JSON array or primitive is treated as an empty object: with no message and no status,
        // it counts as success.
        JsonObject obj = root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        String message = obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : null;
        // Only the string "0" marks failure; a missing status or any other value succeeds.
        // Example: {"status":"1","message":"ok"} succeeds with message "ok", and a numeric 0 also
        // reads as "0".
        if (obj.has("status") && "0".equals(obj.get("status").getAsString())) {
            l.onNetError(new ResultError(code, message, NetResultBean.CODE_ERROR_DATA_FAIL));
            return;
        }
        Result r = new Result(code, message);
        r.resultString = json;
        l.onNetSuccess(r);
    }

    public static boolean isNetworkAvailable() {
        return getNetWorkStatus() != 0;
    }

    /** 0 无网络，1 wifi，2 移动网络 */
    public static int getNetWorkStatus() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any type other than wifi reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    private abstract static class Back<T> implements Callback.CommonCallback<T> {
        final int code;
        final IComponentInit l;

        Back(int code, IComponentInit l) {
            this.code = code;
            this.l = l;
        }

        abstract void deliver(T result);

        /** 关闭等待框；界面已销毁时返回 false */
        private boolean alive() {
            // Checked first, so a destroyed screen's dialog and callbacks are never touched.
            if (l.isCallDestroy()) {
                return false;
            }
            l.dismWaitingDialog();
            return true;
        }

        @Override
        public void onSuccess(T result) {
            if (alive()) {
                deliver(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 回调自身抛出的异常不当作网络失败
            LogUtils.e("请求失败: " + ex);
            if (!isOnCallback && alive()) {
                l.onNetError(new ResultError(code, "网络请求失败，请稍后重试", NetResultBean.CODE_ERROR_NET_FAIL));
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // A cancelled request only closes the dialog; the screen gets neither success nor
            // error.
            alive();
        }

        @Override
        public void onFinished() {
        }
    }
}
