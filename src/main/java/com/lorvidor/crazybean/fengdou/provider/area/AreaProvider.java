/*
 * Stores and reads province and city rows through a ContentProvider registered under
 * AreaEntity.AUTHORITY. A static UriMatcher maps the provinces and cities paths, with or without a
 * numeric id, to the codes below. getType answers all four codes, while query, insert and
 * bulkInsert act only on the two collection paths. Writes go through doInsert on the database
 * opened from the AreaSQLiteOpenHelper made in onCreate. Single and bulk inserts end with
 * sendNotify on the collection URI. Delete and update always throw.
 */
package com.lorvidor.crazybean.fengdou.provider.area;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

/**
 * 省、市、（县）基本数据表的ContentProvider
 * 
 */
public class AreaProvider extends ContentProvider
{
	/** 标识用于地址匹配的ID */
	private final static int PROVINCES = 101;// 获得所有省份
	/**
	 * The "#" pattern matches only a numeric segment, so provinces/11 gives PROVINCES_CODE while
	 * provinces/abc matches nothing.
	 */
	private final static int PROVINCES_CODE = 102;// 获得指定省份编码的省份数据

	private final static int CITIES = 201;// 获得所有城市
	private final static int CITIES_CODE = 202;// 获得指定编码的城市数据

	private static final UriMatcher sUriMatcher = buildUriMatcher();
	private AreaSQLiteOpenHelper mOpenHelper;
	private static final String TAG = "AreaProvider";

	/**
	 * 定义Content URI 匹配器
	 * 
	 * @return
	 */
	private static UriMatcher buildUriMatcher()
	{
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = AreaEntity.AUTHORITY;
		matcher.addURI(authority, "provinces", PROVINCES);
		matcher.addURI(authority, "provinces/#", PROVINCES_CODE);
		matcher.addURI(authority, "cities", CITIES);
		matcher.addURI(authority, "cities/#", CITIES_CODE);
		return matcher;
	}

	@Override
	public boolean onCreate()
	{
		mOpenHelper = new AreaSQLiteOpenHelper(getContext());
		return true;
	}

	/**
	 * 不支持删除，总是抛出异常（覆盖父类方法）
	 */
	public int delete(Uri uri, String sel, String[] selArgs)
	{
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	public String getType(Uri uri)
	{
		String contentType = null;
		switch (sUriMatcher.match(uri))
		{
		case PROVINCES:
			contentType = AreaEntity.Province.CONTENT_TYPE;
			break;
		case PROVINCES_CODE:
			contentType = AreaEntity.Province.CONTENT_ITEM_TYPE;
			break;
		case CITIES:
			contentType = AreaEntity.City.CONTENT_TYPE;
			break;
		case CITIES_CODE:
			contentType = AreaEntity.City.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return contentType;
	}

	/**
	 * 通知cr，uri对应的数据已更改。
	 * @param uri
	 */
	private void sendNotify(Uri uri){
		final ContentResolver contentResolver = getContext().getContentResolver();
		contentResolver.notifyChange(uri, null);
	}
	/**
	 * 执行单个插入
	 * @param db
	 * @param values
	 * @return
	 */
	private long doInsert(final SQLiteDatabase db,final ContentValues values,final String tableName,final String nullColumnHack){
		// insertOrThrow raises an SQLException instead of returning -1 on failure; both callers
		// ignore the returned row id.
		return db.insertOrThrow(tableName, nullColumnHack, values);
	}

	/**
	 * 根据URI，新增相应数据（覆盖父类方法）
	 */
	public Uri insert(Uri uri, ContentValues values)
	{
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Log.d(TAG, "insert(uri=" + uri);
		final int match = sUriMatcher.match(uri);
		switch (match)
		{
		
		case PROVINCES:
			doInsert(db, values, AreaEntity.Province.TABLE_NAME, null);
			// The _ID value must be present as numeric text, because it is parsed to build the
			// returned item URI; e.g. _ID "11" inserted at .../provinces yields .../provinces/11.
			Uri pUri = ContentUris.withAppendedId(uri, Long.parseLong(values.getAsString(AreaEntity.Province._ID)));
			sendNotify(uri);
			return pUri;
		case CITIES:
			doInsert(db, values, AreaEntity.City.TABLE_NAME, null);
			Uri cUri = ContentUris.withAppendedId(uri, Long.parseLong(values.getAsString(AreaEntity.City._ID)));
			sendNotify(uri);
			return cUri;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * 根据URI，新增相应数据（覆盖父类方法）
	 * 
	 * @param uri
	 * @param values
	 *            很大程度取决于该 URI 参数。如果这个 URI 参数包含一个表名，那么就向那个表中插入数据。如果该参数只是一个内容 URI，那么既可以自己判断插入到哪个表，也可以抛出一个异常。
	 * @return 应该是指插入成功的数量。
	 */
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		// The count starts at the full array length and is reset to 0 if anything fails, so the
		// result is either every row or none.
		int numInsertedRows = values.length;
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Log.d(TAG, "bulkInsert(uri=" + uri);
		final int match = sUriMatcher.match(uri);
		// 开始事务
		db.beginTransaction();
		try
		{
			String tableName = null;
			switch (match)
			{
			case PROVINCES:
				tableName = AreaEntity.Province.TABLE_NAME;
				break;
			case CITIES:
				tableName = AreaEntity.City.TABLE_NAME;
				break;
			default:
				break;
			}
			// Because this check sits inside the try, an unknown URI is caught below and returns 0
			// instead of propagating as it does in insert.
			if(tableName==null){
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
			for (int i = 0; i < values.length; i++)
			{
				doInsert(db, values[i], tableName, null);
			}
			// 通知cr，事务成功
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// endTransaction without setTransactionSuccessful rolls back; e.g. if the third of
			// five rows fails, none of the five stay and 0 is returned.
			numInsertedRows = 0;
			e.printStackTrace();
		}
		finally
		{
			// 事务结束
			db.endTransaction();
		}
		// 批量通知cr
		sendNotify(uri);
		// Observers were notified above even when the batch rolled back and 0 is returned.
		return numInsertedRows;
	}

	/**
	 * 根据URI查询省份或城市数据
	 */
	public Cursor query(Uri uri, String[] proj, String sel, String[] selArgs,
			String sortOrder)
	{
		Cursor cursor = null;
		Log.d(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(proj) + ")");
		// Item URIs such as cities/5 match CITIES_CODE but fall to the default branch and are
		// rejected.
		final int match = sUriMatcher.match(uri);
		switch (match)
		{
		// Only the collection URIs can be queried, in the order the caller asks for.
		case PROVINCES:
			cursor = mOpenHelper
					.getReadableDatabase()
					.query(AreaEntity.Province.TABLE_NAME, proj,
							sel, selArgs, null, null, sortOrder);
			break;
		case CITIES:
			cursor = mOpenHelper
			.getReadableDatabase()
			.query(AreaEntity.City.TABLE_NAME, proj,
					sel, selArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return cursor;
	}

	/**
	 * 根据URI，更新相应数据（覆盖父类方法）
	 */
	public int update(Uri uri, ContentValues vals, String sels, String[] selArgs)
	{
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

}
