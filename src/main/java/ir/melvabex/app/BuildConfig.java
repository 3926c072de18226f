package ir.melvabex.app;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.melvabex.com";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.1.5";
  public static final String DIGEX_API_BASE = "https://store.example/wp-json/digex-app/v1/";
  public static final String DIGEX_ASSET_BASE = "https://store.example/";
}
