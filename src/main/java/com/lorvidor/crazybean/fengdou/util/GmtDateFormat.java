/*
 * Formats and parses request timestamps as ISO-8601 text in GMT with milliseconds.
 */
package com.lorvidor.crazybean.fengdou.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 请求中日期的传输格式（GMT时间）
 */
public class GmtDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 6133625813236479410L;

	public GmtDateFormat() {
		super("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The 'Z' is literal text, so formatting must use GMT for it to hold.
		setTimeZone(TimeZone.getTimeZone("GMT"));
	}
}
