/*
 * Turns a JSON string into an object of the given class, using the single Gson instance held in
 * CommonUtil.
 */
package com.soldatix.util;

import com.dorlevel.blood.util.CommonUtil;

/**
 * JSON反序列化
 */
public final class GsonUtil {

	private GsonUtil() {
	}

	public static <T> T deser(String json, Class<T> clazz) {
		return CommonUtil.gson.fromJson(json, clazz);
	}
}
