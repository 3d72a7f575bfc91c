/*
 * Encrypts request text and decrypts responses with AES in ECB mode with PKCS5 padding under one
 * fixed key, carrying the ciphertext as single-line Base64. It also supplies a map-to-JSON helper
 * and a formatted timestamp for building requests.
 */
package com.learn.sxzjpx.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口参数与返回数据的 AES 加解密（AES/ECB/PKCS5Padding，Base64 文本）
 */
public class AesUtil {
    private static final byte[] KEY = "sxzjpxAesKey0016".getBytes(StandardCharsets.US_ASCII);

    public static String valueJson(Map<String, Object> map) {
        return GsonUtils.gson().toJson(map);
    }

    public static String encrypt(String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String text) {
        try {
            // Malformed Base64 throws IllegalArgumentException from decode, which is not wrapped
            // here. Padding or key errors become IllegalStateException.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    public static String getTimestamp() {
        // Locale.US keeps the digits ASCII on any device locale; the time is in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * A new Cipher is built per call, because a Cipher instance keeps state and is not safe to
     * share between threads.
     */
    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
