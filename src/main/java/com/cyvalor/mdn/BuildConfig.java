package com.cyvalor.mdn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvalor.mdn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liveVersion";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.9";
  public static final String BASEURL = "http://epaper-portal.example/epaper/e-commerce/";
}
