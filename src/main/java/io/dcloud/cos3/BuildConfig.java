package io.dcloud.cos3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.dcloud.cos3";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40400;
  public static final String VERSION_NAME = "04.04.00";
}
