package com.ci123.shop.mamidian.cashier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ci123.shop.mamidian.cashier";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tengxun";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.5";
  public static final Boolean LOG_DEBUG = false;
}
