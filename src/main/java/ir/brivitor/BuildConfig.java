package ir.brivitor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.brivitor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10107;
  public static final String VERSION_NAME = "1.1.7 - 230330";
}
