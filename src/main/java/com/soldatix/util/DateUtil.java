/*
 * Provides static helpers for server time strings. parse tries the full date-time pattern and then
 * the date-only one, and the comparison methods build on it, answering false whenever a string
 * cannot be parsed. Each call makes its own SimpleDateFormat.
 */
package com.soldatix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类；服务器时间格式为"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"
 */
public final class DateUtil {
	private static final DateUtil INSTANCE = new DateUtil();
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	private DateUtil() {
	}

	public static DateUtil getInstance() {
		return INSTANCE;
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * 解析服务器时间，无法解析时为null
	 */
	private static Date parse(String str) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		for (String pattern : PATTERNS) {
			try {
				// SimpleDateFormat.parse ignores trailing text, so a date-only pattern tried first
				// would swallow a full date-time and drop its time. The longer pattern must come
				// first.
				return new SimpleDateFormat(pattern, Locale.US).parse(str);
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}

	/**
	 * a不早于b时为true；任一时间无法解析时为false
	 */
	public static boolean isPassOrNot(String a, String b) {
		Date da = parse(a);
		Date db = parse(b);
		return da != null && db != null && !da.before(db);
	}

	/**
	 * time早于半年前时为true
	 */
	public static boolean isPassHalfYearOrNot(String time) {
		return isBeforeMonths(time, 6);
	}

	/**
	 * time早于三个月前时为true
	 */
	public static boolean isPassThreeMouthOrNot(String time) {
		return isBeforeMonths(time, 3);
	}

	private static boolean isBeforeMonths(String time, int months) {
		Date date = parse(time);
		if (date == null) {
			return false;
		}
		Calendar limit = Calendar.getInstance();
		// Counts back from now. From a 31st, Calendar clamps to the last day of a shorter month.
		limit.add(Calendar.MONTH, -months);
		return date.before(limit.getTime());
	}
}
