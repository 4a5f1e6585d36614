/*
 * Creates and upgrades the SQLite file "demo.db" that holds the province, city and county tables.
 * The tables are linked by text codes, not by _id.
 */
package com.lorvidor.crazybean.fengdou.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DemoProvider的省、市、县三张表，市按province_code、县按city_code指向上一级
 */
public class DemoDatabase extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "demo.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade. That drops all three tables and
   * loses the data they hold.
   */
  private static final int DATABASE_VERSION = 1;

  public DemoDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Each column except _id is NOT NULL, so an insert without a code or name fails.
    db.execSQL("CREATE TABLE province (_id INTEGER PRIMARY KEY, province_code TEXT NOT NULL,"
        + " province_name TEXT NOT NULL)");
    db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, city_code TEXT NOT NULL,"
        + " city_name TEXT NOT NULL, province_code TEXT NOT NULL)");
    db.execSQL("CREATE TABLE county (_id INTEGER PRIMARY KEY, county_code TEXT NOT NULL,"
        + " county_name TEXT NOT NULL, city_code TEXT NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // IF EXISTS keeps the drops from failing when a table was never created.
    db.execSQL("DROP TABLE IF EXISTS province");
    db.execSQL("DROP TABLE IF EXISTS city");
    db.execSQL("DROP TABLE IF EXISTS county");
    // The tables are rebuilt empty with the current schema, and their contents must be loaded
    // again.
    onCreate(db);
  }
}
