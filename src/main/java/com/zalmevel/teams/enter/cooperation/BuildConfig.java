package com.zalmevel.teams.enter.cooperation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmevel.teams.app.cooperation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "internal";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.2.0";
}
