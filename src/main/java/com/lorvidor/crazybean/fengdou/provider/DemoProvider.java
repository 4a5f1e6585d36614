/*
 * Serves read and insert access to three tables, province, city and county, through a
 * ContentProvider. A static UriMatcher turns each incoming URI into one of six codes, and query,
 * getType and insert switch on that code. Every path reaches the database through the DemoDatabase
 * helper created in onCreate. Inserts notify observers of the collection URI, while delete and
 * update reject every call.
 */
package com.lorvidor.crazybean.fengdou.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

public class DemoProvider extends ContentProvider {

  // 根据URI返回内容的整型常量
  private static final int PROVINCES = 101;
  private static final int PROVINCE = 102;
  private static final int CITYS = 201;
  private static final int CITY = 202;
  private static final int COUNTYS = 301;
  private static final int COUNTY = 302;
  // DEBUG相关定义
  private static final String TAG = "DemoProvider";
  // 用于URI匹配
  private static final UriMatcher sUriMatcher = buildUriMatcher();
  /**
   * Created once in onCreate; query and insert open the readable or writable database from it on
   * each call, so they depend on onCreate having run first.
   */
  private DemoDatabase mOpenHelper;

  /**
   * 创建并初始化UriMatcher工具类
   */
  private static UriMatcher buildUriMatcher() {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    final String authority = "com.loveplusplus.loader.demo.provider.DemoProvider";
    matcher.addURI(authority, "province", PROVINCES);
    matcher.addURI(authority, "province/*", PROVINCE);
    matcher.addURI(authority, "city", CITYS);
    matcher.addURI(authority, "city/*", CITY);
    matcher.addURI(authority, "county", COUNTYS);
    matcher.addURI(authority, "county/*", COUNTY);
    return matcher;
  }

  /**
   * 初始化数据库帮助类
   */
  @Override
  public boolean onCreate() {
    mOpenHelper = new DemoDatabase(getContext());
    return true;
  }

  /**
   * 根据uri的不同，查询不同的数据表。
   */
  @Override
  public Cursor query(Uri uri, final String[] proj, final String sel, final String[] selArgs,
      final String sortOrder) {
    Log.d(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(proj) + ")");
    Cursor cursor = null;
    // Only the three collection codes are handled; an item URI such as city/5 matches CITY but
    // still falls to the default branch and is rejected.
    final int match = sUriMatcher.match(uri);
    switch (match) {
      case PROVINCES:
        // The caller's projection and sort order are not used: each table returns its fixed column
        // list, filtered only by sel and selArgs, with no ORDER BY.
        cursor =
            mOpenHelper.getReadableDatabase().query("province",
                new String[] {"_id", "province_code", "province_name"}, sel,
                selArgs, null, null, null);
        break;
      case CITYS:
        cursor =
            mOpenHelper.getReadableDatabase().query("city",
                new String[] {"_id", "city_code", "city_name", "province_code"}, sel, selArgs,
                null, null, null);
        break;
      case COUNTYS:
        cursor =
            mOpenHelper.getReadableDatabase().query("county",
                new String[] {"_id", "county_code", "county_name", "city_code"}, sel, selArgs,
                null, null, null);
        break;
      default:
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
    return cursor;
  }

  /**
   * 根据uri返回对应的MIME类型
   */
  @Override
  public String getType(final Uri uri) {
    // Unlike query, getType also answers for the item URIs, giving the cursor.item MIME type for a
    // single row and cursor.dir for a collection.
    final int match = sUriMatcher.match(uri);
    switch (match) {
      case PROVINCES:
        return "vnd.android.cursor.dir/vnd.demo.province";
      case PROVINCE:
        return "vnd.android.cursor.item/vnd.demo.province";
      case CITYS:
        return "vnd.android.cursor.dir/vnd.demo.city";
      case CITY:
        return "vnd.android.cursor.item/vnd.demo.city";
      case COUNTYS:
        return "vnd.android.cursor.dir/vnd.demo.county";
      case COUNTY:
        return "vnd.android.cursor.item/vnd.demo.county";
      default:
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }
  /**
   * 插入方法，插入的内容是从ContentValues类型中取出，ContentValues类型中有put方法
   */
  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    Log.d(TAG, "insert(uri=" + uri);
    final int match = sUriMatcher.match(uri);
    switch (match) {
      case PROVINCES:
        // insertOrThrow throws on a failed insert, so observers are notified and a URI is returned
        // only after the row is written.
        db.insertOrThrow("province", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned item URI is built from the _id value the caller put in values, not from the
        // row id SQLite assigns.
        return DemoContract.Province.buildProvinceUri(values.getAsString("_id"));
      case CITYS:
        db.insertOrThrow("city", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return DemoContract.City.buildCityUri(values.getAsString("_id"));
      case COUNTYS:
        db.insertOrThrow("county", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return DemoContract.County.buildCountyUri(values.getAsString("_id"));
      default:
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }

  @Override
  public int delete(final Uri uri, final String sel, final String[] selArgs) {
    // Deletion and updates are not supported for any URI, so both methods throw regardless of
    // their arguments.
    throw new IllegalArgumentException("Unknown URL " + uri);
  }
  @Override
  public int update(final Uri uri, final ContentValues values, final String sel,
      final String[] selArgs) {
    throw new IllegalArgumentException("Unknown URL " + uri);
  }

}
