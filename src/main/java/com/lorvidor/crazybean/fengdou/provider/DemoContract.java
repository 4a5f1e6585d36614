/*
 * Builds content URIs for a provider. Every table URI is the base authority plus a fixed segment,
 * and each builder method adds one more segment for the row id.
 */
package com.lorvidor.crazybean.fengdou.provider;

import android.net.Uri;

/**
 * DemoProvider的Uri定义
 */
public class DemoContract {

  /**
   * Every nested URI starts from this authority. It must match the authority the provider is
   * registered under.
   */
  private static final Uri BASE_CONTENT_URI =
      Uri.parse("content://com.loveplusplus.loader.demo.provider.DemoProvider");

  public static class Province {
    private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("province").build();

    public static Uri buildProvinceUri(String id) {
      return CONTENT_URI.buildUpon().appendPath(id).build();
    }
  }

  public static class City {
    private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("city").build();

    public static Uri buildCityUri(String id) {
      return CONTENT_URI.buildUpon().appendPath(id).build();
    }
  }

  public static class County {
    private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("county").build();

    public static Uri buildCountyUri(String id) {
      return CONTENT_URI.buildUpon().appendPath(id).build();
    }
  }
}
