/*
 * Holds the constants that AreaProvider and AreaProviderUtil share for the province and city
 * tables: table and column names, content URIs under one authority, and MIME types. The nested
 * classes implement BaseColumns to gain the _ID column name, and all three classes have private
 * constructors so they cannot be instantiated from outside.
 */
package com.lorvidor.crazybean.fengdou.provider.area;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 地理位置提供者实体类
 * 用于定义静态字段，包含provider uri and MIME type，
 * 
 */
public class AreaEntity {

  /** ContentProvider的标识 */
  public static final String AUTHORITY = "com.lorvidor.crazybean.fengdou.provider.area";

  /*** 省份信息表 */
  public static final class Province implements BaseColumns {

    /** 数据表名 */
    public static String TABLE_NAME = "province";
    /** 字段 */
    public static String CODE = "pcode";
    public static String NAME = "pname";
    public static String DISPLAY_ORDER = "displayOrder";

    /** 访问Province表的Content Provider URI */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/provinces");

    /** 该Content Provider所返回的数据类型定义 */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.province";
    /**
     * The dir type describes a collection URI such as .../provinces, and the item type describes a
     * single row such as .../provinces/11.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.province";

    private Province() {};
  }


  /** 城市信息表 */
  public static final class City implements BaseColumns {

    /** 数据表名 */
    public static String TABLE_NAME = "city";
    /** 字段 */
    public static String CODE = "ccode";
    public static String NAME = "cname";
    /**
     * Holds the parent province code, the link AreaProviderUtil uses to list the cities of one
     * province.
     */
    public static String PCODE = "pcode";
    public static String DISPLAY_ORDER = "displayOrder";

    /** 访问City表的Content Provider URI */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cities");

    /** 该Content Provider所返回的数据类型定义 */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.city";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.city";

    private City() {}
  }

  private AreaEntity() {};
}
