/*
 * Shared helpers: one Gson instance that maps only @Expose fields, a default page size, a "last
 * updated" label stamped with the current time on each call, and a short toast.
 */
package com.dorlevel.blood.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 公共工具
 */
public class CommonUtil {

	/**
	 * 只处理标了@Expose的字段
	 */
	public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/**
	 * 每页条数
	 */
	public static int pageNumber = 20;

	/**
	 * 下拉刷新的"最后更新"时间标签
	 */
	public static String getLabel(Context context) {
		// Formats the current moment with date, time and abbreviations according to the device
		// locale, so each call gives a fresh timestamp.
		return "最后更新: " + DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
