/*
 * Loads key-value settings from config.properties in the app's assets.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的应用配置文件config.properties
 */
public class PropertyUtils {

	private static final String CONFIG_FILE = "config.properties";

	public static Properties read(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				properties.load(in);
			} finally {
				// The stream is closed even when load throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file yields an empty result, so lookups return null.
		return properties;
	}
}
