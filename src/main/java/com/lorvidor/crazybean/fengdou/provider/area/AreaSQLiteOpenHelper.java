/*
 * Creates and upgrades the local SQLite database that holds province and city area rows. Android
 * calls onCreate when the database file does not exist yet, and onUpgrade when the stored version
 * is lower than DATABASE_VERSION. onUpgrade drops both tables and rebuilds them empty, so any
 * stored area rows are lost and must be loaded again.
 */
package com.lorvidor.crazybean.fengdou.provider.area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AreaSQLiteOpenHelper extends SQLiteOpenHelper {
	

	private static final String DATABASE_NAME = "sigma_area.db";
	// Database version should increase if db tables changed 
	private static final int DATABASE_VERSION = 2;
	
	private static final String TAG = "AreaDatabase";
	
	public AreaSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "创建地域Sqlite数据库表");
		// With UNIQUE ON CONFLICT REPLACE, an insert whose code already exists replaces that row
		// instead of failing, so loading the same list twice still leaves one row per code.
		db.execSQL("CREATE TABLE " + AreaEntity.Province.TABLE_NAME + "("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AreaEntity.Province.CODE + "  TEXT NOT NULL,"
				+ AreaEntity.Province.NAME + "  TEXT NOT NULL,"
				+ AreaEntity.Province.DISPLAY_ORDER + " INTEGER," 
				+ "UNIQUE (" + AreaEntity.Province.CODE + " ) ON CONFLICT REPLACE)");
		
		// PCODE is required for every city, but no foreign key is declared, so nothing checks that
		// its value matches any province row.
		db.execSQL("CREATE TABLE " + AreaEntity.City.TABLE_NAME + "("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AreaEntity.City.CODE + "  TEXT NOT NULL,"
				+ AreaEntity.City.NAME + "  TEXT NOT NULL,"
				+ AreaEntity.City.PCODE + "  TEXT NOT NULL,"
				+ AreaEntity.City.DISPLAY_ORDER + " INTEGER," 
				+ "UNIQUE (" + AreaEntity.City.CODE + " ) ON CONFLICT REPLACE)");
			
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "升级areaDataFinished数据库：从版本" + oldVersion + "升级到" + newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + AreaEntity.Province.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + AreaEntity.City.TABLE_NAME);
		onCreate(db);
	}

}
