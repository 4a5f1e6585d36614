/*
 * Wraps the app's private SharedPreferences file plus a few file-path helpers; every preference
 * call reopens the file through the application context.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lorvidor.crazybean.MainApplication;

import java.io.File;

/**
 * 应用的偏好设置与文件工具
 */
public class FileUtils {

	private static final String PREFERENCE_NAME = "crazybean";

	private static SharedPreferences getPreferences() {
		return MainApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 没有该键时返回空字符串
	 */
	public static String getPreference(String key) {
		// A stored empty string and a missing key both return "".
		return getPreferences().getString(key, "");
	}

	public static void removePreferenceByKey(String key) {
		getPreferences().edit().remove(key).commit();
	}

	public static boolean deleteFile(String filePath) {
		// Returns false, rather than throwing, when the file is missing or cannot be deleted.
		return new File(filePath).delete();
	}

	public static String getFileName(String filePath) {
		return com.lorvidor.crazybean.whiteboard.util.FileUtils.getFileName(filePath);
	}

	/**
	 * 文件扩展名，不含点
	 */
	public static String getFileFormat(String filePath) {
		String fileName = getFileName(filePath);
		int point = fileName.lastIndexOf('.');
		// The last dot wins: "a.tar.gz" gives "gz".
		return point < 0 ? "" : fileName.substring(point + 1);
	}

	public static boolean checkSdcardExist() {
		// Only fully mounted storage counts; read-only media return false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
