/*
 * The nested MD5 class only forwards to the utils MD5, so its output is the same lowercase hex.
 */
package com.learn.sxzjpx.utils;

/**
 * 摘要工具的入口（学习同步的 digest 经此计算）
 */
public class DesUtil {

    public static class MD5 {
        public static String toMd5(String text) {
            return com.learn.sxzjpx.utils.MD5.toMd5(text);
        }
    }
}
