package com.bc.lmsp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bc.lmsp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "b4";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.1.48";
}
