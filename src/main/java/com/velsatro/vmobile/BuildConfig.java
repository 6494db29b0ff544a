package com.velsatro.vmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.verga.vmobile.unicesumar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unicesumar";
  public static final int VERSION_CODE = 21007;
  public static final String VERSION_NAME = "2.1.0";
}
