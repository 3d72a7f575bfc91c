/*
 * File helpers over the app's own directories. They locate the app, cache and external cache dirs,
 * save a bitmap, measure and delete file trees, format byte counts and report space on download
 * storage.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.learn.sxzjpx.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 应用目录、文件大小与删除
 */
public class ManageFile {

    private static Context context() {
        return MyApplication.getContext();
    }

    /** /data/data/包名 */
    public static File getAppDir() {
        return context().getFilesDir().getParentFile();
    }

    public static File getAppCacheDir() {
        return context().getCacheDir();
    }

    /** 外部缓存目录，不可用时用内部缓存目录 */
    public static File getSdcardCacheDir() {
        File dir = context().getExternalCacheDir();
        return dir != null ? dir : getAppCacheDir();
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        // Missing parent directories are created first. The image is written as JPEG at quality
        // 100; IO errors are only printed and may leave a partial file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 递归删除文件或目录 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** 文件或目录的总字节数 */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A null listFiles means a plain file, whose length is used; directories sum their
        // children recursively.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static String fileFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB. Example: 1536
        // gives "1.5KB", while 500 stays "500B" with no decimal.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** 下载所在存储的总空间 */
    public static long getTotalExternalMemorySize() {
        return getSdcardCacheDir().getTotalSpace();
    }

    /** 下载所在存储的可用空间 */
    public static long getAvailableExternalMemorySize() {
        return getSdcardCacheDir().getUsableSpace();
    }
}
