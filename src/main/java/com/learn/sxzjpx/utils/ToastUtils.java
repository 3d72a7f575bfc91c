/*
 * Shows toasts from any thread. Both entry points build one Runnable that creates the toast with
 * the application context, optionally centered. The Runnable runs at once on the main thread or is
 * posted to the main looper from any other thread.
 */
package com.learn.sxzjpx.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.learn.sxzjpx.MyApplication;

/**
 * 提示，任何线程调用都在主线程显示
 */
public class ToastUtils {

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showCenter(String msg, int duration) {
        toast(msg, duration, true);
    }

    private static void toast(final String msg, final int duration, final boolean center) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApplication.getContext(), msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // Toast.makeText needs a looper thread, so calls from worker threads are posted to the
        // main looper instead of being run directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
