/*
 * Offers stateless string helpers: file-size formatting, two ways of stripping HTML, masking the
 * middle of names, and regex checks for email addresses and mainland mobile numbers. Every method
 * that takes a string checks for null before using it.
 */
package com.soldatix.util;

import android.text.Html;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文本工具类
 */
public final class TextUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private TextUtil() {
	}

	/**
	 * 文件大小格式化，保留两位小数，如0.00B、1.50KB、2.00MB
	 */
	public static String FormetFileSize(long size) {
		// The thresholds are binary multiples, and Locale.US keeps "." as the decimal point.
		// Example: 1536 bytes gives 1.50KB.
		if (size < 1024) {
			return String.format(Locale.US, "%.2fB", (double) size);
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * 去掉HTML标签，得到纯文本
	 */
	public static String getContent(String html) {
		if (html == null) {
			return "";
		}
		// Script and style blocks are removed together with their content first (ignoring case and
		// across lines), so their code does not survive as text. &amp; is decoded last, so
		// "&amp;lt;" becomes "&lt;" and not "<".
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/**
	 * HTML转为文本，保留换行
	 */
	public static String convertHtmlToText(String html) {
		if (html == null) {
			return "";
		}
		// fromHtml turns block tags and line breaks into newlines, and trim drops those at either
		// end.
		return Html.fromHtml(html).toString().trim();
	}

	/**
	 * 隐藏名字中间部分，如"张三丰"为"张*丰"，两个字时为"张*"
	 */
	public static String ADDStar(String name) {
		if (name == null || name.length() < 2) {
			// Null gives an empty string, and a single character is returned unchanged.
			return name == null ? "" : name;
		}
		int len = name.length();
		if (len == 2) {
			return name.charAt(0) + "*";
		}
		StringBuilder sb = new StringBuilder().append(name.charAt(0));
		// Every middle character is masked, so "abcd" becomes "a**d".
		for (int i = 1; i < len - 1; i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(len - 1)).toString();
	}

	public static boolean isEMailAddress(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 中国大陆手机号：1开头第二位3-9，共11位
	 */
	public static boolean isMobileNumber(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}
}
