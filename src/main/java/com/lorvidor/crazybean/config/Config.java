/*
 * Loads app settings from a properties file once and publishes them as public static fields, then
 * builds storage directory paths from them. The first call to getInstance reads the properties
 * through PropertyUtils, copies selected keys into the fields, and joins each folder name onto the
 * external storage root under appName. It then creates six of those directories on disk. The
 * static fields stay empty strings until getInstance has run once, so it must be called before any
 * of them are read.
 */
package com.lorvidor.crazybean.config;

import android.content.Context;
import android.os.Environment;

import com.lorvidor.crazybean.frame.util.PropertyUtils;

import java.io.File;
import java.util.Properties;

public class Config {
	/**
	 * Holds the single instance and also marks whether loading has happened: while it is null the
	 * next getInstance call reads properties and creates directories, and once set every later
	 * call just returns it.
	 */
	static Config config = null;
	static Properties configProperties = null;


	/**
	 * These empty-string defaults are what any reader sees if it runs before the first getInstance
	 * call.
	 */
	public static String baiduApiKey = "";// 百度apikey
	public static String serverUri = "";// 服务器地址
	public static String appName = "";
	public static String picturePathName = "";
	public static String picturePath = "";
	public static String audioPathName = "";
	public static String audioPath = "";
	public static String jsonDataPathName = "";
	public static String jsonDataPath = "";

	public static String imageCachePath = "";
	public static String updateFilePath = "";
	public static String logPathName = "";
	public static String logPath = "";
	public static String imageCachePathName = "";
	public static String updateFilePathName = "";

	public static String whiteBoardPicPathName = "";
	public static String whiteBoardSoundPathName = "";
	public static String whiteBoardPicPath = "";
	public static String whiteBoardAskPicPath = "";
	public static String whiteBoardAskPicPathName = "";
	public static String whiteBoardSoundPath = "";
	public static String whiteBoardDataPathName = "";
	public static String whiteBoardDataPath = "";

	public static String apkName = "";

	/**
	 * The context is used only on the first call, to read the properties; later calls ignore it
	 * and return the cached instance.
	 */
	public static Config getInstance(Context context) {
		if (config == null) {

			config = new Config();
			configProperties = PropertyUtils.read(context);
			// Properties.getProperty returns null for a missing key, so an absent entry leaves the
			// field null rather than keeping its empty-string default.
			baiduApiKey = configProperties.getProperty("baiduApiKey");
			serverUri = configProperties.getProperty("serverUri");
			appName = configProperties.getProperty("appName");
			logPathName = configProperties.getProperty("logPathName");
			// These three keys begin with an upper-case letter, unlike the rest, and property
			// lookup is case-sensitive, so the file must spell them exactly so.
			picturePathName = configProperties.getProperty("PicturePathName");
			audioPathName = configProperties.getProperty("AudioPathName");
			jsonDataPathName = configProperties.getProperty("JsonDataPathName");
			imageCachePathName = configProperties.getProperty("imageCachePathName");
			updateFilePathName = configProperties.getProperty("updateFilePathName");
			apkName = configProperties.getProperty("apkName");
			whiteBoardPicPathName = configProperties.getProperty("whiteBoardPicPathName");
			whiteBoardSoundPathName = configProperties.getProperty("whiteBoardSoundPathName");
			whiteBoardAskPicPathName = configProperties.getProperty("whiteBoardAskPicPathName");
			whiteBoardDataPathName = configProperties.getProperty("whiteBoardDataPathName");

			// Each path is root/appName/folder/ with a trailing slash so a file name can be
			// appended directly; for example, root /storage/emulated/0, appName X and folder pic
			// give /storage/emulated/0/X/pic/. A missing key becomes the literal text null in the
			// path.
			File storageDir = Environment.getExternalStorageDirectory();
			whiteBoardPicPath = storageDir + "/" + appName + "/" + whiteBoardPicPathName + "/";
			whiteBoardSoundPath = storageDir + "/" + appName + "/" + whiteBoardSoundPathName + "/";
			whiteBoardDataPath = storageDir + "/" + appName + "/" + whiteBoardDataPathName + "/";
			whiteBoardAskPicPath = storageDir + "/" + appName + "/" + whiteBoardAskPicPathName + "/";
			picturePath = storageDir + "/" + appName + "/" + picturePathName + "/";
			audioPath = storageDir + "/" + appName + "/" + audioPathName + "/";
			jsonDataPath = storageDir + "/" + appName + "/" + jsonDataPathName + "/";
			logPath = storageDir + "/" + appName + "/" + logPathName + "/";
			imageCachePath = storageDir + "/" + appName + "/" + imageCachePathName + "/";
			updateFilePath = storageDir + "/" + appName + "/" + updateFilePathName + "/";

			// Only these six directories are created; the four whiteBoard paths are computed above
			// but not created here. mkdirs also creates the appName parent folder, and its boolean
			// result is ignored, so a failed creation is not reported.
			File imageCachePathFile = new File(imageCachePath);
			if (!imageCachePathFile.exists()) {
				imageCachePathFile.mkdirs();
			}
			File logPathFile = new File(logPath);
			if (!logPathFile.exists()) {
				logPathFile.mkdirs();
			}
			File updateFilePathFile = new File(updateFilePath);
			if (!updateFilePathFile.exists()) {
				updateFilePathFile.mkdirs();
			}
			File dirPicture = new File(picturePath);
			if (!dirPicture.exists()) {
				dirPicture.mkdirs();
			}
			File dirAudio = new File(audioPath);
			if (!dirAudio.exists()) {
				dirAudio.mkdirs();
			}
			File dirJsonData = new File(jsonDataPath);
			if (!dirJsonData.exists()) {
				dirJsonData.mkdirs();
			}

		}
		return config;
	}

}
