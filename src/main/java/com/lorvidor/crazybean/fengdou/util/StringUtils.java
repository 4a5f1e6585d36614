/*
 * Small string helpers: emptiness checks, display text for dates and SHA-256 hex digests.
 */
package com.lorvidor.crazybean.fengdou.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/**
	 * null与空字符串都视为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 日期的显示文字
	 */
	public static String parseToDate(Date date) {
		if (date == null) {
			return "";
		}
		// The text uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 密码等保存前取SHA-256摘要（十六进制），null仍为null
	 */
	public static String sha256(String str) {
		if (str == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			// Hashing the UTF-8 bytes gives the same digest for non-ASCII text on any device; the
			// 32 digest bytes become 64 lowercase hex characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(str.getBytes(Charset.forName("UTF-8")))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
