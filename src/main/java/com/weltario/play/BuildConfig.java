package com.weltario.play;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.weltario.play";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 29101;
  public static final String VERSION_NAME = "2.10.2";
}
