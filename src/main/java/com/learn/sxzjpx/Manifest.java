/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.learn.sxzjpx;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.learn.pdszj.permission.JPUSH_MESSAGE";
    }
}
