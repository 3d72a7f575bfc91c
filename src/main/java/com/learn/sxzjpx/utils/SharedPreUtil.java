/*
 * Keeps app settings in one private SharedPreferences file through a single shared instance. The
 * typed get overloads read a value with a caller-supplied default, and put writes any supported
 * boxed type or removes the key when the value is null. Each call fetches the preferences through
 * MyApplication's context, so that context must exist before the first use.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.learn.sxzjpx.MyApplication;

/**
 * 应用配置存储（单个 SharedPreferences 文件）
 */
public class SharedPreUtil {
    private static final String NAME = "sxzjpx_config";
    private static final SharedPreUtil INSTANCE = new SharedPreUtil();

    public static SharedPreUtil instance() {
        return INSTANCE;
    }

    /** 每次取当前应用的 SharedPreferences（系统按名称缓存） */
    private SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String def) {
        return sp().getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public int get(String key, int def) {
        return sp().getInt(key, def);
    }

    /**
     * apply makes the change visible to later reads at once and writes it to disk asynchronously.
     * A Double or any other unsupported type throws before anything is written.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new IllegalArgumentException("unsupported type: " + value.getClass());
        }
        editor.apply();
    }

    /** 播放清晰度 1 流畅 2 标清 3 高清 */
    public Integer getPlayLimpid() {
        // Returns 2 when the key was never set. The value is read as an int, so the key must have
        // been stored as an Integer.
        return sp().getInt("play_limpid", 2);
    }

    /** 下载清晰度 */
    public Integer getDownloadLimpid() {
        return sp().getInt("download_limpid", 2);
    }
}
