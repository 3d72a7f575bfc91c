/*
 * Static string helpers: a check for whether any of several strings is empty, a test for JSON
 * object or array text using Gson, and two-digit zero padding.
 */
package com.learn.sxzjpx.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 任一为 null 或空串时为 true */
    public static boolean isEmpty(String... strs) {
        // An empty argument list returns false.
        for (String s : strs) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /** 是否为 JSON 对象或数组 */
    public static boolean isJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // A bare primitive such as 5 parses, but the check below rejects it.
            JsonElement element = new JsonParser().parse(str);
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    public static String formatNumber(int number) {
        // Locale.US keeps ASCII digits. 7 gives "07" and 123 stays "123".
        return String.format(Locale.US, "%02d", number);
    }
}
