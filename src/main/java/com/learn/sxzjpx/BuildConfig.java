package com.learn.sxzjpx;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.learn.pdszj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pdszjapp";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String url = "http://service.example";
  public static final String url_apk = "http://cdn.service.example/apk/app.apk";
}
