package com.melnodex.child.story;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnodex.games.candyroom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 2300;
  public static final String VERSION_NAME = "2.3.00";
  public static final boolean TT_AD = true;
  public static final boolean ABROAD = false;
  public static final boolean AD_ENABLE = true;
  public static final boolean CHILD_APP = true;
}
