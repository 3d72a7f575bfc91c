/*
 * Reads screen size and orientation from the application resources, and fits a video into a box
 * while keeping its aspect ratio.
 */
package com.learn.sxzjpx.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.learn.sxzjpx.MyApplication;

/**
 * 屏幕尺寸与视频适配
 */
public class DensityUtil {

    private static Resources res() {
        return MyApplication.getContext().getResources();
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 按视频宽高比放入 box，返回 {宽, 高}；视频尺寸未知时取 box
     */
    public static int[] computeAXY(int boxW, int boxH, int videoW, int videoH) {
        if (videoW <= 0 || videoH <= 0) {
            return new int[]{boxW, boxH};
        }
        // Cross-multiplying compares videoW/videoH with boxW/boxH without division; longs avoid
        // int overflow. Example: a 1920x1080 video in a 1080x720 box is wider, giving {1080, 607}.
        if ((long) videoW * boxH > (long) videoH * boxW) {
            return new int[]{boxW, (int) ((long) boxW * videoH / videoW)};
        }
        return new int[]{(int) ((long) boxH * videoW / videoH), boxH};
    }
}
