package com.didichuxing.bigdata.dp.locsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.didichuxing.bigdata.dp.locsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2381;
  public static final String VERSION_NAME = "2.3.81";
  public static final String BUILD_VERSION = "201709251030";
  public static final String BUILD_BRANCH = "HEAD";
}
