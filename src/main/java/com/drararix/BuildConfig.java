package com.drararix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examplevendor.providers.examplemedia.examplenews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nativeExampleNews";
  public static final int VERSION_CODE = 700000133;
  public static final String VERSION_NAME = "7.5.10";
}
