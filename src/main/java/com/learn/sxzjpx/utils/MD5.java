/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex characters.
 */
package com.learn.sxzjpx.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，小写十六进制
 */
public class MD5 {

    public static String toMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Writes the high nibble, then the low nibble, each masked to drop sign extension;
                // forDigit yields lowercase letters. Example: byte -93 (0xa3) gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
