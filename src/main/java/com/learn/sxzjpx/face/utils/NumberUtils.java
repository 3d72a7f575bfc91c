/*
 * Widens float to double via its decimal string: 0.1f gives 0.1.
 */
package com.learn.sxzjpx.face.utils;

public class NumberUtils {
    public static double floatToDouble(float num){
        return Double.valueOf(String.valueOf(num));
    }
}
